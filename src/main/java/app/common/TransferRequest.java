/*
 * Submits a money transfer service request and turns the plain-text reply code into a result for a
 * TransferResultListener. submitTransfer sends the stored params to TRANSFER_REQUEST with this
 * object as listener. onResponse compares the whole reply with five ResponseCode values: 27 is
 * success, 35, 77 and 78 show an error toast first, and 76 is passed on silently. Any other reply
 * returns without calling the listener.
 */
package app.common;

import android.app.Activity;
import android.content.Context;

import com.fennotro.patil_recharge.R;

import java.util.HashMap;

public class TransferRequest implements ResponseListener {

    public Context context;
    public Activity activity;
    public HashMap<String, String> params;
    public TransferResultListener listener;

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            boolean status = false;
            // The whole reply string must equal the code; surrounding whitespace or JSON would
            // fall through to the return.
            if (response.equals(ResponseCode.responseCode27.toString())) {
                status = true;
            } else if (response.equals(ResponseCode.responseCode35.toString())) {
                AppUtils.showToast(context, UiStyles.ERROR, context.getResources().getString(R.string.failed_to_submit_money_transfer_service_request));
            } else if (response.equals(ResponseCode.responseCode76.toString())) {
                // reported to the listener without a message
            } else if (response.equals(ResponseCode.responseCode77.toString())) {
                AppUtils.showToast(context, UiStyles.ERROR, context.getResources().getString(R.string.charges_not_found));
            } else if (response.equals(ResponseCode.responseCode78.toString())) {
                AppUtils.showToast(context, UiStyles.ERROR, context.getResources().getString(R.string.low_wallet_balance));
            } else {
                return;
            }
            // Reached only for the five known codes, and status is true only for code 27.
            listener.onTransferResult(status, response);
        }
    }

    public TransferRequest(Context mContext, Activity mActivity, HashMap<String, String> mParams, TransferResultListener mListener, Boolean showMessage) {
        context = mContext;
        listener = mListener;
        activity = mActivity;
        params = mParams;
    }

    public void submitTransfer() {
        new ApiRequest(context, activity, ApiEndpoints.TRANSFER_REQUEST, params, this, true).send();
    }
}
