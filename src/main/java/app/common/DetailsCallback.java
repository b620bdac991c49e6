/*
 * One-method callback that hands back five strings: number, amount, customer name, balance and
 * operator.
 */
package app.common;

public interface DetailsCallback {
    void onDetailsReady(String number, String amount, String customerName, String balance, String operator);
}
