/*
 * Opens AEPSTransactionHistory on click; the explicit intent is built from and started by the held
 * MoneyTransferAEPS activity, carrying no extras at all.
 */
package app.moneytransfer.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.wallet.money_transfer.MoneyTransferAEPS;
import com.fennotro.wallet.money_transfer.aeps.AEPSTransactionHistory;

public class AepsHistoryClickListener implements View.OnClickListener {

    public final MoneyTransferAEPS aeps;

    public AepsHistoryClickListener(MoneyTransferAEPS aeps) {
        this.aeps = aeps;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(aeps, AEPSTransactionHistory.class);
        aeps.startActivity(intent);
    }
}
