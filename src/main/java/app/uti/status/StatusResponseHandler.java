/*
 * Fetches UTI PSA details and passes the parsed result to a StatusResultListener. fetchStatus
 * posts params to the utiPsaDetails endpoint with this object as the callback. onResponse then
 * reads the reply's status and, for status "2", its data fields.
 */
package app.uti.status;

import android.app.Activity;
import android.content.Context;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.ResponseListener;

import java.util.HashMap;

import org.json.JSONObject;

public class StatusResponseHandler implements ResponseListener {
    public Context context;
    public Activity activity;
    public HashMap<String, String> params;
    public StatusResultListener listener;

    public StatusResponseHandler(Context context, Activity activity, HashMap<String, String> params, StatusResultListener listener, Boolean showProgress) {
        this.context = context;
        this.listener = listener;
        this.activity = activity;
        this.params = params;
    }

    public void fetchStatus() {
        // Each call sends a new request; the result comes back only through onResponse.
        new ApiRequest(context, activity, ApiEndpoints.utiPsaDetails, params, this, true).send();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // On an error reply the listener is not called at all, so the caller receives no status.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                // Only status "2" reads a data object. Any other status is reported with an empty
                // psa and "0" for both form counts.
                if (status.equals("2")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String psa = data.getString("psa");
                    String physicalForms = data.getString("physical_forms");
                    String submittedPhysicalForms = data.getString("submitted_phyisical_forms");
                    listener.onStatusReceived(status, psa, physicalForms, submittedPhysicalForms);
                } else {
                    listener.onStatusReceived(status, "", "0", "0");
                }
            } catch (Exception e) {
                // A malformed body or a missing key is only printed, and the listener again
                // receives nothing.
                e.printStackTrace();
            }
        }
    }

}
