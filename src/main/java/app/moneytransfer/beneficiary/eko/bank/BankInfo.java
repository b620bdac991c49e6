/*
 * Serializable value object for one bank's identity and its transfer and verification flags, all
 * kept as plain strings. Because it is Serializable, it can be put into an Intent or Bundle.
 */
package app.moneytransfer.beneficiary.eko.bank;

import java.io.Serializable;

public class BankInfo implements Serializable {

    public String bankId;
    public String bankName;
    public String shortCode;
    public String impsStatus;
    public String neftStatus;
    public String verificationAvailable;

    /**
     * The arguments are stored as given, with no parsing or checks.
     */
    public BankInfo(String bankId, String bankName, String shortCode, String impsStatus, String neftStatus, String verificationAvailable) {
        this.bankId = bankId;
        this.bankName = bankName;
        this.shortCode = shortCode;
        this.impsStatus = impsStatus;
        this.neftStatus = neftStatus;
        this.verificationAvailable = verificationAvailable;
    }
}
