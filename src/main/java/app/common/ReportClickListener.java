/*
 * Click handler that opens QRCollectionReportDetails for one report, passing the ReportItem as the
 * "QRCollection" intent extra and starting the activity from the owning TransactionAdapter's
 * context.
 */
package app.common;

import android.content.Intent;
import android.view.View;

import com.fennotro.reports.QRCollectionReportDetails;

public class ReportClickListener implements View.OnClickListener {
    public final TransactionAdapter owner;
    public final ReportItem report;

    public ReportClickListener(TransactionAdapter owner, ReportItem report) {
        this.owner = owner;
        this.report = report;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.owner.context, QRCollectionReportDetails.class);
        intent.putExtra("QRCollection", this.report);
        this.owner.context.startActivity(intent);
    }
}
