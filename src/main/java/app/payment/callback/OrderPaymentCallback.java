/*
 * Asks the server to create an order and reports the new order's identifiers back to an
 * OrderPaymentListener. start() sends the request through ApiRequest with this object as the
 * response handler, so onResponse runs when the reply arrives. A status of "1" yields the ids; any
 * other status shows the server's message as an error toast.
 */
package app.payment.callback;

import android.app.Activity;
import android.content.Context;

import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.ResponseListener;

import java.util.HashMap;

import org.json.JSONObject;

public class OrderPaymentCallback implements ResponseListener {

    public Context context;
    public Activity activity;
    public HashMap<String, String> params;
    public String payload;
    public OrderPaymentListener listener;

    public OrderPaymentCallback(Context context, Activity activity, String payload, HashMap<String, String> params,
                                OrderPaymentListener listener, Boolean showDialog) {
        this.context = context;
        this.activity = activity;
        this.payload = payload;
        this.params = params;
        this.listener = listener;
    }

    public void start() {
        new ApiRequest(context, activity, payload, params, this, Boolean.TRUE).send();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                String status = jsonObj.getString("status");
                if (status.equals("1")) {
                    String r_order_id = jsonObj.getString("r_order_id");
                    String payment_id = jsonObj.getString("payment_id");
                    // recharge_id is optional, so when it is absent the listener gets an empty
                    // string rather than null.
                    String recharge_id = "";
                    if (jsonObj.has("recharge_id"))
                        recharge_id = jsonObj.getString("recharge_id");

                    listener.onOrderCreated(r_order_id, payment_id, recharge_id);
                } else {
                    String message = jsonObj.getString("message");
                    AppUtils.showToast(context, MessageType.ERROR, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
