/*
 * Button handler that only closes the dialog; the activity argument is not kept.
 */
package app.ui.listeners;

import com.fennotro.EnterPIN;

public class PinDialogListener implements dev.shreyaspatil.MaterialDialog.AbstractDialog.OnClickListener {
    public PinDialogListener(EnterPIN activity) {
    }

    @Override
    public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialog, int which) {
        ((dev.shreyaspatil.MaterialDialog.AbstractDialog) dialog).dismiss();
    }
}
