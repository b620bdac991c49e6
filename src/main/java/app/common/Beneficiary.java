package app.common;

import java.io.Serializable;

/**
 * DMT beneficiary as listed by the sender's beneficiary screen and passed to the transfer screen
 * through Serializable.
 */
public class Beneficiary implements Serializable {
    public String beneficiaryCode;
    public String beneficiaryName;
    public String accountNumber;
    public String accountType;
    public String ifscCode;
    public String bankName;

    /**
     * All six arguments are Strings as received, so a swap compiles. Keep the field order.
     */
    public Beneficiary(String beneficiaryCode, String beneficiaryName, String accountNumber, String accountType, String ifscCode, String bankName) {
        this.beneficiaryCode = beneficiaryCode;
        this.beneficiaryName = beneficiaryName;
        this.accountNumber = accountNumber;
        this.accountType = accountType;
        this.ifscCode = ifscCode;
        this.bankName = bankName;
    }
}
