package app.ui.dialog;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;

/**
 * Label, icon and listener of one dialog button. The listener is an ActionDialog listener, or a
 * MaterialDialog listener for screens that handle the library dialog directly.
 */
public class DialogButton {

    public String label;
    public int icon;
    public ActionDialog.DialogActionListener listener;
    public AbstractDialog.OnClickListener clickListener;

    /**
     * Each constructor sets only one of listener and clickListener, leaving the other null, so
     * code that shows the button must check which one is present.
     */
    public DialogButton(String label, int icon, ActionDialog.DialogActionListener listener) {
        this.label = label;
        this.icon = icon;
        this.listener = listener;
    }

    public DialogButton(String label, int icon, AbstractDialog.OnClickListener clickListener) {
        this.label = label;
        this.icon = icon;
        this.clickListener = clickListener;
    }
}
