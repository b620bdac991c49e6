/*
 * Handles the OK-type button of a ProfileNew dialog by closing that dialog.
 */
package app.profile.tasks;

public class ProfileNewDialogOkListener implements dev.shreyaspatil.MaterialDialog.AbstractDialog.OnClickListener {

    public ProfileNewDialogOkListener(ProfileUpdateResponseListener profileUpdateResponseListener) {

    }

    /**
     * The cast requires the clicked item to be an AbstractDialog. No other work happens on click.
     */
    @Override
    public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface item,
                  int actionId) {
        ((dev.shreyaspatil.MaterialDialog.AbstractDialog) item).dismiss();
    }
}
