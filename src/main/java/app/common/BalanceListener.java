/*
 * Receives the balance as a plain string with two decimals.
 */
package app.common;

public interface BalanceListener {
    void onBalance(String balance);
}
