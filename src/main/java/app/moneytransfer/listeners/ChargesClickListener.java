/*
 * Opens DMTCharges when its view is clicked, building the intent from the held MoneyTransfer
 * activity and starting it there; no extras are added.
 */
package app.moneytransfer.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.wallet.money_transfer.MoneyTransfer;
import com.fennotro.wallet.money_transfer.dmt.DMTCharges;

public class ChargesClickListener implements View.OnClickListener {

    public final MoneyTransfer transfer;

    public ChargesClickListener(MoneyTransfer transfer) {
        this.transfer = transfer;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(transfer, DMTCharges.class);
        transfer.startActivity(intent);
    }
}
