/*
 * Click handler that starts the DMTCharges activity from the money transfer screen, using a plain
 * Intent with no extras.
 */
package app.moneytransfer.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.wallet.money_transfer.MoneyTransferAEPS;
import com.fennotro.wallet.money_transfer.dmt.DMTCharges;

public class OpenDmtChargesListener implements View.OnClickListener {

    public final MoneyTransferAEPS activity;

    public OpenDmtChargesListener(MoneyTransferAEPS activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        Intent intent;
        // The activity is both the Intent's context and the caller of startActivity.
        intent = new Intent(this.activity, DMTCharges.class);
        this.activity.startActivity(intent);
    }
}
