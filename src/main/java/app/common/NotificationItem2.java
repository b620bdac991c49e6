package app.common;

import java.io.Serializable;

/**
 * A stored push notification as listed on the notifications screen.
 */
public class NotificationItem2 implements Serializable {
    public String date;
    public String title;
    public String body;
    public String imageUrl;

    /**
     * All four values are stored as given, and none is parsed or checked here.
     */
    public NotificationItem2(String date, String title, String body, String imageUrl) {
        this.date = date;
        this.title = title;
        this.body = body;
        this.imageUrl = imageUrl;
    }
}
