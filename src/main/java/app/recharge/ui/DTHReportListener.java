/*
 * On click, opens the report screen for a DTH recharge, chosen by its status, and passes the
 * recharge id along.
 */
package app.recharge.ui;

import android.content.Intent;
import android.view.View;

import app.common.RechargeStatus;
import com.fennotro.recharge.DTHActivity;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public class DTHReportListener implements View.OnClickListener {

    public final DTHActivity dth;
    public final String action;
    public final String rechargeId;

    public DTHReportListener(DTHActivity dth, String action, String rechargeId) {
        this.dth = dth;
        this.action = action;
        this.rechargeId = rechargeId;
    }

    @Override
    public void onClick(View view) {
        Intent reportIntent;
        // REFUND or SUCCESS goes to TransactionHistory and any other status goes to
        // TransactionReport. action must not be null, or the equals call throws.
        if (action.equals(RechargeStatus.REFUND.toString()) || action.equals(RechargeStatus.SUCCESS.toString())) {
            reportIntent = new Intent(dth, TransactionHistory.class);
        } else {
            reportIntent = new Intent(dth, TransactionReport.class);
        }
        // Both screens receive the id under the "recharge_id" extra.
        reportIntent.putExtra("recharge_id", rechargeId);
        dth.startActivity(reportIntent);
    }
}
