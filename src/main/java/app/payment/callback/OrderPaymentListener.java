/*
 * Receives the order, payment and recharge ids once the server has created an order.
 */
package app.payment.callback;

public interface OrderPaymentListener {
    void onOrderCreated(String r_order_id, String payment_id, String recharge_id);
}
