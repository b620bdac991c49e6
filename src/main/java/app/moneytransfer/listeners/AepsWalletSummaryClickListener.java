/*
 * Launches AEPSWalletSummary on click, using the held MoneyTransferAEPS activity as both the
 * intent's context and its launcher, with no extras; nothing else is changed.
 */
package app.moneytransfer.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.wallet.money_transfer.MoneyTransferAEPS;
import com.fennotro.wallet.money_transfer.aeps.AEPSWalletSummary;

public class AepsWalletSummaryClickListener implements View.OnClickListener {

    public final MoneyTransferAEPS aeps;

    public AepsWalletSummaryClickListener(MoneyTransferAEPS aeps) {
        this.aeps = aeps;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(aeps, AEPSWalletSummary.class);
        aeps.startActivity(intent);
    }
}
