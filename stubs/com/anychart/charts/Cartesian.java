// Stand-in for the AnyChart Android library (com.github.AnyChart:AnyChart-Android)
// com.anychart.charts.Cartesian, which is not served here. A chart of series over an x axis and a
// value axis.
package com.anychart.charts;

import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.core.Chart;
import com.anychart.core.cartesian.series.Column;
import com.anychart.core.ui.ChartCredits;
import com.anychart.core.ui.Tooltip;
import com.anychart.core.utils.Interactivity;

import java.util.ArrayList;
import java.util.List;

public class Cartesian extends Chart {

    private final List<Column> series = new ArrayList<>();
    private final ChartCredits credits = new ChartCredits();
    private final com.anychart.scales.Linear yScale = new com.anychart.scales.Linear();
    private final List<com.anychart.core.axes.Linear> yAxes = new ArrayList<>();
    private final Tooltip tooltip = new Tooltip();
    private final Interactivity interactivity = new Interactivity();
    private boolean animation;

    public Column column(List<DataEntry> data) {
        Column column = new Column(data);
        series.add(column);
        return column;
    }

    /**
     * The flag is only stored and nothing animates the drawn chart, unlike AnyChart, which
     * animates the chart when this is enabled.
     */
    public void animation(Boolean enabled) {
        animation = enabled;
    }

    public ChartCredits credits() {
        return credits;
    }

    public com.anychart.scales.Linear yScale() {
        return yScale;
    }

    public com.anychart.core.axes.Linear yAxis(Number index) {
        while (yAxes.size() <= index.intValue()) {
            yAxes.add(new com.anychart.core.axes.Linear());
        }
        return yAxes.get(index.intValue());
    }

    public Tooltip tooltip() {
        return tooltip;
    }

    public Interactivity interactivity() {
        return interactivity;
    }

    public List<Column> getSeries() {
        return series;
    }
}
