/*
 * On click, closes the dialog and finishes the insurance activity.
 */
package app.recharge.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import com.fennotro.recharge.Insurance;

public class InsuranceDismissListener implements View.OnClickListener {

    public final Insurance insurance;
    public final AlertDialog dialog;

    public InsuranceDismissListener(Insurance insurance, AlertDialog dialog) {
        this.insurance = insurance;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed first so it is not left showing over a finished activity.
        dialog.dismiss();
        insurance.finish();
    }
}
