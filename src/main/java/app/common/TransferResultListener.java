/*
 * Callback receiving whether a transfer succeeded and the raw reply code it came from.
 */
package app.common;

public interface TransferResultListener {
    void onTransferResult(boolean status, String responseCode);
}
