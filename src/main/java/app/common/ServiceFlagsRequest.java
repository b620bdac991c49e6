/*
 * Fetches the member's six service flags and passes all of them to the listener in one call, which
 * happens for every reply, error or not.
 */
package app.common;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Loads the member's service flags and passes them to the listener. A flag is on only when the
 * server sends "1"; a failed or unreadable reply turns every flag off.
 */
public class ServiceFlagsRequest implements ResponseListener {

    public Context context;
    public Activity activity;
    public ServiceFlagsListener listener;

    public ServiceFlagsRequest(Context context, Activity activity, ServiceFlagsListener listener) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
    }

    public void fetch() {
        new ApiRequest(context, activity, ApiUrls.SERVICE_FLAGS, new HashMap<>(), this, false).send();
    }

    @Override
    public void onResponse(String response, boolean error) {
        // Every flag starts off, which is what an error reply reports.
        Boolean isCredit = false, isDebit = false, isCreatePackage = false, isEditPackage = false, isSpSppOtpEnable = false, isIntPymtOtpEnable = false;
        if (!error) {
            // Keys are read in order and getString throws on a missing one, so flags read before
            // it keep their values and the rest stay off; with is_debit missing, only isCredit can
            // be on.
            try {
                JSONObject object = new JSONObject(response);
                // Only the exact text "1" turns a flag on; "true" or "2" leave it off.
                isCredit = object.getString("is_credit").equals("1");
                isDebit = object.getString("is_debit").equals("1");
                isCreatePackage = object.getString("is_create_package").equals("1");
                isEditPackage = object.getString("is_edit_package").equals("1");
                isSpSppOtpEnable = object.getString("is_sp_spp_otp_enable").equals("1");
                isIntPymtOtpEnable = object.getString("is_int_pymt_otp_enable").equals("1");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        listener.setServiceFlags(isCredit, isDebit, isCreatePackage, isEditPackage, isSpSppOtpEnable, isIntPymtOtpEnable);
    }
}
