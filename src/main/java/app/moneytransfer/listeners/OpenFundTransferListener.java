/*
 * Click handler that opens FundTransfer from the money transfer screen, passing along the screen's
 * credit and debit settings.
 */
package app.moneytransfer.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.other_services.FundTransfer;
import com.fennotro.wallet.money_transfer.MoneyTransferAEPS;

public class OpenFundTransferListener implements View.OnClickListener {

    public final MoneyTransferAEPS activity;

    public OpenFundTransferListener(MoneyTransferAEPS activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        Intent intent = new Intent(activity, FundTransfer.class);
        // isCredit and isDebit are read when the click happens, not when the listener is created,
        // so later changes to them are passed on. is_dmt_wallet is always true from here.
        intent.putExtra("is_credit", activity.isCredit);
        intent.putExtra("is_debit", activity.isDebit);
        intent.putExtra("is_dmt_wallet", true);
        activity.startActivity(intent);
    }
}
