/*
 * Handler for the exit dialog's button that closes the dialog and finishes the home activity when
 * its pendingUpdateCheck flag is set.
 */
package app.ui.listeners;

import com.fennotro.HomeActivity;

public class ExitDialogListener implements dev.shreyaspatil.MaterialDialog.AbstractDialog.OnClickListener {
    public final HomeActivity activity;

    public ExitDialogListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialog, int which) {
        ((dev.shreyaspatil.MaterialDialog.AbstractDialog) dialog).dismiss();

        // When the flag is false, the dialog just closes and the activity stays open.
        if (activity.pendingUpdateCheck) {
            activity.finish();
        }
    }
}
