/*
 * Closes the ProfileNew error dialog when its button is pressed, with no other effect.
 */
package app.profile.tasks;

public class ProfileNewErrorDismissListener implements dev.shreyaspatil.MaterialDialog.AbstractDialog.OnClickListener {

    public ProfileNewErrorDismissListener(ProfileUpdateResponseListener listener) {

    }

    /**
     * The clicked item is cast to AbstractDialog, so only such dialogs can be routed to this
     * listener.
     */
    @Override
    public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface item,
                  int actionId) {
        ((dev.shreyaspatil.MaterialDialog.AbstractDialog) item).dismiss();
    }
}
