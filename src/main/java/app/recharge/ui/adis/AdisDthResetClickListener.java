/*
 * Clears the DTH form once the confirmation dialog is dismissed, then reloads the service info.
 * The operator id is set back to "0", while the customer number, operator and amount fields are
 * emptied.
 */
package app.recharge.ui.adis;

import android.view.View;

import com.fennotro.recharge.adisrecharge.AdisDTHActivity;

import androidx.appcompat.app.AlertDialog;

public class AdisDthResetClickListener implements View.OnClickListener {
    public final AdisDTHActivity dthActivity;
    public final AlertDialog confirmationDialog;

    @Override
    public void onClick(View v) {
        AlertDialog h = confirmationDialog;
        h.dismiss();
        dthActivity.operatorIdView.setText("0");
        dthActivity.customerNumberField.setText("");
        dthActivity.operatorField.setText("");
        dthActivity.amountField.setText("");
        // Runs after the fields are cleared, so the reload starts from an empty form.
        dthActivity.loadServiceInfo();
    }

    public AdisDthResetClickListener(AdisDTHActivity activity, AlertDialog h) {
        this.dthActivity = activity;
        this.confirmationDialog = h;
    }
}
