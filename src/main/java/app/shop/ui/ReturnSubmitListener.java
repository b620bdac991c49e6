/*
 * Validates and sends a return request from the return form. A blank reason shows an error message
 * and moves focus to the field. Otherwise the order id, product id, reason and amount go to the
 * RETURN_ORDER endpoint, with the handler as the response callback.
 */
package app.shop.ui;

import android.view.View;

import com.fennotro.patil_recharge.R;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.UiStyles;

import app.ui.text.FormUtils;

import java.util.HashMap;

public class ReturnSubmitListener implements View.OnClickListener {

    private final ReturnSubmitHandler handler;

    public ReturnSubmitListener(ReturnSubmitHandler handler) {

        this.handler = handler;
    }

    @Override
    public void onClick(View v) {

        Boolean allow = true;

        // When the reason matches the empty string, the request is skipped and the user is sent
        // back to the field.
        if (FormUtils.textViewEquals(this.handler.reasonInput, "")) {
            FormUtils.showMessage(this.handler.context, R.string.please_enter_reason, this.handler.context, UiStyles.ERROR);
            this.handler.reasonInput.requestFocus();
            allow = false;
        }

        if (allow) {
            // Order id, product id and amount are each encrypted with AppUtils.encrypt before
            // being put in the map.
            HashMap<String, String> jsonParams = new HashMap<>();
            jsonParams.put("order_id", AppUtils.encrypt(this.handler.orderId));
            jsonParams.put("product_details_id", AppUtils.encrypt(this.handler.productId));
            // The reason is added through FormUtils from the input field's current text under the
            // "reason" key.
            FormUtils.putTextViewValue(this.handler.reasonInput, jsonParams, "reason");
            // The amount sent is the price text captured when the dialog was opened, not a value
            // read again now.
            jsonParams.put("amount", AppUtils.encrypt(this.handler.itemPrice));

            // The handler that built the form also receives the response.
            new ApiRequest(this.handler.context, this.handler.activity, ApiEndpoints.RETURN_ORDER, jsonParams, this.handler, true).send();
        }
    }
}
