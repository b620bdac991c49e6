/*
 * Opens FundRequest from the MoneyTransfer screen on click, with the boolean extra isDMT set to
 * true, matching what AepsFundRequestClickListener sends from the AEPS screen.
 */
package app.moneytransfer.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.money_transfer.MoneyTransfer;

public class FundRequestClickListener implements View.OnClickListener {

    public final MoneyTransfer transfer;

    public FundRequestClickListener(MoneyTransfer transfer) {
        this.transfer = transfer;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(transfer, FundRequest.class);
        intent.putExtra("isDMT",true);
        transfer.startActivity(intent);
    }
}
