/*
 * On click, closes the dialog and starts a UPI payment for a DTH recharge, built from the customer
 * info screen's fields.
 */
package app.recharge.ui;

import android.app.AlertDialog;
import android.view.View;

import app.common.ApiEndpoints;
import app.common.AppUtils;
import app.payment.upi.UpiPaymentHandler;
import com.fennotro.recharge.DTHCustomerInfo;

import java.util.HashMap;

public class DTHPayListener implements View.OnClickListener {

    public final DTHCustomerInfo info;
    public final AlertDialog dialog;

    public DTHPayListener(DTHCustomerInfo info, AlertDialog dialog) {
        this.info = info;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // Every value, including the fixed service_type and circle_id, passes through
        // AppUtils.encrypt before it goes into the request map.
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("number", AppUtils.encrypt(info.tvCustomerNumber.getText().toString().trim()));
        requestParams.put("service_type", AppUtils.encrypt(4 + ""));
        requestParams.put("operator_id", AppUtils.encrypt(info.operatorId));
        requestParams.put("circle_id", AppUtils.encrypt(25 + ""));
        requestParams.put("amount", AppUtils.encrypt(info.txtAmount.getText().toString().trim()));
        // The info screen is passed to the payment handler in three roles, along with the recharge
        // endpoint and the encrypted parameters.
        new UpiPaymentHandler(info, info, ApiEndpoints.RECHARGE, requestParams, info).startPayment();
    }
}
