/*
 * On click, closes the dialog and starts a UPI payment for a gas bill, using the confirm screen's
 * customer number, operator and amount.
 */
package app.recharge.ui;

import android.app.AlertDialog;
import android.view.View;

import app.common.ApiEndpoints;
import app.common.AppUtils;
import app.payment.upi.UpiPaymentHandler;
import com.fennotro.recharge.GasBillConfirm;

import java.util.HashMap;

public class GasPayListener implements View.OnClickListener {

    public final GasBillConfirm bill;
    public final AlertDialog dialog;

    public GasPayListener(GasBillConfirm bill, AlertDialog dialog) {
        this.bill = bill;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // Each field passes through AppUtils.encrypt, and service_type and circle_id are fixed
        // values.
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("number", AppUtils.encrypt(bill.customerNumber));
        requestParams.put("service_type", AppUtils.encrypt(7 + ""));
        requestParams.put("operator_id", AppUtils.encrypt(bill.operatorId));
        requestParams.put("circle_id", AppUtils.encrypt(25 + ""));
        requestParams.put("amount", AppUtils.encrypt(bill.rechargeAmount));
        // The confirm screen is passed to the payment handler in three roles, together with the
        // recharge endpoint.
        new UpiPaymentHandler(bill, bill, ApiEndpoints.RECHARGE, requestParams, bill).startPayment();
    }
}
