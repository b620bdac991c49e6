/*
 * Opens the details screen for a tapped row of the fund request summary list, copying each field
 * of that row's request into intent extras.
 */
package app.listeners.report;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.fennotro.reports.FundRequestDetails;
import com.fennotro.reports.FundRequestSummary;

public class FundRequestSummaryItemListener implements AdapterView.OnItemClickListener {

    public final FundRequestSummary summary;

    public FundRequestSummaryItemListener(FundRequestSummary summary) {
        this.summary = summary;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this.summary, FundRequestDetails.class);
        // The row is read from the summary's list adapter, not from parent, so position must index
        // that adapter and its items must be FundRequest2 or the cast throws.
        FundRequestSummary.FundRequest2 item = (FundRequestSummary.FundRequest2) summary.fundRequestList.getAdapter().getItem(position);

        // The UTR number is sent under the key "TransactionNumber"; the details screen must read
        // these exact keys.
        intent.putExtra("TransactionNumber", item.utrNumber);
        intent.putExtra("Amount", item.amount);
        intent.putExtra("FromBank", item.fromBank);
        intent.putExtra("ToBank", item.toBank);
        intent.putExtra("Status", item.status);
        intent.putExtra("RequestDate", item.requestDate);
        intent.putExtra("PaymentMode", item.paymentMode);
        intent.putExtra("ProcessDate", item.processDate);
        intent.putExtra("Remark", item.remark);
        intent.putExtra("PaymentDate", item.paymentDate);
        // The summary activity is both the context for the intent and the one that starts it.
        this.summary.startActivity(intent);
    }
}
