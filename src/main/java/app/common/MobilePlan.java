package app.common;

import java.io.Serializable;

/**
 * One recharge plan: its description (benefit text), amount and validity, all as received.
 */
public class MobilePlan implements Serializable {
    public String description;
    public String amount;
    public String validity;

    /**
     * Amount and validity stay text. Nothing here parses or checks them.
     */
    public MobilePlan(String description, String amount, String validity) {
        this.description = description;
        this.amount = amount;
        this.validity = validity;
    }
}
