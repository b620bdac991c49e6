/*
 * Click handler that dismisses the given dialog and then finishes the activity on every click,
 * whatever view was clicked.
 */
package aeps;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.wallet.money_transfer.aeps.instant_pay.AEPSActivity;

public class DismissAndFinishListener implements View.OnClickListener {

    public final AEPSActivity activity;
    public final AlertDialog dialog;

    public DismissAndFinishListener(AEPSActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first closes the dialog window before its host activity goes away.
        dialog.dismiss();
        activity.finish();
    }
}
