/*
 * Closes a MaterialDialog on click, then opens the customer info step of the stored DTHActivity.
 */
package app.recharge.ui;

import com.fennotro.recharge.DTHActivity;

public class DTHDialogConfirmListener implements dev.shreyaspatil.MaterialDialog.AbstractDialog.OnClickListener {

    public final DTHActivity activity;

    public DTHDialogConfirmListener(DTHActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialog, int which) {
        ((dev.shreyaspatil.MaterialDialog.AbstractDialog) dialog).dismiss();
        // Passes FALSE to openCustomerInfo; by this point the dialog has already been dismissed.
        activity.openCustomerInfo(Boolean.FALSE);
    }
}
