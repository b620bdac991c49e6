/*
 * On click, checks that the wallet balance shown in a text field covers the DTH recharge amount,
 * then either warns the user or starts the recharge.
 */
package app.recharge.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import app.common.AppUtils;
import app.common.MessageType;
import com.fennotro.patil_recharge.R;
import com.fennotro.recharge.DTHCustomerInfo;

import java.math.BigDecimal;

public class DTHBalanceCheckListener implements View.OnClickListener {

    public final DTHCustomerInfo info;
    public final AlertDialog dialog;
    public final TextView amountField;

    public DTHBalanceCheckListener(DTHCustomerInfo info, AlertDialog dialog, TextView amountField) {
        this.info = info;
        this.dialog = dialog;
        this.amountField = amountField;
    }

    @Override
    public void onClick(View view) {
        // The dialog closes first, whichever way the check goes.
        dialog.dismiss();

        BigDecimal walletBalance;
        try {
            walletBalance = new BigDecimal(amountField.getText().toString().trim());
        } catch (Exception e) {
            // Text that is empty or not a number counts as zero, and the same holds for the
            // recharge amount below.
            walletBalance = BigDecimal.ZERO;
        }

        BigDecimal rechargeAmount;
        try {
            rechargeAmount = new BigDecimal(info.txtAmount.getText().toString().trim());
        } catch (Exception e) {
            rechargeAmount = BigDecimal.ZERO;
        }

        // compareTo ignores scale, so "100" and "100.00" count as equal and the recharge goes
        // ahead. A balance of 80 against an amount of 100 shows the low-balance toast.
        if (walletBalance.compareTo(rechargeAmount) < 0) {
            AppUtils.showToast(info, MessageType.ERROR,
                    info.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            info.recharge(info.checkTokenValue);
        }
    }
}
