/*
 * Builds the request parameters for an electricity bill and starts a UPI payment with them after
 * the confirm dialog is dismissed. Each value goes through AppUtils.encrypt, with fixed service
 * type and circle values, and the bill activity is passed as three of UpiPaymentHandler's
 * arguments.
 */
package app.recharge.ui;

import android.app.AlertDialog;
import android.view.View;

import com.fennotro.recharge.ElectricityBill;

import app.common.ApiEndpoints;
import app.common.AppUtils;
import app.payment.upi.UpiPaymentHandler;
import app.ui.text.FormUtils;

import java.util.HashMap;

public class ElectricityBillPayListener implements View.OnClickListener {
	public final ElectricityBill bill;
	public final AlertDialog confirmDialog;

	public ElectricityBillPayListener(ElectricityBill bill, AlertDialog confirmDialog) {
		this.bill = bill;
		this.confirmDialog = confirmDialog;
	}

	@Override
	public void onClick(View v) {
		confirmDialog.dismiss();
		HashMap<String, String> params = new HashMap<>();
		params.put("number", AppUtils.encrypt(bill.consumerNumber));
		params.put("service_type", AppUtils.encrypt(String.valueOf(6)));
		params.put("operator_id", AppUtils.encrypt(bill.operatorId));
		params.put("circle_id", AppUtils.encrypt(String.valueOf(25)));
		// Unlike the other values, the amount is read from the bill's amount field through
		// FormUtils rather than from a stored field of the activity.
		FormUtils.putTextViewValue(bill.amountInput, params, "amount");
		params.put("mobile_number", AppUtils.encrypt(bill.customerMobileNumber));
		params.put("optional1", AppUtils.encrypt(bill.billingUnit));
		new UpiPaymentHandler(bill, bill, ApiEndpoints.UPI_PAYMENT, params, bill).startPayment();
	}
}
