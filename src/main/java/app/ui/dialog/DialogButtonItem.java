package app.ui.dialog;

/**
 * What a dialog button's listener receives: the dialog, which it can dismiss or cancel.
 */
public interface DialogButtonItem {

    /**
     * Both closing calls are offered so a button's listener can choose how the dialog ends.
     */
    void dismiss();

    void cancel();
}
