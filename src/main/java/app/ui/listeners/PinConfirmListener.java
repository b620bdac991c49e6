/*
 * Button handler for a PIN-screen dialog that closes the dialog and then logs the user out through
 * AppUtils.
 */
package app.ui.listeners;

import com.fennotro.EnterPIN;

import app.common.AppUtils;

public class PinConfirmListener implements dev.shreyaspatil.MaterialDialog.AbstractDialog.OnClickListener {
    public final EnterPIN activity;

    public PinConfirmListener(EnterPIN activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialog, int which) {
        ((dev.shreyaspatil.MaterialDialog.AbstractDialog) dialog).dismiss();
        // Logout runs after the dismiss, so the dialog is not left attached to the activity.
        AppUtils.logout(activity);
    }
}
