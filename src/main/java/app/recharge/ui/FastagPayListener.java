/*
 * On click, closes the dialog and starts a UPI payment for a Fastag recharge, using the confirm
 * screen's vehicle, operator, amount and mobile values.
 */
package app.recharge.ui;

import android.app.AlertDialog;
import android.view.View;

import app.common.ApiEndpoints;
import app.common.AppUtils;
import app.payment.upi.UpiPaymentHandler;
import com.fennotro.recharge.FastagConfirm;

import java.util.HashMap;
import app.ui.text.FormUtils;

public class FastagPayListener implements View.OnClickListener {

    public final FastagConfirm confirm;
    public final AlertDialog dialog;

    public FastagPayListener(FastagConfirm confirm, AlertDialog dialog) {
        this.confirm = confirm;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        HashMap<String, String> requestParams = new HashMap<>();
        // Values are encrypted before they enter the map, and service_type and circle_id are
        // fixed.
        requestParams.put("number", AppUtils.encrypt(confirm.vehicleNumber));
        requestParams.put("service_type", AppUtils.encrypt(0 + ""));
        requestParams.put("operator_id", AppUtils.encrypt(confirm.operatorId));
        requestParams.put("circle_id", AppUtils.encrypt(25 + ""));
        // The amount is added from the input field through FormUtils rather than by a direct
        // encrypt call here.
        FormUtils.putEditTextValue(confirm.amountInput, requestParams, "amount");
        // The mobile number travels in the optional1 field.
        requestParams.put("optional1", AppUtils.encrypt(confirm.mobileNumber));
        new UpiPaymentHandler(confirm, confirm, ApiEndpoints.RECHARGE, requestParams, confirm).startPayment();
    }
}
