/*
 * Opens a transaction screen for one electricity recharge on click. Pending or successful statuses
 * open the transaction history activity, and any other status opens the transaction report
 * activity, with the id passed as "recharge_id".
 */
package app.recharge.ui;

import android.content.Intent;
import android.view.View;

import com.fennotro.recharge.Electricity;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

import app.common.RechargeStatus;

public class ElectricityHistoryClickListener implements View.OnClickListener {
	public final Electricity electricity;
	public final String rechargeType;
	public final String rechargeId;

	public ElectricityHistoryClickListener(Electricity electricity, String rechargeType, String rechargeId) {
		this.electricity = electricity;
		this.rechargeType = rechargeType;
		this.rechargeId = rechargeId;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// The comparison is against the enum's toString text, and a null rechargeType throws.
		if (rechargeType.equals(RechargeStatus.PENDING.toString()) || rechargeType.equals(RechargeStatus.SUCCESS.toString())) {
			intent = new Intent(electricity, TransactionHistory.class);
		} else {
			intent = new Intent(electricity, TransactionReport.class);
		}
		intent.putExtra("recharge_id", rechargeId);
		electricity.startActivity(intent);
	}
}
