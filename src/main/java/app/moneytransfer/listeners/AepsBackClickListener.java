/*
 * Forwards a click on its view to the held MoneyTransferAEPS activity's onBackPressed, so the tap
 * acts like the back key.
 */
package app.moneytransfer.listeners;

import android.view.View;

import com.fennotro.wallet.money_transfer.MoneyTransferAEPS;

public class AepsBackClickListener implements View.OnClickListener {

    public final MoneyTransferAEPS aeps;

    public AepsBackClickListener(MoneyTransferAEPS aeps) {
        this.aeps = aeps;
    }

    @Override
    public void onClick(View view) {
        aeps.onBackPressed();
    }
}
