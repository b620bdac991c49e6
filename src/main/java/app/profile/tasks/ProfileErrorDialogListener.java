/*
 * Button listener for the profile error dialog; a click only dismisses that dialog.
 */
package app.profile.tasks;

public class ProfileErrorDialogListener implements dev.shreyaspatil.MaterialDialog.AbstractDialog.OnClickListener {

    public ProfileErrorDialogListener(final ProfileUpdateResponseHandler handler) {

    }

    /**
     * The dialog passed in is cast to AbstractDialog, so it must be one, and then it is dismissed.
     */
    @Override
    public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface item, int actionId) {
        ((dev.shreyaspatil.MaterialDialog.AbstractDialog) item).dismiss();
    }
}
