/*
 * On click, checks the wallet balance from a text field against the gas bill amount held by the
 * confirm screen. It then warns the user or submits the recharge with the screen's PIN status.
 */
package app.recharge.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import app.common.AppUtils;
import app.common.MessageType;
import com.fennotro.patil_recharge.R;
import com.fennotro.recharge.GasBillConfirm;

import java.math.BigDecimal;

public class GasBalanceCheckListener implements View.OnClickListener {

    public final GasBillConfirm bill;
    public final AlertDialog dialog;
    public final TextView amountField;

    public GasBalanceCheckListener(GasBillConfirm bill, AlertDialog dialog, TextView amountField) {
        this.bill = bill;
        this.dialog = dialog;
        this.amountField = amountField;
    }

    @Override
    public void onClick(View view) {
        // The dialog is closed before the check, so it stays closed even when the balance is too
        // low.
        dialog.dismiss();

        BigDecimal walletBalance;
        try {
            walletBalance = new BigDecimal(amountField.getText().toString().trim());
        } catch (Exception e) {
            walletBalance = BigDecimal.ZERO;
        }

        BigDecimal rechargeAmount;
        try {
            // The amount comes from a stored string rather than a text field; a null or
            // non-numeric value becomes zero.
            rechargeAmount = new BigDecimal(bill.rechargeAmount);
        } catch (Exception e) {
            rechargeAmount = BigDecimal.ZERO;
        }

        // For example, a balance of 250 against an amount of 300 compares as negative and shows
        // the warning toast.
        if (walletBalance.compareTo(rechargeAmount) < 0) {
            AppUtils.showToast(bill, MessageType.ERROR,
                    bill.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            bill.submitRecharge(bill.pinStatus);
        }
    }
}
