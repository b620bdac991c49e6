package app.common;

/**
 * Receives the two service flags.
 */
public interface ServiceStatusListener {
    void onServiceStatus(boolean str, boolean str2);
}
