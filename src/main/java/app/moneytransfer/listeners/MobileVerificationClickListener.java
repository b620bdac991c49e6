/*
 * Opens DMTMobileVerification when its view is clicked, using the held MoneyTransfer activity as
 * the intent's context and as the activity that launches it, with no extras.
 */
package app.moneytransfer.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.wallet.money_transfer.MoneyTransfer;
import com.fennotro.wallet.money_transfer.dmt.DMTMobileVerification;

public class MobileVerificationClickListener implements View.OnClickListener {

    public final MoneyTransfer transfer;

    public MobileVerificationClickListener(MoneyTransfer transfer) {
        this.transfer = transfer;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(transfer, DMTMobileVerification.class);
        transfer.startActivity(intent);
    }
}
