/*
 * On click, compares the wallet balance in a text field with the Fastag amount input. It then
 * either warns that the balance is low or submits the payment with the screen's PIN status.
 */
package app.recharge.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import app.common.AppUtils;
import app.common.MessageType;
import com.fennotro.patil_recharge.R;
import com.fennotro.recharge.FastagConfirm;

import java.math.BigDecimal;

public class FastagBalanceCheckListener implements View.OnClickListener {

    public final FastagConfirm confirm;
    public final AlertDialog dialog;
    public final TextView amountField;

    public FastagBalanceCheckListener(FastagConfirm confirm, AlertDialog dialog, TextView amountField) {
        this.confirm = confirm;
        this.dialog = dialog;
        this.amountField = amountField;
    }

    @Override
    public void onClick(View view) {
        // The dialog closes first, whether or not the payment goes ahead.
        dialog.dismiss();
        BigDecimal walletBalance;
        try {
            walletBalance = new BigDecimal(amountField.getText().toString().trim());
        } catch (Exception e) {
            // Blank or unparseable text becomes zero. So a blank balance against a positive amount
            // shows the warning, while two blanks let the payment through.
            walletBalance = BigDecimal.ZERO;
        }

        BigDecimal rechargeAmount;
        try {
            rechargeAmount = new BigDecimal(confirm.amountInput.getText().toString().trim());
        } catch (Exception e) {
            rechargeAmount = BigDecimal.ZERO;
        }

        if (walletBalance.compareTo(rechargeAmount) < 0) {
            AppUtils.showToast(confirm, MessageType.ERROR,
                    confirm.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            confirm.submitPayment(confirm.pinStatus);
        }
    }
}
