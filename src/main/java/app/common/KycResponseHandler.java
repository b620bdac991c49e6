/*
 * Loads the signed-in customer's details from the customerDetails endpoint and turns the JSON
 * reply into a CustomerDetails object. fetchKycDetails sends the request with this handler as the
 * listener, so the reply comes back through onResponse. A fully parsed reply replaces
 * AppUtils.userSession and then calls SaveCallback.onSaved(true). On an error reply, or if parsing
 * fails, the session is left unchanged and the callback is not called.
 */
package app.common;

import android.app.Activity;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class KycResponseHandler implements ResponseListener {

    public Context context;
    public Activity activity;
    /**
     * Passed unchanged to ApiRequest, which receives it as its progress flag.
     */
    public Boolean showProgress;
    public SaveCallback callback;

    public KycResponseHandler(Context context, Activity activity, SaveCallback callback, Boolean showProgress) {
        this.context = context;
        this.callback = callback;
        this.showProgress = showProgress;
        this.activity = activity;
    }

    public void fetchKycDetails() {
        // The request carries an empty parameter map; nothing from this class is sent to the
        // endpoint.
        HashMap<String, String> user_details = new HashMap<>();
        new ApiRequest(context ,activity, ApiEndpoints.customerDetails, user_details, this, showProgress).send();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Parsing runs only when the reply is no error.
        if (!isError){
            try {
                // getString throws JSONException for any missing key, which jumps to the outer
                // catch. A reply without any one of these required fields therefore stores nothing
                // and skips the callback.
                JSONObject jsnobject = new JSONObject(response);
                CustomerDetails customerDetails = new CustomerDetails();
                customerDetails.customerDisplayId = jsnobject.getString("customer_display_id");
                customerDetails.customerType = jsnobject.getString("customer_type");
                customerDetails.firstName = jsnobject.getString("first_name");
                customerDetails.lastName = jsnobject.getString("last_name");
                customerDetails.address = jsnobject.getString("address");


                // The date has its own try block, so a bad or missing date only leaves dateOfBirth
                // unset while the other fields are still read. For example, "1990-05-17" becomes
                // "17/05/1990".
                try {
                    String date_of_birth = jsnobject.getString("date_of_birth");
                    Date date = new SimpleDateFormat("yyyy-MM-dd").parse(date_of_birth);
                    customerDetails.dateOfBirth = new SimpleDateFormat("dd/MM/yyyy").format(date);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                customerDetails.pincode = jsnobject.getString("pincode");
                customerDetails.village = jsnobject.getString("village");
                customerDetails.district = jsnobject.getString("district");
                customerDetails.state = jsnobject.getString("state");
                customerDetails.email = jsnobject.getString("email");
                customerDetails.mobile = jsnobject.getString("mobile");
                customerDetails.aadhaarNumber = jsnobject.getString("aadhaar_number");
                customerDetails.panNumber = jsnobject.getString("pan_number");
                customerDetails.taluka = jsnobject.getString("taluka");
                customerDetails.businessName = jsnobject.getString("business_name");
                customerDetails.gstNumber = jsnobject.getString("gst_number");
                customerDetails.aadhaarFile = jsnobject.getString("aadhaar_file");
                customerDetails.panFile = jsnobject.getString("pan_file");
                customerDetails.photoFile = jsnobject.getString("photo_file");
                customerDetails.kycStatus = jsnobject.getString("kyc_status");
                customerDetails.aadhaarBackFile = jsnobject.getString("aadhaar_back_file");

                // middle_name is the only optional field; when it is absent, middleName keeps
                // whatever value CustomerDetails starts with.
                if (jsnobject.has("middle_name")) {
                    customerDetails.middleName = jsnobject.getString("middle_name");
                }

                // The shared session is replaced only after every required field has been read, so
                // a failed parse never leaves it half-filled.
                AppUtils.userSession = customerDetails;

                callback.onSaved(true);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
