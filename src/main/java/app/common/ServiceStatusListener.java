package app.common;

/**
 * Receives whether money transfer (DMT) and AePS activation have been requested.
 */
public interface ServiceStatusListener {
    void onServiceStatus(boolean isDmtRequested, boolean isAepsRequested);
}
