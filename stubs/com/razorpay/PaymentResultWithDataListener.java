// Stand-in for Razorpay Checkout (com.razorpay:checkout)
// com.razorpay.PaymentResultWithDataListener, which is not served here. Implemented by the activity that
// opens the checkout, which hears the payment's outcome.
package com.razorpay;

public interface PaymentResultWithDataListener {

    void onPaymentSuccess(String razorpayPaymentID, PaymentData paymentData);

    void onPaymentError(int code, String response, PaymentData paymentData);
}
