/*
 * Click handler for a MaterialDialog button that closes the dialog whenever the button is pressed.
 */
package app.profile.tasks;

public class ProfileDialogCancelListener implements dev.shreyaspatil.MaterialDialog.AbstractDialog.OnClickListener {

    public ProfileDialogCancelListener(ProfileUpdateResponseHandler handler) {

    }

    /**
     * The cast expects an AbstractDialog; any other DialogInterface would throw ClassCastException
     * here.
     */
    @Override
    public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface item,
                  int actionId) {
        ((dev.shreyaspatil.MaterialDialog.AbstractDialog) item).dismiss();
    }
}
