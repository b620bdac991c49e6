/*
 * Closes the MaterialDialog whose button was clicked, by casting the DialogInterface it receives
 * back to AbstractDialog so that dismiss can be called.
 */
package app.listeners;

public class DecryptErrorCancelCallback implements dev.shreyaspatil.MaterialDialog.AbstractDialog.OnClickListener {

    public DecryptErrorCancelCallback(MemberUpdateResponseListener listener) {
    }

    @Override
    public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialogButton, int dialogId) {
        dev.shreyaspatil.MaterialDialog.AbstractDialog d1 = (dev.shreyaspatil.MaterialDialog.AbstractDialog) dialogButton;
        d1.dismiss();
    }
}
