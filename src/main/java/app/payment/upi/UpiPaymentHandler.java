/*
 * Runs a UPI payment in two steps. startPayment posts the parameters to apiUrl through ApiRequest.
 * For a reply with status "1", onResponse turns its "qr_string" into a view intent and offers it
 * through an app chooser started with request code 0. The hosting activity must forward its
 * onActivityResult to the static handleActivityResult, which parses the payment app's "response"
 * string and calls the callback only on success. The callback sits in a static field, so the most
 * recently constructed handler's callback receives the result.
 */
package app.payment.upi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fennotro.patil_recharge.R;

import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.UiStyles;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class UpiPaymentHandler implements ResponseListener {

    public Context context;
    public Activity activity;

    /**
     * Static so that the static result path can reach it; each new handler replaces the previous
     * one.
     */
    public static UpiPaymentCallback paymentCallback;
    public HashMap<String, String> extraParams;
    public String apiUrl;

    /**
     * Splits a query-style string on "&" and "=" and matches the key case-insensitively. For
     * example, "txnId=x&Status=SUCCESS" gives payStatus "success"; a pair without "=" is skipped.
     */
    public static void handleResponse(ArrayList<String> responseList) {
        String payStatus = "";

        String key = responseList.get(0);
        String discard = "discard";
        // A null response becomes a placeholder with no Status key, so payStatus stays empty.
        if (key == null) {
            key = discard;
        }
        String[] responseArr = key.split("&");
        for (int i = 0; i < responseArr.length; i++) {
            String equalStr = "=";
            String[] equalStrArr = responseArr[i].split(equalStr);
            if (equalStrArr.length >= 2) {
                if (equalStrArr[0].toLowerCase().equals("Status".toLowerCase())) {
                    payStatus = equalStrArr[1].toLowerCase();
                }
            }
        }

        // Only "success" or "submitted" reach the callback; any other status, or none, produces no
        // call at all.
        if (payStatus.equals("success") || payStatus.equals("submitted")) {
            // Payment Successful
            paymentCallback.onPaymentResult(ResponseCode.paymentSuccess.toString());
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                String status = jsonObject.getString("status");

                // The qr_string becomes the intent's data URI, and the chooser lets the user pick
                // among installed apps that can handle it.
                if (status.equals("1")) {
                    String qrString = jsonObject.getString("qr_string");

                    Uri uri = Uri.parse(qrString);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);

                    Intent chooser = Intent.createChooser(intent, context.getResources().getString(R.string.pay_with));
                    // resolveActivity returns null when no app can handle the URI; in that case a
                    // warning toast is shown instead of a launch.
                    if (chooser.resolveActivity(context.getPackageManager()) != null) {
                        activity.startActivityForResult(chooser, 0);
                    } else {
                        AppUtils.showToast(context, UiStyles.warning, context.getResources().getString(R.string.no_upi_app_found));
                    }
                } else {
                    // Any status other than "1" shows the server's message as an error toast.
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(context, UiStyles.error, message);
                }
            } catch (Exception e) {
                // A reply that is not JSON, or that lacks a field read here, is only logged.
                e.printStackTrace();
            }
        }
    }

    public UpiPaymentHandler(Context context, Activity activity, String apiUrl, HashMap<String, String> params, UpiPaymentCallback paymentCallback) {
        this.context = context;
        this.activity = activity;
        this.apiUrl = apiUrl;
        this.extraParams = params;
        UpiPaymentHandler.paymentCallback = paymentCallback;
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 0 matches the chooser launch, and result code 11 is accepted alongside RESULT_OK. A
        // null data intent passes "nothing", which has no Status and so leads to no callback.
        if (requestCode == 0 && ((Activity.RESULT_OK == resultCode) || (resultCode == 11))) {
            if (data != null) {
                String result = data.getStringExtra("response");
                ArrayList<String> dataList = new ArrayList<>();
                dataList.add(result);
                handleResponse(dataList);
            } else {
                ArrayList<String> dataList = new ArrayList<>();
                dataList.add("nothing");
                handleResponse(dataList);
            }
        }
    }

    public void startPayment() {
        // Because this handler is passed as the listener, the server's reply comes back to
        // onResponse.
        new ApiRequest(context, activity, apiUrl, extraParams, this, true).send();
    }

}
