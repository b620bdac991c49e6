/*
 * Checks the wallet balance against the insurance amount after the wallet dialog is confirmed. The
 * dialog is dismissed, the balance typed in the dialog and the activity's amount string are parsed
 * as BigDecimal, and submitInsurance is called with the activity's checkToken only when the
 * balance is at least the amount. Otherwise a low-balance error toast is shown.
 */
package app.recharge.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.patil_recharge.R;
import com.fennotro.recharge.InsuranceConfirm;

import app.common.AppUtils;
import app.common.MessageType;

import java.math.BigDecimal;

public class InsuranceBalanceCheckListener implements View.OnClickListener {
	public final InsuranceConfirm confirmActivity;
	public final AlertDialog walletDialog;
	public final TextView amountInput;

	public InsuranceBalanceCheckListener(InsuranceConfirm confirmActivity, AlertDialog walletDialog, TextView amountInput) {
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
			// A null or non-numeric amount counts as zero, so any balance of zero or more passes;
			// for example, balance "0" against amount "abc" submits.
			rechargeAmount = new BigDecimal(confirmActivity.amount);
		} catch (Exception ignored) {
			rechargeAmount = BigDecimal.ZERO;
		}

		if (walletBalance.compareTo(rechargeAmount) < 0) {
			AppUtils.showToast(confirmActivity, MessageType.ERROR, confirmActivity.getResources().getString(R.string.your_wallet_balance_is_low));
		} else {
			confirmActivity.submitInsurance(confirmActivity.checkToken);
		}
	}
}
