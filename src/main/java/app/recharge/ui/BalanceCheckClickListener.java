/*
 * Lets the recharge go ahead only when the balance shown in a text view covers the amount typed in
 * the confirm activity. Otherwise it shows a low-balance error toast. A click first dismisses the
 * dialog, then parses both values as BigDecimal and compares them.
 */
package app.recharge.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.patil_recharge.R;
import com.fennotro.recharge.MobileRechargeConfirm;

import app.common.AppUtils;
import app.common.MessageType;

import java.math.BigDecimal;

public class BalanceCheckClickListener implements View.OnClickListener {
    public final MobileRechargeConfirm confirmActivity;
    public final AlertDialog dialog;
    public final TextView amountView;

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        BigDecimal wallet;
        try {
            // If the balance text is empty or not a number, it counts as zero, so any positive
            // recharge amount is refused.
            wallet = new BigDecimal(((TextView) amountView).getText().toString().trim());
        } catch (Exception e) {
            wallet = BigDecimal.ZERO;
        }
        BigDecimal recharge;
        try {
            // A blank or invalid amount also becomes zero, so it passes whenever the balance is
            // zero or more.
            recharge = new BigDecimal(confirmActivity.amountInput.getText().toString().trim());
        } catch (Exception e) {
            recharge = BigDecimal.ZERO;
        }
        // Example: balance "100.50" against amount "100" gives 1 and submits. Equal values give 0
        // and also submit.
        int cmp = wallet.compareTo(recharge);
        if (cmp < 0) {
            AppUtils.showToast(confirmActivity, MessageType.ERROR, confirmActivity.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            // Passes on the activity's own pinStatus unchanged.
            confirmActivity.submitRecharge(confirmActivity.pinStatus);
        }
    }

    public BalanceCheckClickListener(MobileRechargeConfirm activity, AlertDialog dialog, TextView textView) {
        this.confirmActivity = activity;
        this.dialog = dialog;
        this.amountView = textView;
    }
}
