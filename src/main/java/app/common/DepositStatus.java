package app.common;

/**
 * Status codes of a fund request (deposit) or a wrong-recharge claim as the server sends them;
 * compared with toString().
 */
public class DepositStatus {
    /**
     * Compare with toString(), e.g. the server's "2" matches REJECTED.
     */
    public static final Integer PROCESSING = 0;
    public static final Integer APPROVED = 1;
    public static final Integer REJECTED = 2;
    public static final Integer FAILED = 3;
}
