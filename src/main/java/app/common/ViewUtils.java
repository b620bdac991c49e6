package app.common;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback for the clickable views of a screen.
 */
public class ViewUtils {

    /** Alpha of a view while a finger is down on it. */
    private static final float PRESSED_ALPHA = 0.6f;

    /**
     * Dims each given view while it is pressed and restores it on release or cancel. The touch is
     * not consumed, so the view's own click handling still runs.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void applyClickEffect(View... views) {
        for (View view : views) {
            // Null entries are skipped, so a view absent from a layout can still be passed.
            if (view == null) {
                continue;
            }
            // This replaces any touch listener the view already had.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The masked action leaves out pointer bits, so a second finger's down or up
                    // reaches none of these cases.
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            v.setAlpha(PRESSED_ALPHA);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // Always restores full opacity, not whatever alpha the view had before
                            // the press.
                            v.setAlpha(1f);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        }
    }
}
