package app.recharge.ui;

import android.app.AlertDialog;
import android.view.View;

import com.fennotro.recharge.LandlineBillConfirm;

import app.common.ApiEndpoints;
import app.common.AppUtils;
import app.payment.upi.UpiPaymentHandler;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * Builds the landline bill payment request and starts the UPI flow.
 */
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
		// A non-numeric STD code is sent as "0".
		BigDecimal stdCode;
		try {
			stdCode = new BigDecimal(confirmActivity.stdCode);
		} catch (Exception ignored) {
			stdCode = BigDecimal.ZERO;
		}

		HashMap<String, String> params = new HashMap<>();
		params.put("number", AppUtils.encrypt(confirmActivity.landlineNumber));
		// Service type 5 and circle 25 are fixed for this payment.
		params.put("service_type", AppUtils.encrypt(String.valueOf(5)));
		params.put("operator_id", AppUtils.encrypt(confirmActivity.operatorId));
		params.put("circle_id", AppUtils.encrypt(String.valueOf(25)));
		params.put("amount", AppUtils.encrypt(confirmActivity.amount));
		// Normalised form: "0022" and "22.00" both become "22", so leading zeros are lost.
		params.put("optional1", AppUtils.encrypt(stdCode.stripTrailingZeros().toPlainString()));
		// Both branches encrypt, so an empty account number is sent as encrypted empty text; a
		// null one throws here.
		params.put("optional2", confirmActivity.accountNumber.equals("") ? AppUtils.encrypt("") : AppUtils.encrypt(confirmActivity.accountNumber));
		new UpiPaymentHandler(confirmActivity, confirmActivity, ApiEndpoints.UPI_PAYMENT, params, confirmActivity).startPayment();
	}
}
