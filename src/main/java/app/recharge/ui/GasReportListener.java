/*
 * On click, opens the matching report screen for a gas recharge and passes along its recharge id.
 */
package app.recharge.ui;

import android.content.Intent;
import android.view.View;

import app.common.RechargeStatus;
import com.fennotro.recharge.Gas;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public class GasReportListener implements View.OnClickListener {

    public final Gas gas;
    public final String action;
    public final String rechargeId;

    public GasReportListener(Gas gas, String action, String rechargeId) {
        this.gas = gas;
        this.action = action;
        this.rechargeId = rechargeId;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Only REFUND and SUCCESS lead to TransactionHistory; all other statuses lead to
        // TransactionReport. A null action throws.
        if (action.equals(RechargeStatus.REFUND.toString()) || action.equals(RechargeStatus.SUCCESS.toString())) {
            intent = new Intent(gas, TransactionHistory.class);
        } else {
            intent = new Intent(gas, TransactionReport.class);
        }
        // Either screen gets the id under the "recharge_id" extra.
        intent.putExtra("recharge_id", rechargeId);
        gas.startActivity(intent);
    }
}
