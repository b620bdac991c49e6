// Stand-in for Razorpay Checkout (com.razorpay:checkout) com.razorpay.Checkout, which is not served here.
// No payment can be made from here: open() answers the opening activity (a
// PaymentResultWithDataListener) on the main thread that the payment was not made, with
// PAYMENT_CANCELED. Only a test may make the next open() answer paid, through answerNextPaymentPaid.
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Checkout {

    public static final int PAYMENT_CANCELED = 0;
    public static final int NETWORK_ERROR = 2;
    public static final int INVALID_OPTIONS = 3;
    public static final int TLS_ERROR = 6;

    private static final String TAG = "Checkout";
    private static PaymentData nextPaidPayment;

    private String keyId;
    private int image;

    public static void preload(Context context) {
        Log.d(TAG, "preload: nothing to load, no payment gateway here");
    }

    public static void clearUserData(Context context) {
        Log.d(TAG, "clearUserData: no saved payment details here");
    }

    /**
     * Test-only: the next open() answers that the payment with this id and signature was made for
     * the order it is opened with. Nothing in the app calls this.
     */
    public static void answerNextPaymentPaid(String paymentId, String signature) {
        nextPaidPayment = new PaymentData(paymentId, null, signature);
    }

    public void setKeyID(String keyId) {
        this.keyId = keyId;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void open(Activity activity, JSONObject options) {
        // Razorpay also accepts an activity that implements only PaymentResultListener. This stub
        // casts, so such an activity throws ClassCastException.
        final PaymentResultWithDataListener listener = (PaymentResultWithDataListener) activity;
        final String orderId = options.optString("order_id", null);
        final PaymentData paid = nextPaidPayment;
        nextPaidPayment = null;
        Log.i(TAG, "open with key " + keyId + " for order " + orderId + " amount " + options.optString("amount"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid != null) {
                    listener.onPaymentSuccess(paid.getPaymentId(), new PaymentData(paid.getPaymentId(), orderId, paid.getSignature()));
                } else {
                    PaymentData unpaid = new PaymentData(null, orderId, null);
                    listener.onPaymentError(PAYMENT_CANCELED, cancelledResponse(), unpaid);
                }
            }
        });
    }

    private static String cancelledResponse() {
        try {
            JSONObject error = new JSONObject();
            error.put("code", "BAD_REQUEST_ERROR");
            error.put("description", "Payment not made: no payment gateway here");
            return new JSONObject().put("error", error).toString();
        } catch (JSONException e) {
            return "Payment not made: no payment gateway here";
        }
    }
}
