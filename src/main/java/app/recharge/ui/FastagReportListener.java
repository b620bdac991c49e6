/*
 * On click, opens a report screen for a Fastag recharge, picked by status, with the recharge id
 * attached.
 */
package app.recharge.ui;

import android.content.Intent;
import android.view.View;

import app.common.RechargeStatus;
import com.fennotro.recharge.Fastag;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public class FastagReportListener implements View.OnClickListener {

    public final Fastag fastag;
    public final String action;
    public final String rechargeId;

    public FastagReportListener(Fastag fastag, String action, String rechargeId) {
        this.fastag = fastag;
        this.action = action;
        this.rechargeId = rechargeId;
    }

    @Override
    public void onClick(View view) {
        Intent reportIntent;
        // REFUND and SUCCESS open TransactionHistory and every other status opens
        // TransactionReport. A null action throws here.
        if (action.equals(RechargeStatus.REFUND.toString()) || action.equals(RechargeStatus.SUCCESS.toString())) {
            reportIntent = new Intent(fastag, TransactionHistory.class);
        } else {
            reportIntent = new Intent(fastag, TransactionReport.class);
        }
        // The id is passed under the "recharge_id" extra for either screen.
        reportIntent.putExtra("recharge_id", rechargeId);
        fastag.startActivity(reportIntent);
    }
}
