/*
 * Holds one bank exactly as received: all seventeen fields are strings and none is parsed.
 * toString returns the bank name, so any list or spinner that renders items through toString shows
 * the name.
 */
package app.moneytransfer.beneficiary.goprocessing.bank;

import java.io.Serializable;

/**
 * A bank of the GP bank list with its service flags, all as received.
 */
public class GoBankItem implements Serializable {

    public String bankId;
    public String bankName;
    public String bankCode;
    public String bankType;
    public String bankWebsite;
    /**
     * Kept as a string; callers that need a number must parse it themselves.
     */
    public String ifscCodeCount;
    public String isSponsoredBank;
    public String sponsoredBankCode;
    public String sponsoredBankName;
    public String isImps;
    public String isNeft;
    public String isRtgs;
    public String isVerification;
    public String isWithoutIfsc;
    public String isAeps;
    public String isNach;
    public String isNetBanking;

    /**
     * Seventeen Strings in field order. A swapped pair still compiles but fills the wrong fields,
     * so callers must keep this order.
     */
    public GoBankItem(String bankId, String bankName, String bankCode, String bankType, String bankWebsite, String ifscCodeCount,
                      String isSponsoredBank, String sponsoredBankCode, String sponsoredBankName, String isImps, String isNeft,
                      String isRtgs, String isVerification, String isWithoutIfsc, String isAeps, String isNach, String isNetBanking) {
        this.bankId = bankId;
        this.bankName = bankName;
        this.bankCode = bankCode;
        this.bankType = bankType;
        this.bankWebsite = bankWebsite;
        this.ifscCodeCount = ifscCodeCount;
        this.isSponsoredBank = isSponsoredBank;
        this.sponsoredBankCode = sponsoredBankCode;
        this.sponsoredBankName = sponsoredBankName;
        this.isImps = isImps;
        this.isNeft = isNeft;
        this.isRtgs = isRtgs;
        this.isVerification = isVerification;
        this.isWithoutIfsc = isWithoutIfsc;
        this.isAeps = isAeps;
        this.isNach = isNach;
        this.isNetBanking = isNetBanking;
    }

    @Override
    public String toString() {
        // Returns null if bankName is null; a list then has nothing to show for this bank.
        return this.bankName;
    }
}
