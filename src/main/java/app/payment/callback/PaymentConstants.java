/*
 * Holds one shared boxed Integer constant whose value is one.
 */
package app.payment.callback;

public class PaymentConstants {
    public static final Integer ONE = 1;
}
