package app.moneytransfer.listeners;

import android.view.View;

import com.fennotro.wallet.money_transfer.MoneyTransferAEPS;

import java.util.HashMap;

import app.common.ApiEndpoints;
import app.payment.callback.PgwStatusCallback;
import app.payment.callback.PgwStatusListener;
import app.wallet.ui.AddMoneyBottomSheet;

/**
 * Opens the add-money sheet of the DMT wallet from the AePS screen, once the server has said which
 * ways to add money are open. Each option of the sheet starts its screen with "isDMT" set to true.
 */
public class AepsAddMoneyClickListener implements View.OnClickListener, PgwStatusListener {

    public final MoneyTransferAEPS aeps;

    public AepsAddMoneyClickListener(MoneyTransferAEPS aeps) {
        this.aeps = aeps;
    }

    @Override
    public void onClick(View view) {
        // The status is fetched on every click with no parameters. aeps serves as both context and
        // activity.
        new PgwStatusCallback(aeps, aeps, ApiEndpoints.PGW_STATUS_URL, new HashMap<>(), this, true).start();
    }

    /**
     * Each call opens a new sheet, passing flags and messages in the sheet's parameter order.
     */
    @Override
    public void onPgwStatus(Boolean upi, Boolean upi_apps, Boolean pgwStatus, Boolean icici_bank, Boolean collect_pay, Boolean qr_status, String upi_msg, String upi_app_msg, String pgw_msg, String icici_bank_msg) {
        // The sheet has no PhonePe option to show.
        new AddMoneyBottomSheet(aeps, upi, upi_apps, pgwStatus, icici_bank, collect_pay, qr_status, upi_msg, upi_app_msg, pgw_msg, icici_bank_msg, false).show();
    }
}
