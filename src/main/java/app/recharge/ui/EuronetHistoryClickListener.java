/*
 * Opens a transaction screen for one recharge on click. Pending or successful statuses go to the
 * transaction history activity, and any other status goes to the transaction report activity,
 * carrying the id as the "recharge_id" extra.
 */
package app.recharge.ui;

import android.content.Intent;
import android.view.View;

import com.fennotro.recharge.ElectricityEuronet;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

import app.common.RechargeStatus;

public class EuronetHistoryClickListener implements View.OnClickListener {
	public final ElectricityEuronet euronet;
	public final String rechargeType;
	public final String rechargeId;

	public EuronetHistoryClickListener(ElectricityEuronet euronet, String rechargeType, String rechargeId) {
		this.euronet = euronet;
		this.rechargeType = rechargeType;
		this.rechargeId = rechargeId;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// The status text must equal the enum's toString exactly; null throws here.
		if (rechargeType.equals(RechargeStatus.PENDING.toString()) || rechargeType.equals(RechargeStatus.SUCCESS.toString())) {
			intent = new Intent(euronet, TransactionHistory.class);
		} else {
			intent = new Intent(euronet, TransactionReport.class);
		}
		intent.putExtra("recharge_id", rechargeId);
		euronet.startActivity(intent);
	}
}
