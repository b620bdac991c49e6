/*
 * Opens FundTransfer from the MoneyTransfer screen on click, passing three boolean extras.
 */
package app.moneytransfer.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.other_services.FundTransfer;
import com.fennotro.wallet.money_transfer.MoneyTransfer;

public class FundTransferClickListener implements View.OnClickListener {

    public final MoneyTransfer transfer;

    public FundTransferClickListener(MoneyTransfer transfer) {
        this.transfer = transfer;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(transfer, FundTransfer.class);
        // allowTransferOne and allowTransferTwo are read at click time and sent as is_credit and
        // is_debit; is_dmt_wallet is always true.
        intent.putExtra("is_credit", transfer.allowTransferOne);
        intent.putExtra("is_debit", transfer.allowTransferTwo);
        intent.putExtra("is_dmt_wallet", true);
        transfer.startActivity(intent);
    }
}
