/*
 * Builds the request parameters for a mobile recharge from the confirm activity's fields. It then
 * hands them to a UPI payment handler, which starts the payment against the recharge URL. The
 * dialog is dismissed before the map is built.
 */
package app.recharge.ui;

import android.app.AlertDialog;
import android.view.View;

import com.fennotro.recharge.MobileRechargeConfirm;

import app.common.ApiUrls;
import app.common.AppUtils;
import app.payment.upi.UpiPaymentHandler;

import java.util.HashMap;

public class RechargeSubmitClickListener implements View.OnClickListener {
    public final MobileRechargeConfirm confirmActivity;
    public final AlertDialog dialog;

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Every value goes through AppUtils.encrypt before it is stored. The keys stay plain.
        HashMap<String, String> params = new HashMap<>();
        params.put("number", AppUtils.encrypt(confirmActivity.mobileNumber));
        params.put("service_type", AppUtils.encrypt(confirmActivity.serviceTypeId));
        params.put("operator_id", AppUtils.encrypt(confirmActivity.operatorId));
        params.put("circle_id", AppUtils.encrypt(confirmActivity.circleId));
        // The amount is read when the click happens, so any edit made while the dialog was open is
        // included.
        params.put("amount", AppUtils.encrypt(confirmActivity.amountInput.getText().toString().trim()));
        // The activity fills three of the handler's constructor arguments.
        new UpiPaymentHandler(confirmActivity, confirmActivity, ApiUrls.RECHARGE, params, confirmActivity).startPayment();
    }

    public RechargeSubmitClickListener(MobileRechargeConfirm activity, AlertDialog alert) {
        this.confirmActivity = activity;
        this.dialog = alert;
    }
}
