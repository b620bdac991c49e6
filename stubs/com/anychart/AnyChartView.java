// Stand-in for the AnyChart Android library (com.github.AnyChart:AnyChart-Android)
// com.anychart.AnyChartView, which is not served here. Draws the chart it is given: for a column chart
// one bar per point (series side by side) from the scale minimum, the x label under each bar and the
// value, in the value axis label format, over it. The same text is its content description.
package com.anychart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.charts.Cartesian;
import com.anychart.core.Chart;
import com.anychart.core.cartesian.series.Column;
import com.anychart.core.ui.LabelsFactory;

import java.util.List;

/**
 * This stub draws straight on a Canvas, unlike AnyChart, whose view renders the chart with the
 * JavaScript library in a WebView, so tooltips, hover, animation and credits set on the chart
 * never show here.
 */
public class AnyChartView extends View {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint();
    private Cartesian chart;

    public AnyChartView(Context context) {
        this(context, null);
    }

    public AnyChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        axisPaint.setColor(Color.GRAY);
        axisPaint.setStrokeWidth(density);
    }

    public void setChart(Chart chart) {
        // Only a Cartesian chart is accepted here, and any other Chart throws ClassCastException,
        // while the library view takes any chart.
        this.chart = (Cartesian) chart;
        StringBuilder description = new StringBuilder();
        LabelsFactory labels = this.chart.yAxis(0).labels();
        for (Column column : this.chart.getSeries()) {
            for (DataEntry entry : column.getData()) {
                if (description.length() > 0) {
                    description.append("; ");
                }
                description.append(entry.getValue("x")).append(": ").append(labels.formatValue(valueOf(entry)));
            }
        }
        setContentDescription(description.toString());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (chart == null || chart.getSeries().isEmpty() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        List<Column> series = chart.getSeries();
        int points = 0;
        double max = 0, min = Double.MAX_VALUE;
        for (Column column : series) {
            points = Math.max(points, column.getData().size());
            for (DataEntry entry : column.getData()) {
                max = Math.max(max, valueOf(entry));
                min = Math.min(min, valueOf(entry));
            }
        }
        if (points == 0) {
            return;
        }
        Number minimum = chart.yScale().getMinimum();
        double base = minimum != null ? minimum.doubleValue() : Math.min(min, 0);
        double range = max > base ? max - base : 1;

        float textHeight = textPaint.getTextSize() * 1.5f;
        float top = textHeight, bottom = getHeight() - textHeight;
        float slot = getWidth() / (float) points;
        float barWidth = slot * 0.6f / series.size();
        LabelsFactory labels = chart.yAxis(0).labels();
        canvas.drawLine(0, bottom, getWidth(), bottom, axisPaint);
        for (int s = 0; s < series.size(); s++) {
            Column column = series.get(s);
            barPaint.setColor(column.getColor() != null ? Color.parseColor(column.getColor()) : Color.BLUE);
            List<DataEntry> data = column.getData();
            for (int i = 0; i < data.size(); i++) {
                double value = valueOf(data.get(i));
                float left = i * slot + slot * 0.2f + s * barWidth;
                float barTop = bottom - (float) ((value - base) / range) * (bottom - top);
                canvas.drawRect(left, barTop, left + barWidth, bottom, barPaint);
                canvas.drawText(labels.formatValue(value), left + barWidth / 2, barTop - textPaint.getTextSize() / 2, textPaint);
                if (s == 0) {
                    canvas.drawText(String.valueOf(data.get(i).getValue("x")), i * slot + slot / 2, getHeight() - textPaint.getTextSize() / 2, textPaint);
                }
            }
        }
    }

    private static double valueOf(DataEntry entry) {
        Object value = entry.getValue("value");
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }
}
