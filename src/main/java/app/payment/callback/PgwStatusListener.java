/*
 * Receives the payment option flags and their display messages as parsed by PgwStatusCallback.
 */
package app.payment.callback;

public interface PgwStatusListener {
    void onPgwStatus(Boolean upi, Boolean upi_apps, Boolean pgwStatus, Boolean icici_bank, Boolean collect_pay, Boolean qr_status, String upi_msg, String upi_app_msg, String pgw_msg, String icici_bank_msg);
}
