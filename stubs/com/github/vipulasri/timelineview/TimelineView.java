// Stand-in for the TimelineView library (com.github.vipulasri:timelineview)
// com.github.vipulasri.timelineview.TimelineView, which is not served here. One step of a vertical
// timeline: a marker in the middle, with a line above unless it is the first step and a line below
// unless it is the last.
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class TimelineView extends View {

    private static final int NORMAL = 0, START = 1, END = 2, ONLY_ONE = 3;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable marker;
    private boolean showStartLine = true, showEndLine = true;

    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This stub reads no layout attributes, so lines and marker are always grey, unlike the
        // library, which takes the marker, colours and sizes from them.
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(2 * density);
        markerPaint.setColor(Color.GRAY);
    }

    /**
     * Shows or hides the two lines for a step of the given type: 0 a middle step, 1 the first,
     * 2 the last and 3 the only step.
     */
    public void initLine(int viewType) {
        showStartLine = viewType == NORMAL || viewType == END;
        showEndLine = viewType == NORMAL || viewType == START;
        invalidate();
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f, centerY = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 4f;
        if (showStartLine) {
            canvas.drawLine(centerX, 0, centerX, centerY - radius, linePaint);
        }
        if (showEndLine) {
            canvas.drawLine(centerX, centerY + radius, centerX, getHeight(), linePaint);
        }
        if (marker != null) {
            marker.setBounds((int) (centerX - radius), (int) (centerY - radius), (int) (centerX + radius), (int) (centerY + radius));
            marker.draw(canvas);
        } else {
            canvas.drawCircle(centerX, centerY, radius, markerPaint);
        }
    }
}
