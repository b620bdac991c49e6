package app.common;

import java.io.Serializable;

/**
 * Serializable row data; the id argument is accepted but never stored, so it is lost.
 */
public class ContactInfo implements Serializable {
    public String title;
    public String subtitle;
    public String date;
    public String amount;
    public String status;
    public String reference;
    public String imageUrl;

    /**
     * Every argument except id is copied into a field.
     */
    public ContactInfo(String id, String title, String subtitle, String date, String amount, String status, String reference, String imageUrl) {
        this.title = title;
        this.subtitle = subtitle;
        this.date = date;
        this.amount = amount;
        this.status = status;
        this.reference = reference;
        this.imageUrl = imageUrl;
    }
}
