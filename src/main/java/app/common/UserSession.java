package app.common;

/**
 * The push message being shown, shared through static fields while its image loads: its title,
 * body, image URL, sent time and a payment's payee, UPI id and amount. Every string field starts
 * empty and sentTime starts at zero.
 */
public class UserSession {
    public static String messageBody = "";
    public static String messageTitle = "";
    public static String imageUrl = "";
    public static long sentTime = 0;
    public static String payeeName = "";
    public static String upiId = "";
    public static String amount = "";
}
