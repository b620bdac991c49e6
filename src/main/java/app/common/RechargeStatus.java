package app.common;

/**
 * Status codes of a recharge or bill payment as the server sends them; screens compare the
 * status text with toString() of these. The lower-case names are aliases of the same values.
 */
public class RechargeStatus {
    /**
     * Compared as text, so "1" matches SUCCESS but "01" or " 1" does not.
     */
    public static final Integer SUCCESS = 1;
    public static final Integer FAILED = 2;
    public static final Integer PENDING = 3;
    public static final Integer REFUND = 4;
    public static final Integer REQUEST = 5;

    public static final Integer success = SUCCESS, failed = FAILED, pending = PENDING, refund = REFUND, request = REQUEST;
}
