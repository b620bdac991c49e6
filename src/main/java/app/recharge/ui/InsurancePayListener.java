/*
 * Starts a UPI payment for an insurance policy once the confirm dialog is dismissed. The policy
 * id, operator, amount and birth date from the confirm activity are encrypted one by one into a
 * parameter map, with fixed service type and circle values. That activity is then passed as three
 * of UpiPaymentHandler's arguments.
 */
package app.recharge.ui;

import android.app.AlertDialog;
import android.view.View;

import com.fennotro.recharge.InsuranceConfirm;

import app.common.ApiEndpoints;
import app.common.AppUtils;
import app.payment.upi.UpiPaymentHandler;

import java.util.HashMap;

public class InsurancePayListener implements View.OnClickListener {
	public final InsuranceConfirm confirmActivity;
	public final AlertDialog confirmDialog;

	public InsurancePayListener(InsuranceConfirm confirmActivity, AlertDialog confirmDialog) {
		this.confirmActivity = confirmActivity;
		this.confirmDialog = confirmDialog;
	}

	@Override
	public void onClick(View v) {
		confirmDialog.dismiss();
		HashMap<String, String> params = new HashMap<>();
		params.put("number", AppUtils.encrypt(confirmActivity.policyId));
		params.put("service_type", AppUtils.encrypt(String.valueOf(8)));
		params.put("operator_id", AppUtils.encrypt(confirmActivity.operatorId));
		params.put("circle_id", AppUtils.encrypt(String.valueOf(25)));
		params.put("amount", AppUtils.encrypt(confirmActivity.amount));
		// The birth date is sent in the first optional slot, and the policy id is sent under
		// "number".
		params.put("optional1", AppUtils.encrypt(confirmActivity.birthDate));
		new UpiPaymentHandler(confirmActivity, confirmActivity, ApiEndpoints.UPI_PAYMENT, params, confirmActivity).startPayment();
	}
}
