package app.common;

/**
 * Bank transfer modes of a money transfer, sent to the server as the mode code.
 */
public class TransferMode {
    /**
     * Only IMPS and NEFT exist. The code is sent as the mode value.
     */
    public static final Integer IMPS = 1;
    public static final Integer NEFT = 2;
}
