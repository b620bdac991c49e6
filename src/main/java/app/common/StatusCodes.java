/*
 * Integer constants for wallet ledger transaction types, first as CODE_1 through CODE_32 and then
 * as named aliases. Each alias from RECHARGE to FORM_CHARGES_REFUND is assigned its CODE_n, so
 * RECHARGE is CODE_1 and FORM_CHARGES_REFUND is CODE_32. TRANSFER_SURCHARGE and REVERSE_RECHARGE
 * are set directly to 33 and 34.
 */
package app.common;

public class StatusCodes {
    /**
     * Every value is an Integer autoboxed through Integer.valueOf and lies in the cached range
     * -128 to 127. Comparing with equals does not depend on that cache.
     */
    public static final Integer CODE_1 = 1;
    public static final Integer CODE_2 = 2;
    public static final Integer CODE_3 = 3;
    public static final Integer CODE_4 = 4;
    public static final Integer CODE_5 = 5;
    public static final Integer CODE_6 = 6;
    public static final Integer CODE_7 = 7;
    public static final Integer CODE_8 = 8;
    public static final Integer CODE_9 = 9;
    public static final Integer CODE_10 = 10;
    public static final Integer CODE_11 = 11;
    public static final Integer CODE_12 = 12;
    public static final Integer CODE_13 = 13;
    public static final Integer CODE_14 = 14;
    public static final Integer CODE_15 = 15;
    public static final Integer CODE_16 = 16;
    public static final Integer CODE_17 = 17;
    public static final Integer CODE_18 = 18;
    public static final Integer CODE_19 = 19;
    public static final Integer CODE_20 = 20;
    public static final Integer CODE_21 = 21;
    public static final Integer CODE_22 = 22;
    public static final Integer CODE_23 = 23;
    public static final Integer CODE_24 = 24;
    public static final Integer CODE_25 = 25;
    public static final Integer CODE_26 = 26;
    public static final Integer CODE_27 = 27;
    public static final Integer CODE_28 = 28;
    public static final Integer CODE_29 = 29;
    public static final Integer CODE_30 = 30;
    public static final Integer CODE_31 = 31;
    public static final Integer CODE_32 = 32;

    // Transaction types of the wallet ledger, as the server sends them in "transaction_type".
    public static final Integer RECHARGE = CODE_1;
    /**
     * Aliases hold the same Integer objects as the codes, so renumbering a CODE_n moves its alias
     * with it.
     */
    public static final Integer COMMISSION = CODE_2;
    public static final Integer FUND_REQUEST = CODE_3;
    public static final Integer FUND_TRANSFER = CODE_4;
    public static final Integer MANUAL = CODE_5;
    public static final Integer SURCHARGE = CODE_6;
    public static final Integer REFUND = CODE_7;
    public static final Integer CASHBACK = CODE_8;
    public static final Integer REFUND_COMMISSION = CODE_9;
    public static final Integer REFUND_SURCHARGE = CODE_10;
    /**
     * The DMT-named types take 11 through 15.
     */
    public static final Integer DMT = CODE_11;
    public static final Integer DMT_COMMISSION = CODE_12;
    public static final Integer DMT_ACTIVATION = CODE_13;
    public static final Integer DMT_REFUND = CODE_14;
    public static final Integer DMT_REFUND_COMMISSION = CODE_15;
    public static final Integer ACCOUNT_ACTIVATION = CODE_16;
    public static final Integer BALANCE_CHECK = CODE_17;
    public static final Integer AEPS_COMMISSION = CODE_18;
    public static final Integer AEPS_SURCHARGE = CODE_19;
    public static final Integer CASH_WITHDRAWAL = CODE_20;
    public static final Integer MINI_STATEMENT = CODE_21;
    public static final Integer SETTLEMENT = CODE_22;
    public static final Integer AEPS_CREDIT = CODE_23;
    public static final Integer ONLINE_PAYMENT = CODE_24;
    public static final Integer SHOPPING_PAYMENT = CODE_25;
    public static final Integer INTERNAL_PAYMENT_TRANSFER = CODE_26;
    public static final Integer INTERNAL_PAYMENT_TRANSFER_CHARGES = CODE_27;
    public static final Integer PAYMENT_SURCHARGE = CODE_28;
    public static final Integer PAN_APPLICATION = CODE_29;
    public static final Integer REFUND_RECHARGE_PAYMENT = CODE_30;
    public static final Integer FORM_CHARGES = CODE_31;
    public static final Integer FORM_CHARGES_REFUND = CODE_32;
    /**
     * These two have no CODE_n constant and take their numbers directly, continuing after 32.
     */
    public static final Integer TRANSFER_SURCHARGE = 33;
    /**
     * Server values arrive as strings, so callers compare them with toString(): the string "3"
     * matches FUND_REQUEST.
     */
    public static final Integer REVERSE_RECHARGE = 34;
}
