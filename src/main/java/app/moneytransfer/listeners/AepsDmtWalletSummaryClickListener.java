/*
 * Starts the DMTWalletSummary activity on click, building the explicit intent from the held
 * MoneyTransferAEPS activity and launching it from there without any extras.
 */
package app.moneytransfer.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.wallet.money_transfer.MoneyTransferAEPS;
import com.fennotro.wallet.money_transfer.dmt.DMTWalletSummary;

public class AepsDmtWalletSummaryClickListener implements View.OnClickListener {

    public final MoneyTransferAEPS aeps;

    public AepsDmtWalletSummaryClickListener(MoneyTransferAEPS aeps) {
        this.aeps = aeps;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(aeps, DMTWalletSummary.class);
        aeps.startActivity(intent);
    }
}
