/*
 * Closes the MaterialDialog whose button was clicked, by casting the received DialogInterface to
 * AbstractDialog and calling dismiss on it.
 */
package app.listeners;

public class DialogCancelCallback implements dev.shreyaspatil.MaterialDialog.AbstractDialog.OnClickListener {

    public DialogCancelCallback(MemberUpdateResponseListener listener) {
    }

    @Override
    public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialogButton, int dialogId) {
        dev.shreyaspatil.MaterialDialog.AbstractDialog d1 = (dev.shreyaspatil.MaterialDialog.AbstractDialog) dialogButton;
        d1.dismiss();
    }
}
