/*
 * Asks the server which service requests exist and reports two flags to a ServiceStatusListener.
 * submitServiceCheck sends the stored params to SERVICE_CHECK with this object as listener. When
 * status is "1", onResponse scans the "message" array: TYPE_A sets the DMT flag, TYPE_B the AePS
 * flag and TYPE_C both, while other types are ignored. The listener is called for every non-error
 * reply, with both flags false if the status differs or parsing fails first.
 */
package app.common;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceCheckRequest implements ResponseListener {

    public Context mContext;
    public ServiceStatusListener listener;
    public Activity activity;
    public HashMap<String, String> params;

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            Boolean dmtRequested = false, aepsRequested = false;
            try {
                JSONObject mainObject = new JSONObject(response);
                if (mainObject.getString("status").equals("1")) {
                    JSONArray array = mainObject.getJSONArray("message");

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String request_type = object.getString("request_type");

                        // Flags only ever turn on, so duplicates and order do not matter: entries
                        // TYPE_A then TYPE_B give true, true.
                        if (request_type.equals(RequestType.TYPE_A.toString())) {
                            dmtRequested = true;
                        } else if (request_type.equals(RequestType.TYPE_B.toString())) {
                            aepsRequested = true;
                        } else if (request_type.equals(RequestType.TYPE_C.toString())) {
                            dmtRequested = true;
                            aepsRequested = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // After a failure partway through the array, the flags already set are still reported.
            listener.onServiceStatus(dmtRequested, aepsRequested);
        }
    }

    public ServiceCheckRequest(Context context, Activity mActivity, HashMap<String, String> params, ServiceStatusListener listener, Boolean showMessage) {
        this.mContext = context;
        this.listener = listener;
        activity = mActivity;
        this.params = params;
    }

    public void submitServiceCheck() {
        new ApiRequest(mContext, activity, ApiEndpoints.SERVICE_CHECK, params, this, true).send();
    }
}
