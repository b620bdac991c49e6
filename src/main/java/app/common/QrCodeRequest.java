/*
 * Requests a QR string for an amount and type from the server and reports it to a
 * QrResultListener. submitQrRequest encrypts the amount and type with AppUtils.encrypt, adds an
 * encrypted fund_request_type of "2" when isFundRequest is set, and sends to QR_CODE_REQUEST with
 * this object as listener. onResponse reports true with qr_string on status "1", and false with an
 * empty string for any other status.
 */
package app.common;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeRequest implements ResponseListener {

    public Context context;
    public Activity activity;
    public String amount;
    public String type;
    /**
     * Defaults to false, and only the seven-argument constructor changes it. A null passed there
     * throws when submitQrRequest unboxes it.
     */
    public Boolean isFundRequest = false;
    public QrResultListener callback;

    @Override
    public void onResponse(String response, boolean isError) {
        // Only replies without error are parsed, as a JSONObject.
        if (!isError) {
            try {
                JSONObject mainObject = new JSONObject(response);
                if (mainObject.getString("status").equals("1")) {
                    // The message is read and discarded, but a reply without it still throws and
                    // skips the callback.
                    mainObject.getString("message");
                    String qr = mainObject.getString("qr_string");
                    callback.onQrResult(true, qr);
                } else {
                    callback.onQrResult(false, "");
                }
            } catch (JSONException e) {
                // A malformed reply or a missing key is only logged, so the listener is not
                // called.
                e.printStackTrace();
            }
        }
    }

    public QrCodeRequest(Context mContext, Activity mActivity, String mAmount, String mType, QrResultListener onQrResultListener, Boolean showMessage) {
        context = mContext;
        activity = mActivity;
        amount = mAmount;
        callback = onQrResultListener;
        type = mType;
    }

    public QrCodeRequest(Context mContext, Activity mActivity, String mAmount, String mType, QrResultListener onQrResultListener, Boolean showMessage, Boolean isFundRequest) {
        context = mContext;
        activity = mActivity;
        amount = mAmount;
        callback = onQrResultListener;
        type = mType;
        this.isFundRequest = isFundRequest;
    }

    public void submitQrRequest() {
        HashMap<String, String> params = new HashMap<>();
        params.put("amount", AppUtils.encrypt(amount));
        params.put("type", AppUtils.encrypt(type));
        if (isFundRequest)
            params.put("fund_request_type", AppUtils.encrypt("2"));
        new ApiRequest(context, activity, ApiEndpoints.QR_CODE_REQUEST, params, this, true).send();
    }
}
