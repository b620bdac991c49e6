/*
 * Opens a transaction screen for one landline recharge on click. Pending or successful statuses
 * open transaction history, and the rest open the transaction report, with the id as
 * "recharge_id".
 */
package app.recharge.ui;

import android.content.Intent;
import android.view.View;

import com.fennotro.recharge.Landline;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

import app.common.RechargeStatus;

public class LandlineHistoryClickListener implements View.OnClickListener {
	public final Landline landline;
	public final String rechargeType;
	public final String rechargeId;

	public LandlineHistoryClickListener(Landline landline, String rechargeType, String rechargeId) {
		this.landline = landline;
		this.rechargeType = rechargeType;
		this.rechargeId = rechargeId;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// The status text must equal the enum's toString; null throws.
		if (rechargeType.equals(RechargeStatus.PENDING.toString()) || rechargeType.equals(RechargeStatus.SUCCESS.toString())) {
			intent = new Intent(landline, TransactionHistory.class);
		} else {
			intent = new Intent(landline, TransactionReport.class);
		}
		intent.putExtra("recharge_id", rechargeId);
		landline.startActivity(intent);
	}
}
