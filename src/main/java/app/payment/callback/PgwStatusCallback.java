/*
 * Fetches which payment options the server currently allows and hands them to a PgwStatusListener.
 * start() sends the request through ApiRequest with this object as the handler. onResponse then
 * reads each option as a flag that is true only for "1", along with the message that goes with it.
 * If any required key is missing, the whole parse fails and the listener hears nothing.
 */
package app.payment.callback;

import android.app.Activity;
import android.content.Context;

import app.common.ApiRequest;
import app.common.ResponseListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PgwStatusCallback implements ResponseListener {
    public Context context;
    public Activity activity;
    public HashMap<String, String> params;
    public String payload;
    public PgwStatusListener listener;

    public PgwStatusCallback(Context context, Activity activity, String payload, HashMap<String, String> params, PgwStatusListener listener, Boolean showDialog) {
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
                Boolean pgwStatus = jsonObj.getString("pgw_status").equals("1");
                Boolean upi = jsonObj.getString("upi").equals("1");
                Boolean upi_apps = jsonObj.getString("upi_apps").equals("1");
                String pgw_msg = jsonObj.getString("pgw_msg");
                String upi_msg = jsonObj.getString("upi_msg");
                String upi_app_msg = jsonObj.getString("upi_app_msg");

                // The bank flag and its message are read only when both keys exist; otherwise the
                // flag stays false and the message stays empty.
                Boolean icici_bank = false;
                String icici_bank_msg = "";
                if (jsonObj.has("icici_bank") && jsonObj.has("icici_bank_msg")) {
                    icici_bank = jsonObj.getString("icici_bank").equals("1");
                    icici_bank_msg = jsonObj.getString("icici_bank_msg");
                }

                // collect_pay and qr are optional and default to false when they are absent.
                Boolean collect_pay = false;
                if (jsonObj.has("collect_pay"))
                    collect_pay = jsonObj.getString("collect_pay").equals("1");

                Boolean qr_status = false;
                if (jsonObj.has("qr"))
                    qr_status = jsonObj.getString("qr").equals("1");

                // The argument order differs from the parse order: upi comes first and pgwStatus
                // third, to match PgwStatusListener.
                listener.onPgwStatus(upi, upi_apps, pgwStatus, icici_bank, collect_pay, qr_status, upi_msg, upi_app_msg, pgw_msg, icici_bank_msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
