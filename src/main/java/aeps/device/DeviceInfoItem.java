package aeps.device;

import java.io.Serializable;

/**
 * One mini-statement line: transaction type (CR or DR), amount and narration.
 */
public class DeviceInfoItem implements Serializable {
    public String txnType;
    public String amount;
    public String narration;

    /**
     * The amount stays as the text received, and nothing here parses it.
     */
    public DeviceInfoItem(String txnType, String amount, String narration) {
        this.txnType = txnType;
        this.amount = amount;
        this.narration = narration;
    }
}
