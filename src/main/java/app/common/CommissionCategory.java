package app.common;

/**
 * Whether a package slab pays the member a commission or charges a surcharge; sent to and
 * compared with the server as toString(). The lower-case names are aliases of the same values.
 */
public class CommissionCategory {
    /**
     * Compare the server's value with toString(), e.g. "1" for COMMISSION.
     */
    public static final Integer COMMISSION = 1;
    public static final Integer SURCHARGE = 2;

    public static final Integer commission = COMMISSION, surcharge = SURCHARGE;
}
