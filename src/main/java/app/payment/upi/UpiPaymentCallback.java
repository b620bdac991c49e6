/*
 * Callback that hands the outcome of a UPI payment back to the caller as a string.
 */
package app.payment.upi;

public interface UpiPaymentCallback {

    void onPaymentResult(String response);

}
