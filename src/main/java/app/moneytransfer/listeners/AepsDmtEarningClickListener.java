/*
 * Opens the DMTMyEarning screen when its view is clicked, using the held MoneyTransferAEPS
 * activity both as the intent's context and as the launcher, with no extras.
 */
package app.moneytransfer.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.wallet.money_transfer.MoneyTransferAEPS;
import com.fennotro.wallet.money_transfer.dmt.DMTMyEarning;

public class AepsDmtEarningClickListener implements View.OnClickListener {

    public final MoneyTransferAEPS aeps;

    public AepsDmtEarningClickListener(MoneyTransferAEPS aeps) {
        this.aeps = aeps;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(aeps, DMTMyEarning.class);
        aeps.startActivity(intent);
    }
}
