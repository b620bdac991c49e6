package app.common;

/**
 * Which money transfer services a member has: passed as the "RequestType" extra and matched
 * with the request_type the service check returns (TYPE_A is DMT, TYPE_B AEPS, TYPE_C both).
 * The other spellings are aliases of the same values.
 */
public class RequestType {
    public static final Integer DMT = 1;
    public static final Integer AEPS = 2;
    public static final Integer DMT_AND_AEPS = 3;

    /**
     * Aliases hold the same Integer objects. Compare server values through equals or toString, not
     * by value parsing.
     */
    public static final Integer MONEY_TRANSFER = DMT, AePS = AEPS, DMT_AEPS = DMT_AND_AEPS, BOTH = DMT_AND_AEPS;
    public static final Integer dmt = DMT, aeps = AEPS, dmtAndAeps = DMT_AND_AEPS;
    public static final Integer TYPE_A = DMT, TYPE_B = AEPS, TYPE_C = DMT_AND_AEPS;
}
