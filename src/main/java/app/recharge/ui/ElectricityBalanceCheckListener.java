/*
 * Checks the wallet balance against the bill amount before an electricity bill is submitted from
 * the wallet dialog. The dialog is dismissed first, and then both amounts are parsed as
 * BigDecimal. The bill is submitted with its stored pinValidated flag only when the balance covers
 * the amount; otherwise a low-balance error toast is shown.
 */
package app.recharge.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.patil_recharge.R;
import com.fennotro.recharge.ElectricityBill;

import app.common.AppUtils;
import app.common.MessageType;

import java.math.BigDecimal;

public class ElectricityBalanceCheckListener implements View.OnClickListener {
	public final ElectricityBill bill;
	public final AlertDialog walletDialog;
	public final TextView amountInput;

	public ElectricityBalanceCheckListener(ElectricityBill bill, AlertDialog walletDialog, TextView amountInput) {
		this.bill = bill;
		this.walletDialog = walletDialog;
		this.amountInput = amountInput;
	}

	@Override
	public void onClick(View v) {
		walletDialog.dismiss();
		BigDecimal walletBalance;
		try {
			// Empty or non-numeric text counts as zero; for example, balance "50" with a blank
			// bill amount gives 50 ≥ 0, so the bill is submitted.
			walletBalance = new BigDecimal(amountInput.getText().toString().trim());
		} catch (Exception ignored) {
			walletBalance = BigDecimal.ZERO;
		}
		BigDecimal rechargeAmount;
		try {
			rechargeAmount = new BigDecimal(bill.amountInput.getText().toString().trim());
		} catch (Exception ignored) {
			rechargeAmount = BigDecimal.ZERO;
		}

		if (walletBalance.compareTo(rechargeAmount) < 0) {
			AppUtils.showToast(bill, MessageType.ERROR, bill.getResources().getString(R.string.your_wallet_balance_is_low));
		} else {
			bill.submitBill(bill.pinValidated);
		}
	}
}
