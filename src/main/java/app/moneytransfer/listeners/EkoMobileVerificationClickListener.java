/*
 * Opens EkoMobileVerification when its view is clicked, using the held MoneyTransferAEPS activity
 * as the intent's context and as the activity that starts it, with no extras.
 */
package app.moneytransfer.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.wallet.money_transfer.MoneyTransferAEPS;
import com.fennotro.wallet.money_transfer.dmt.eko.EkoMobileVerification;

public class EkoMobileVerificationClickListener implements View.OnClickListener {

    public final MoneyTransferAEPS aeps;

    public EkoMobileVerificationClickListener(MoneyTransferAEPS aeps) {
        this.aeps = aeps;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(aeps, EkoMobileVerification.class);
        aeps.startActivity(intent);
    }
}
