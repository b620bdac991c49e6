/*
 * Integer codes 1 to 3, also aliased as the three wallets an internal payment transfer can name.
 */
package app.common;

public class OrderStatusCodes {

    public static final Integer STATUS_1 = 1;
    public static final Integer STATUS_2 = 2;
    public static final Integer STATUS_3 = 3;

    // Wallets of an internal payment transfer.
    public static final Integer RECHARGE_WALLET = STATUS_1;
    public static final Integer DMT_WALLET = STATUS_2;
    public static final Integer AEPS_WALLET = STATUS_3;

}
