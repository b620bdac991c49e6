/*
 * Checks the wallet balance against the landline bill amount after the wallet dialog is confirmed.
 * The dialog is dismissed, and the typed balance and the activity's amount are parsed as
 * BigDecimal. submitRecharge is called with the activity's pinStatus only when the balance is at
 * least the amount; otherwise a low-balance toast is shown.
 */
package app.recharge.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.patil_recharge.R;
import com.fennotro.recharge.LandlineBillConfirm;

import app.common.AppUtils;
import app.common.MessageType;

import java.math.BigDecimal;

public class LandlineBalanceCheckListener implements View.OnClickListener {
	public final LandlineBillConfirm confirmActivity;
	public final AlertDialog walletDialog;
	public final TextView amountInput;

	public LandlineBalanceCheckListener(LandlineBillConfirm confirmActivity, AlertDialog walletDialog, TextView amountInput) {
		this.confirmActivity = confirmActivity;
		this.walletDialog = walletDialog;
		this.amountInput = amountInput;
	}

	@Override
	public void onClick(View v) {
		walletDialog.dismiss();
		BigDecimal walletBalance;
		try {
			walletBalance = new BigDecimal(amountInput.getText().toString().trim());
		} catch (Exception ignored) {
			walletBalance = BigDecimal.ZERO;
		}
		BigDecimal rechargeAmount;
		try {
			// A null or non-numeric amount counts as zero; for example, balance "10" against
			// amount "" gives 10 ≥ 0 and submits.
			rechargeAmount = new BigDecimal(confirmActivity.amount);
		} catch (Exception ignored) {
			rechargeAmount = BigDecimal.ZERO;
		}

		if (walletBalance.compareTo(rechargeAmount) < 0) {
			AppUtils.showToast(confirmActivity, MessageType.ERROR, confirmActivity.getResources().getString(R.string.your_wallet_balance_is_low));
		} else {
			confirmActivity.submitRecharge(confirmActivity.pinStatus);
		}
	}
}
