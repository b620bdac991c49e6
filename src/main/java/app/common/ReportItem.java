/*
 * One report row's texts and image URL, all stored as strings. It is serializable so
 * ReportClickListener can put it in an intent as an extra.
 */
package app.common;

import java.io.Serializable;

public class ReportItem implements Serializable {
    public String title;
    public String subtitle;
    public String date;
    public String amount;
    public String status;
    public String reference;
    public String imageUrl;

    public ReportItem(String title, String subtitle, String date, String amount, String status, String reference, String imageUrl) {
        this.title = title;
        this.subtitle = subtitle;
        this.date = date;
        this.amount = amount;
        this.status = status;
        this.reference = reference;
        this.imageUrl = imageUrl;
    }
}
