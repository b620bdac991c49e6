/*
 * Opens DisputeSummary from the MoneyTransfer screen on click, passing isDMT set to true, the same
 * boolean extra the fund-request listeners attach.
 */
package app.moneytransfer.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.other_services.DisputeSummary;
import com.fennotro.wallet.money_transfer.MoneyTransfer;

public class DisputeSummaryClickListener implements View.OnClickListener {

    public final MoneyTransfer transfer;

    public DisputeSummaryClickListener(MoneyTransfer transfer) {
        this.transfer = transfer;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(transfer, DisputeSummary.class);
        intent.putExtra("isDMT",true);
        transfer.startActivity(intent);
    }
}
