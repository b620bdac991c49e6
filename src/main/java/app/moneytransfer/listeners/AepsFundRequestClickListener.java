/*
 * Opens FundRequest from the MoneyTransferAEPS screen when its view is clicked, adding one boolean
 * extra.
 */
package app.moneytransfer.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.money_transfer.MoneyTransferAEPS;

public class AepsFundRequestClickListener implements View.OnClickListener {

    public final MoneyTransferAEPS aeps;

    public AepsFundRequestClickListener(MoneyTransferAEPS aeps) {
        this.aeps = aeps;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(aeps, FundRequest.class);
        // Always sends isDMT as true, the same flag the MoneyTransfer-side
        // FundRequestClickListener sends.
        intent.putExtra("isDMT", true);
        aeps.startActivity(intent);
    }
}
