/*
 * Click handler that always dismisses the given dialog, then finishes the activity only when the
 * stored flag string is "1".
 */
package aeps;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.wallet.money_transfer.aeps.instant_pay.AEPSActivity;

public class ConditionalFinishListener implements View.OnClickListener {

    public final AEPSActivity activity;
    public final AlertDialog dialog;
    public final String finishValue;

    public ConditionalFinishListener(AEPSActivity context, AlertDialog dialog, String IsTxnSuccess) {
        this.activity = context;
        this.dialog = dialog;
        this.finishValue = IsTxnSuccess;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The match is exact and case-sensitive: "1" finishes, while "0", "true" or "" leave the
        // activity open, and a null flag throws here.
        if (finishValue.equals("1")) {
            activity.finish();
        }
    }
}
