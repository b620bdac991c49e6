/*
 * Receives the gateway key response requested by RazorpayCheckout.fetchKey() and, on success,
 * opens the checkout with that key through the stored RazorpayCheckout.
 */
package app.payment.callback;

import android.app.Activity;
import android.content.Context;

import app.common.ResponseListener;

import java.util.HashMap;

import org.json.JSONObject;

public class RazorpayKeyCallback implements ResponseListener {

    public Context context;
    public Activity activity;
    public HashMap<String, String> params;
    public String payload;
    public RazorpayCheckout listener;

    public RazorpayKeyCallback(Context context, Activity activity, String payload, HashMap<String, String> params,
                               RazorpayCheckout listener, Boolean showDialog) {
        this.context = context;
        this.activity = activity;
        this.payload = payload;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // On an error response, a missing razor_key or a body that is not JSON, the checkout is
        // never opened and the failure is only printed.
        if (!isError) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                String razor_key = jsonObj.getString("razor_key");
                listener.openCheckout(razor_key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
