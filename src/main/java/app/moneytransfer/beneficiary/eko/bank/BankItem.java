package app.moneytransfer.beneficiary.eko.bank;

import java.io.Serializable;

/**
 * A bank of the Eko bank list. ifsc is the bank's default IFSC code (its short code), filled in
 * when the bank is picked; the status flags are kept as received.
 */
public class BankItem implements Serializable {

    public String bankId;
    public String bankName;
    public String ifsc;
    /**
     * The status fields are strings as received and are not parsed.
     */
    public String impsStatus;
    public String neftStatus;
    public String verificationAvailable;

    public BankItem(String bankId, String bankName, String ifsc, String impsStatus, String neftStatus, String verificationAvailable) {
        this.bankId = bankId;
        this.bankName = bankName;
        this.ifsc = ifsc;
        this.impsStatus = impsStatus;
        this.neftStatus = neftStatus;
        this.verificationAvailable = verificationAvailable;
    }

    @Override
    public String toString() {
        // The name is what a list built on toString, such as an ArrayAdapter, displays.
        return this.bankName;
    }
}
