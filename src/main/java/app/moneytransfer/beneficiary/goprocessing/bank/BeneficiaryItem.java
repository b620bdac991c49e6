/*
 * Holds one beneficiary exactly as received: every field is a string and nothing is parsed or
 * checked here. Readers compare the flag fields against "1" themselves.
 */
package app.moneytransfer.beneficiary.goprocessing.bank;

import java.io.Serializable;

/**
 * A GP DMT beneficiary with its state flags ("1" means on), passed to the transfer screen through
 * Serializable.
 */
public class BeneficiaryItem implements Serializable {

    public String beneficiaryId;
    public String beneficiaryName;
    public String type;
    public String accountNumber;
    public String bankName;
    public String bankCode;
    public String ifscCode;
    public String isActive;
    public String isVerified;
    /**
     * Kept as a server string; it is not parsed as a date.
     */
    public String verifiedOn;
    public String verificationAvailable;
    public String deleteAvailable;
    public String disabledAvailable;
    public String enableAvailable;

    /**
     * Takes fourteen Strings in field order. Swapping two arguments still compiles but puts values
     * into the wrong fields, so callers must keep this order.
     */
    public BeneficiaryItem(String beneficiaryId, String beneficiaryName, String type, String accountNumber, String bankName,
                           String bankCode, String ifscCode, String isActive, String isVerified, String verifiedOn,
                           String verificationAvailable, String deleteAvailable, String disabledAvailable, String enableAvailable) {
        this.beneficiaryId = beneficiaryId;
        this.beneficiaryName = beneficiaryName;
        this.type = type;
        this.accountNumber = accountNumber;
        this.bankName = bankName;
        this.bankCode = bankCode;
        this.ifscCode = ifscCode;
        this.isActive = isActive;
        this.isVerified = isVerified;
        this.verifiedOn = verifiedOn;
        this.verificationAvailable = verificationAvailable;
        this.deleteAvailable = deleteAvailable;
        this.disabledAvailable = disabledAvailable;
        this.enableAvailable = enableAvailable;
    }
}
