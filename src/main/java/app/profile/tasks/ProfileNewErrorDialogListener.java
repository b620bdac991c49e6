/*
 * Error-dialog button handler in the ProfileNew flow; a click closes the dialog.
 */
package app.profile.tasks;

public class ProfileNewErrorDialogListener implements dev.shreyaspatil.MaterialDialog.AbstractDialog.OnClickListener {

    public ProfileNewErrorDialogListener(final ProfileUpdateResponseListener listener) {

    }

    /**
     * Relies on item being an AbstractDialog; the cast fails with ClassCastException otherwise.
     */
    @Override
    public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface item,
                  int actionId) {
        ((dev.shreyaspatil.MaterialDialog.AbstractDialog) item).dismiss();
    }
}
