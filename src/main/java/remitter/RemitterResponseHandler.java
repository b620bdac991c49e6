/*
 * Sends a remitter lookup request and converts the JSON reply into a single RemitterListener
 * callback. execute builds an ApiRequest with this object as its ResponseListener, so onResponse
 * runs when the reply arrives. onResponse toasts the server message, then branches on the status
 * code. Code 86 yields full remitter, beneficiary and limit data, code 89 yields only the remitter
 * id, and any other code yields the code alone with empty values. Error replies and JSON that does
 * not match the expected shape produce no callback at all.
 */
package remitter;

import android.app.Activity;
import android.content.Context;

import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.ResponseCode;
import app.common.ResponseListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemitterResponseHandler implements ResponseListener {
    public Context context;
    public Activity activity;
    public String mobile;
    public HashMap<String, String> params;
    public RemitterListener listener;

    /**
     * showDialog is neither stored nor used; execute always passes true to ApiRequest.
     */
    public RemitterResponseHandler(Context context, Activity activity, String mobile, HashMap<String, String> params, RemitterListener listener, Boolean showDialog) {
        this.context = context;
        this.activity = activity;
        this.mobile = mobile;
        this.params = params;
        this.listener = listener;
    }

    public void execute() {
        // The shared params map is passed by reference, so changes made to it after construction
        // are sent too.
        new ApiRequest(context, activity, mobile, params, this, true).send();
    }

    @Override
    public void onResponse(String response, boolean error) {
        // When the request failed, nothing is shown and the listener is never called.
        if (!error) {
            try {
                JSONObject jObj = new JSONObject(response);
                String responseCode = jObj.getString("status");
                String message = jObj.getString("message");
                // The server message is shown as a success toast for every status code, including
                // codes that are not handled below.
                AppUtils.showToast(context, MessageType.SUCCESS, message);

                String id, name, remitterMobile, isVerified, availableLimit, used, limit, imps, neft;

                // Full result: remitter details, every beneficiary, and the transfer limits all
                // must be present, because any missing key throws JSONException and skips the
                // callback.
                if (responseCode.equals(ResponseCode.responseCode86.toString())) {
                    JSONObject jData = jObj.getJSONObject("data");
                    JSONObject jRemitter = jData.getJSONObject("remitter");
                    id = jRemitter.getString("id");
                    isVerified = jRemitter.getString("is_verified");
                    name = jRemitter.getString("name");
                    remitterMobile = jRemitter.getString("mobile");

                    ArrayList<Beneficiary> beneficiaryArrayList = new ArrayList<>();

                    // An empty beneficiary array is allowed and gives an empty list; each entry
                    // must carry all seven keys.
                    JSONArray jBeneficiary = jData.getJSONArray("beneficiary");
                    for (int i = 0; i < jBeneficiary.length(); i++) {
                        JSONObject jBeneficiaryData = jBeneficiary.getJSONObject(i);
                        String beneId = jBeneficiaryData.getString("id");
                        String beneName = jBeneficiaryData.getString("name");
                        String beneMobile = jBeneficiaryData.getString("mobile");
                        String beneAccount = jBeneficiaryData.getString("account");
                        String beneBank = jBeneficiaryData.getString("bank");
                        String beneStatus = jBeneficiaryData.getString("status");
                        String beneIfsc = jBeneficiaryData.getString("ifsc");
                        // The beneficiary status is read from the JSON and passed in, but
                        // Beneficiary does not keep it.
                        beneficiaryArrayList.add(new Beneficiary(beneId, beneName, beneMobile, beneAccount, beneBank,beneStatus, beneIfsc));
                    }

                    JSONArray jRemitterLimit = jData.getJSONArray("remitter_limit");
                    // Only the first remitter_limit entry is read, and an empty array throws here.
                    JSONObject jRemitterLimitData = jRemitterLimit.getJSONObject(0);
                    JSONObject jMode = jRemitterLimitData.getJSONObject("mode");
                    imps = jMode.getString("imps");
                    neft = jMode.getString("neft");
                    JSONObject jLimit = jRemitterLimitData.getJSONObject("limit");
                    limit = jLimit.getString("total");
                    used = jLimit.getString("consumed");
                    availableLimit = jLimit.getString("remaining");
                    // Limits pass through as strings: total, consumed and remaining map to limit,
                    // used and availableLimit unchanged, with no arithmetic.
                    listener.onRemitterLoaded(
                            responseCode,
                            id,
                            isVerified,
                            name,
                            remitterMobile,
                            limit,
                            used,
                            availableLimit,
                            beneficiaryArrayList,
                            imps,
                            neft
                    );
                } else if (responseCode.equals(ResponseCode.responseCode89.toString())) {
                    // Partial result: only data.remitter.id is required, and the rest are sent as
                    // empty strings with an empty list.
                    JSONObject jData = jObj.getJSONObject("data");
                    JSONObject jRemitter = jData.getJSONObject("remitter");
                    id = jRemitter.getString("id");
                    listener.onRemitterLoaded(
                            responseCode,
                            id,
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            new ArrayList<Beneficiary>(),
                            "",
                            ""
                    );
                } else {
                    // Any other status code reaches the listener with empty fields, so the
                    // receiver must branch on responseCode.
                    listener.onRemitterLoaded(
                            responseCode,
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            new ArrayList<Beneficiary>(),
                            "",
                            ""
                    );
                }

            } catch (JSONException e) {
                // A malformed or incomplete reply is only printed, so the listener waits with no
                // callback.
                e.printStackTrace();
            }
        }
    }
}
