package app.common;

/**
 * Process-wide mutable state shared through static fields; every string field starts empty and
 * lastSyncTime starts at zero.
 */
public class UserSession {
    public static String sessionToken = "";
    public static String mobileNumber = "";
    public static String userId = "";
    public static long lastSyncTime = 0;
    public static String email = "";
    public static String walletBalance = "";
    public static String appVersion = "";
}
