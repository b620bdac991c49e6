/*
 * Opens the DMTTransactionHistory screen when its view is clicked; the held MoneyTransferAEPS
 * activity serves as the intent's context and starts it, with no extras.
 */
package app.moneytransfer.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.wallet.money_transfer.MoneyTransferAEPS;
import com.fennotro.wallet.money_transfer.dmt.DMTTransactionHistory;

public class AepsDmtHistoryClickListener implements View.OnClickListener {

    public final MoneyTransferAEPS aeps;

    public AepsDmtHistoryClickListener(MoneyTransferAEPS aeps) {
        this.aeps = aeps;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(aeps, DMTTransactionHistory.class);
        aeps.startActivity(intent);
    }
}
