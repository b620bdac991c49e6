/*
 * Delegates a click on its view to setupAeps() on the held MoneyTransferAEPS activity, where all
 * the setup work happens.
 */
package app.moneytransfer.listeners;

import android.view.View;

import com.fennotro.wallet.money_transfer.MoneyTransferAEPS;

public class AepsSetupClickListener implements View.OnClickListener {

    public final MoneyTransferAEPS aeps;

    public AepsSetupClickListener(MoneyTransferAEPS aeps) {
        this.aeps = aeps;
    }

    @Override
    public void onClick(View view) {
        aeps.setupAeps();
    }
}
