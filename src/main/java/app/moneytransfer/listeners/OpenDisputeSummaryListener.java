/*
 * Click handler on the money transfer screen that opens DisputeSummary with the boolean extra
 * "isDMT" set to true.
 */
package app.moneytransfer.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.other_services.DisputeSummary;
import com.fennotro.wallet.money_transfer.MoneyTransferAEPS;

public class OpenDisputeSummaryListener implements View.OnClickListener {

    public final MoneyTransferAEPS activity;

    public OpenDisputeSummaryListener(MoneyTransferAEPS activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        // The activity is the context for the Intent, so DisputeSummary starts on top of the money
        // transfer screen's task.
        Intent intent = new Intent(activity, DisputeSummary.class);
        intent.putExtra("isDMT", true);
        activity.startActivity(intent);
    }
}
