/*
 * Callback receiving whether a QR request succeeded and the QR string, which is empty on failure.
 */
package app.common;

public interface QrResultListener {
    void onQrResult(Boolean status, String qr);
}
