package app.common;

import java.io.Serializable;

/**
 * A UPI app the wallet can be topped up with, and the company account it pays; serializable so it
 * can travel in an intent. The id argument is accepted but never stored, so it is lost.
 */
public class ContactInfo implements Serializable {
    public String appName;
    public String logoUrl;
    public String packageName;
    public String upiId;
    public String bankId;
    public String bankName;
    public String holderName;

    /**
     * Every argument except id is copied into a field.
     */
    public ContactInfo(String id, String appName, String logoUrl, String packageName, String upiId, String bankId, String bankName, String holderName) {
        this.appName = appName;
        this.logoUrl = logoUrl;
        this.packageName = packageName;
        this.upiId = upiId;
        this.bankId = bankId;
        this.bankName = bankName;
        this.holderName = holderName;
    }
}
