package aeps.device;

import java.io.Serializable;

/**
 * An AEPS bank: its name and IIN, which identifies the bank in the transaction request.
 */
public class BankItem implements Serializable {
    public String bankName;
    public String bankIin;

    public BankItem(String bankName, String bankIin) {
        this.bankName = bankName;
        this.bankIin = bankIin;
    }

    /**
     * ArrayAdapter and list views show toString(), so the bank name is what the user sees.
     */
    @Override
    public String toString() {
        return this.bankName;
    }
}
