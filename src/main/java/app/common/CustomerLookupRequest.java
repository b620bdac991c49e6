/*
 * Looks up a customer by sending the stored params to a caller-given URL and hands the parsed
 * details to a DetailsCallback. submitCustomerLookup sends an ApiRequest with this object as
 * listener, so onResponse runs with the reply. On status "1" it reads the nested data object; any
 * other status shows the server's message as an error toast.
 */
package app.common;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public class CustomerLookupRequest implements ResponseListener {

    public Context mContext;
    public Activity activity;
    public String url;
    public HashMap<String, String> params;
    public DetailsCallback callback;

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject mainObject = new JSONObject(response);
                String status = mainObject.getString("status");
                String message = mainObject.getString("message");

                // Only the string "1" counts as found. If any key in data is missing, the
                // exception is caught and logged, so the callback is never called.
                if (status.equals("1")) {
                    JSONObject object = mainObject.getJSONObject("data");
                    String customer_id = object.getString("customer_id");
                    // The two name parts are joined with one space; first "Jo" and last "Lee" give
                    // "Jo Lee".
                    String name = object.getString("first_name")+" "+ object.getString("last_name");
                    String customer_display_id = object.getString("customer_display_id");
                    String business_name = object.getString("business_name");
                    String photo_file = object.getString("photo_file");

                    // The callback receives all five values in this order, with the joined name
                    // second.
                    callback.onDetailsReady(customer_id, name, customer_display_id, business_name, photo_file);
                } else {
                    AppUtils.showToast(mContext, UiStyles.ERROR, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public CustomerLookupRequest(Context mContext, Activity mActivity, String url, HashMap<String, String> params, DetailsCallback callback, Boolean showMessage) {
        this.mContext = mContext;
        this.activity = mActivity;
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    public void submitCustomerLookup() {
        new ApiRequest(mContext, activity, url, params, this, true).send();
    }
}
