// Stand-in for the ScratchView library (com.anupkumarpanwar:scratchview)
// com.anupkumarpanwar.scratchview.ScratchView, which is not served here. A grey cover over what lies
// beneath it: touching scratches it away cell by cell, the listener hears the share scratched, and
// once half is gone the whole cover goes and the listener hears that it is revealed.
package com.anupkumarpanwar.scratchview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ScratchView extends View {

    private static final int CELLS = 20;
    private static final float REVEAL_PERCENT = 0.5f;
    private static final float BRUSH_RADIUS_DP = 24f;

    private final boolean[][] scratched = new boolean[CELLS][CELLS];
    private final Paint coverPaint = new Paint();
    private int scratchedCount;
    private boolean revealed;
    private IRevealListener revealListener;

    public ScratchView(Context context) {
        this(context, null);
    }

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        coverPaint.setColor(Color.rgb(0xB0, 0xB0, 0xB0));
        coverPaint.setStyle(Paint.Style.FILL);
    }

    public void setRevealListener(IRevealListener revealListener) {
        this.revealListener = revealListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (revealed) {
            return;
        }
        float cellWidth = getWidth() / (float) CELLS, cellHeight = getHeight() / (float) CELLS;
        for (int x = 0; x < CELLS; x++) {
            for (int y = 0; y < CELLS; y++) {
                if (!scratched[x][y]) {
                    canvas.drawRect(x * cellWidth, y * cellHeight, (x + 1) * cellWidth, (y + 1) * cellHeight, coverPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (revealed || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            for (int h = 0; h < event.getHistorySize(); h++) {
                scratchAt(event.getHistoricalX(h), event.getHistoricalY(h));
            }
            scratchAt(event.getX(), event.getY());
        }
        return true;
    }

    /**
     * Scratching marks whole cells of the 20 by 20 grid whose centres lie within the brush radius,
     * so the share moves in steps of 1/400, unlike the library, which erases its cover bitmap
     * where the finger moves.
     */
    private void scratchAt(float touchX, float touchY) {
        float radius = BRUSH_RADIUS_DP * getResources().getDisplayMetrics().density;
        float cellWidth = getWidth() / (float) CELLS, cellHeight = getHeight() / (float) CELLS;
        int before = scratchedCount;
        for (int x = 0; x < CELLS; x++) {
            for (int y = 0; y < CELLS; y++) {
                float dx = (x + 0.5f) * cellWidth - touchX, dy = (y + 0.5f) * cellHeight - touchY;
                if (!scratched[x][y] && dx * dx + dy * dy <= radius * radius) {
                    scratched[x][y] = true;
                    scratchedCount++;
                }
            }
        }
        if (scratchedCount == before) {
            return;
        }
        float percent = scratchedCount / (float) (CELLS * CELLS);
        if (revealListener != null) {
            revealListener.onRevealPercentChangedListener(this, percent);
        }
        if (percent >= REVEAL_PERCENT) {
            revealed = true;
            if (revealListener != null) {
                revealListener.onRevealed(this);
            }
        }
        invalidate();
    }

    public interface IRevealListener {
        void onRevealed(ScratchView scratchView);

        void onRevealPercentChangedListener(ScratchView scratchView, float percent);
    }
}
