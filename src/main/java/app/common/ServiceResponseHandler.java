package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fennotro.wallet.money_transfer.MoneyTransfer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the money transfer service reply: with money transfer active it opens the money transfer
 * screen; else the reply lists the services already requested in the same form as the service
 * check, and the listener is told whether DMT and AePS were requested.
 */
public class ServiceResponseHandler implements ResponseListener {

    public Context context;
    public Activity activity;
    public String url;
    public HashMap<String, String> params;
    public ServiceStatusListener listener;
    public Boolean showProgress;

    public ServiceResponseHandler(Context context, Activity activity, String url, HashMap<String, String> params, ServiceStatusListener listener, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.showProgress = showProgress;
    }

    @Override
    public void onResponse(String response, boolean error) {
        // A member whose money transfer is active goes on to the money transfer screen; otherwise
        // the reply is read exactly as a service check reply.
        try {
            // Error replies are never parsed here. Any other status value, a missing key or
            // unreadable text falls through to the service check handling.
            if (!error && new JSONObject(response).optString("money_transfer_status").equals("1")) {
                // The calling screen is not finished.
                context.startActivity(new Intent(context, MoneyTransfer.class));
                return;
            }
        } catch (JSONException ignored) {
        }
        // A new ServiceCheckRequest is built only to reuse its reply handling. It gets this
        // handler's params, listener and progress setting.
        new ServiceCheckRequest(context, activity, params, listener, showProgress).onResponse(response, error);
    }
}
