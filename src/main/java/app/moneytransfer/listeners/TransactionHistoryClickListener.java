/*
 * Opens DMTTransactionHistory from the MoneyTransfer screen when clicked. This is the same target
 * AepsDmtHistoryClickListener opens from the AEPS screen; no extras are passed.
 */
package app.moneytransfer.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.wallet.money_transfer.MoneyTransfer;
import com.fennotro.wallet.money_transfer.dmt.DMTTransactionHistory;

public class TransactionHistoryClickListener implements View.OnClickListener {
    public final MoneyTransfer transfer;

    public TransactionHistoryClickListener(MoneyTransfer transfer) {
        this.transfer = transfer;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(transfer, DMTTransactionHistory.class);
        transfer.startActivity(intent);
    }
}
