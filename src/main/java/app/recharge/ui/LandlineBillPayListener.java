/*
 * Starts a UPI payment for a landline bill once the confirm dialog is dismissed. It first
 * normalises the STD code, then puts the encrypted landline number, operator, amount, STD code and
 * account number into the parameter map with fixed service type and circle values. The confirm
 * activity is passed as three of UpiPaymentHandler's arguments.
 */
package app.recharge.ui;

import android.app.AlertDialog;
import android.view.View;

import com.fennotro.recharge.LandlineBillConfirm;

import app.common.ApiEndpoints;
import app.common.AppUtils;
import app.payment.upi.UpiPaymentHandler;

import java.math.BigDecimal;
import java.util.HashMap;

public class LandlineBillPayListener implements View.OnClickListener {
	public final LandlineBillConfirm confirmActivity;
	public final AlertDialog confirmDialog;

	public LandlineBillPayListener(LandlineBillConfirm confirmActivity, AlertDialog confirmDialog) {
		this.confirmActivity = confirmActivity;
		this.confirmDialog = confirmDialog;
	}

	@Override
	public void onClick(View v) {
		confirmDialog.dismiss();
		// A non-numeric STD code is sent as "0"; a numeric one is sent as entered, so leading
		// zeros are kept.
		String stdCode = confirmActivity.stdCode;
		try {
			// The parsed value is thrown away; only whether the constructor throws matters, and a
			// null code also throws and is caught.
			new BigDecimal(stdCode);
		} catch (Exception ignored) {
			// BigDecimal.ZERO.toPlainString() yields "0".
			stdCode = BigDecimal.ZERO.toPlainString();
		}

		HashMap<String, String> params = new HashMap<>();
		params.put("number", AppUtils.encrypt(confirmActivity.landlineNumber));
		params.put("service_type", AppUtils.encrypt(String.valueOf(5)));
		params.put("operator_id", AppUtils.encrypt(confirmActivity.operatorId));
		params.put("circle_id", AppUtils.encrypt(String.valueOf(25)));
		params.put("amount", AppUtils.encrypt(confirmActivity.amount));
		params.put("optional1", AppUtils.encrypt(stdCode));
		// An empty account number is sent as the encrypted empty string and any other as itself
		// encrypted; a null accountNumber throws at the equals call.
		params.put("optional2", confirmActivity.accountNumber.equals("") ? AppUtils.encrypt("") : AppUtils.encrypt(confirmActivity.accountNumber));
		new UpiPaymentHandler(confirmActivity, confirmActivity, ApiEndpoints.UPI_PAYMENT, params, confirmActivity).startPayment();
	}
}
