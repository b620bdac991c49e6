package app.ui.dialog;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;

/**
 * A dialog with action buttons, shown through the MaterialDialog library. Subclasses build the
 * library dialog; the button listeners get this object and usually dismiss it.
 */
public abstract class ActionDialog implements DialogButtonItem {

    /**
     * Called when a dialog button is pressed; which is BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    public interface DialogActionListener {
        void onAction(DialogButtonItem dialog, int which);
    }

    /**
     * These mirror the library constants, so a which value from the library compares directly
     * against them.
     */
    public static final int BUTTON_POSITIVE = AbstractDialog.BUTTON_POSITIVE;
    public static final int BUTTON_NEGATIVE = AbstractDialog.BUTTON_NEGATIVE;

    /**
     * Subclasses must set this in their constructor, or show, dismiss and cancel throw
     * NullPointerException.
     */
    protected AbstractDialog dialog;

    public void show() {
        dialog.show();
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void cancel() {
        dialog.cancel();
    }
}
