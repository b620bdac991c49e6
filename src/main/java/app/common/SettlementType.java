package app.common;

/**
 * Wallet an AEPS settlement is moved into; passed as the "SettlementType" extra and sent as
 * transfer_type.
 */
public class SettlementType {
    /**
     * Only these two wallets exist. The code is sent as transfer_type.
     */
    public static final Integer RECHARGE = 1;
    public static final Integer DMT = 2;
}
