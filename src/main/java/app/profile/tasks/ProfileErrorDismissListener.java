/*
 * Dismisses the profile error dialog when its button is clicked, and does nothing else.
 */
package app.profile.tasks;

public class ProfileErrorDismissListener implements dev.shreyaspatil.MaterialDialog.AbstractDialog.OnClickListener {

    public ProfileErrorDismissListener(ProfileUpdateResponseHandler handler) {

    }

    /**
     * Any other DialogInterface would fail the cast with ClassCastException before dismiss is
     * reached.
     */
    @Override
    public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface item,
                  int actionId) {
        ((dev.shreyaspatil.MaterialDialog.AbstractDialog) item).dismiss();
    }
}
