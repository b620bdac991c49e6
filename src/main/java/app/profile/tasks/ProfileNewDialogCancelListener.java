/*
 * MaterialDialog button handler for the ProfileNew flow that closes the dialog when its button is
 * clicked.
 */
package app.profile.tasks;

public class ProfileNewDialogCancelListener implements dev.shreyaspatil.MaterialDialog.AbstractDialog.OnClickListener {

    public ProfileNewDialogCancelListener(ProfileUpdateResponseListener listener) {

    }

    /**
     * Whatever actionId arrives, the dialog is cast to AbstractDialog and dismissed. Any other
     * DialogInterface type throws ClassCastException.
     */
    @Override
    public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface item,
                  int actionId) {
        ((dev.shreyaspatil.MaterialDialog.AbstractDialog) item).dismiss();
    }
}
