/*
 * Empty marker interface; NetbankingCallback stores its listener under this type.
 */
package app.payment.callback;

public interface AddMoneyListener {}
