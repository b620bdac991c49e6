/*
 * Closes the MaterialDialog it is attached to as soon as its button is clicked.
 */
package app.profile.tasks;

public class ProfileDialogOkListener implements dev.shreyaspatil.MaterialDialog.AbstractDialog.OnClickListener {

    public ProfileDialogOkListener(ProfileUpdateResponseHandler handler) {

    }

    /**
     * Same action for every actionId. The item must be an AbstractDialog for the cast to succeed.
     */
    @Override
    public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface item,
                  int actionId) {
        ((dev.shreyaspatil.MaterialDialog.AbstractDialog) item).dismiss();
    }
}
