/*
 * Opens the earning details screen for a tapped row of the member profit report, copying that
 * row's fields into intent extras.
 */
package app.listeners.report;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.fennotro.reports.MemberProfitReport;
import com.fennotro.reports.MyEarning;
import com.fennotro.reports.MyEarningDetails;

public class MemberProfitReportItemListener implements AdapterView.OnItemClickListener {

    public final MemberProfitReport report;

    public MemberProfitReportItemListener(MemberProfitReport report) {
        this.report = report;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this.report, MyEarningDetails.class);
        // Items of the report's list adapter are cast to the earning item type, so that adapter
        // must hold those items or this throws ClassCastException.
        MyEarning.EarningItem item = (MyEarning.EarningItem) this.report.reportList.getAdapter().getItem(position);

        // Field names differ from keys; for example number goes under "MobileNumber", dateTime
        // under "TransactionDate" and operatorIcon under "OperatorImage".
        intent.putExtra("MobileNumber", item.number);
        intent.putExtra("RechargeAmount", item.amount);
        intent.putExtra("OperatorID", item.operatorId);
        intent.putExtra("TransactionID", item.transactionId);
        intent.putExtra("Commission", item.commission);
        intent.putExtra("OperatorName", item.operatorName);
        intent.putExtra("ServiceType", item.service);
        intent.putExtra("TransactionDate", item.dateTime);
        intent.putExtra("CustomerName", item.customerName);
        intent.putExtra("OperatorImage", item.operatorIcon);

        // The report activity serves as both the intent context and the launcher.
        this.report.startActivity(intent);
    }
}
