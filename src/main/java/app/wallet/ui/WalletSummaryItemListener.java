/*
 * Opens WalletSummaryDetails for the tapped row of WalletSummary's list, handing over that row's
 * record as an extra.
 */
package app.wallet.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.fennotro.wallet.WalletSummary;
import com.fennotro.wallet.WalletSummaryDetails;

import app.common.TransactionRecord;

public class WalletSummaryItemListener implements AdapterView.OnItemClickListener {

    public final WalletSummary summary;

    public WalletSummaryItemListener(WalletSummary summary) {
        this.summary = summary;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(summary, WalletSummaryDetails.class);
        // The row is read from summaryList's adapter at the tapped position and cast to
        // TransactionRecord under the key "Wallet"; any other item type throws ClassCastException.
        intent.putExtra("Wallet", (TransactionRecord) summary.summaryList.getAdapter().getItem(position));
        summary.startActivity(intent);
    }
}
