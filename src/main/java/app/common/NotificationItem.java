/*
 * Serializable holder for the six text fields of one notification, so the object can travel whole
 * in an Intent extra or a Bundle; the constructor sets all six public fields.
 */
package app.common;

import java.io.Serializable;

public class NotificationItem implements Serializable {

    public String title, body, amount, date, transactionRef, remark;

    public NotificationItem(String title, String body, String amount, String date, String transactionRef, String remark) {
        this.title = title;
        this.body = body;
        this.amount = amount;
        this.date = date;
        this.transactionRef = transactionRef;
        this.remark = remark;
    }

}
