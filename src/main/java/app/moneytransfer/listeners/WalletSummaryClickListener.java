/*
 * Opens DMTWalletSummary from the MoneyTransfer screen on click. AepsDmtWalletSummaryClickListener
 * reaches the same screen from the AEPS side, and neither passes extras.
 */
package app.moneytransfer.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.wallet.money_transfer.MoneyTransfer;
import com.fennotro.wallet.money_transfer.dmt.DMTWalletSummary;

public class WalletSummaryClickListener implements View.OnClickListener {

    public final MoneyTransfer transfer;

    public WalletSummaryClickListener(MoneyTransfer transfer) {
        this.transfer = transfer;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(transfer, DMTWalletSummary.class);
        transfer.startActivity(intent);
    }
}
