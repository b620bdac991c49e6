/*
 * Opens DMTMyEarning from the MoneyTransfer screen on click. This is the same target
 * AepsDmtEarningClickListener opens from the AEPS screen, and it also passes no extras.
 */
package app.moneytransfer.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.wallet.money_transfer.MoneyTransfer;
import com.fennotro.wallet.money_transfer.dmt.DMTMyEarning;

public class MyEarningClickListener implements View.OnClickListener {

    public final MoneyTransfer transfer;

    public MyEarningClickListener(MoneyTransfer transfer) {
        this.transfer = transfer;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(transfer, DMTMyEarning.class);
        transfer.startActivity(intent);
    }
}
