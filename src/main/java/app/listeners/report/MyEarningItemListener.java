/*
 * Opens the earning details screen for a tapped row of the earnings list, copying each field of
 * that row into intent extras.
 */
package app.listeners.report;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.fennotro.reports.MyEarning;
import com.fennotro.reports.MyEarningDetails;

public class MyEarningItemListener implements AdapterView.OnItemClickListener {

    public final MyEarning earning;

    public MyEarningItemListener(MyEarning earning) {
        this.earning = earning;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this.earning, MyEarningDetails.class);
        // The row comes from the earnings list's adapter by position, not from parent; items must
        // be EarningItem or the cast throws.
        MyEarning.EarningItem item = (MyEarning.EarningItem) this.earning.earningList.getAdapter().getItem(position);

        // Keys match those sent by the member profit report handler, so the details screen can
        // read both the same way; for example amount goes under "RechargeAmount".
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

        // The earning activity is both the context of the intent and the one that launches it.
        this.earning.startActivity(intent);
    }
}
