/*
 * Reacts to the server's reply to an order-cancel request on the order details screen. A reply
 * equal to response code 27 shows a success message, returns RESULT_OK to the caller and closes
 * the screen. Code 35 shows a failure message and leaves the screen open. Errors and any other
 * reply do nothing.
 */
package app.ecommerce.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fennotro.ecommerce.OrdersActivity;
import com.fennotro.ecommerce.OrdersDetailsActivity;
import com.fennotro.patil_recharge.R;

import app.common.MessageType;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.ui.text.FormUtils;

import java.util.HashMap;

public class OrderCancelHandler implements ResponseListener {

    public Context context;
    public Activity activity;
    public String tag;
    public HashMap<String, String> paramMap;
    public OrderDetailsHost host;

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            // The whole response body is compared with the code's string form, so extra whitespace
            // or a JSON wrapper will not match either branch.
            if (response.equals(ResponseCode.responseCode27.toString())) {
                FormUtils.showMessage(context, R.string.order_cancelled_successfully, context, MessageType.SUCCESS);
                OrdersDetailsActivity activity = (OrdersDetailsActivity) host;
                // The result is set before finish so the screen that opened this one receives
                // RESULT_OK.
                activity.setResult(Activity.RESULT_OK, new Intent(activity, OrdersActivity.class));
                activity.finish();
            } else if(response.equals(ResponseCode.responseCode35.toString())) {
                FormUtils.showMessage(context, R.string.failed_to_cancel_order, context, MessageType.ERROR);
                OrdersDetailsActivity activity = (OrdersDetailsActivity) host;
            }
        }
    }

    public OrderCancelHandler(Context context, Activity activity, String tag, HashMap<String, String> paramMap, OrderDetailsHost host, Boolean cancellable) {
        this.context = context;
        this.activity = activity;
        this.tag = tag;
        this.paramMap = paramMap;
        this.host = host;
    }
}
