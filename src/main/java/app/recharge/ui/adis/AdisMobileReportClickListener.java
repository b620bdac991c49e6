/*
 * Opens a details screen for one mobile recharge. A type of SUCCESS or PENDING goes to
 * TransactionHistory; any other type goes to TransactionReport. Both get the recharge id under
 * "recharge_id". The type and id are fixed when the listener is built.
 */
package app.recharge.ui.adis;

import android.content.Intent;
import android.view.View;

import com.fennotro.recharge.adisrecharge.AdisMobileActivity;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

import app.common.RechargeStatus;

public class AdisMobileReportClickListener implements View.OnClickListener {
    public final AdisMobileActivity activity;
    public final String rechargeType;
    public final String rechargeId;

    @Override
    public void onClick(View v) {
        Intent intent;
        // Compares against the enum's toString(), so the type string must match it exactly. A null
        // type throws here.
        if (this.rechargeType.equals(RechargeStatus.SUCCESS.toString()) || this.rechargeType.equals(RechargeStatus.PENDING.toString())) {
            intent = new Intent(activity, TransactionHistory.class);
        } else {
            intent = new Intent(activity, TransactionReport.class);
        }

        intent.putExtra("recharge_id", this.rechargeId);
        activity.startActivity(intent);
    }

    public AdisMobileReportClickListener(AdisMobileActivity activity, String type, String id) {
        this.activity = activity;
        this.rechargeType = type;
        this.rechargeId = id;
    }
}
