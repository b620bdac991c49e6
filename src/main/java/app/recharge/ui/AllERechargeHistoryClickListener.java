/*
 * Opens a transaction screen for one recharge when a history row is clicked. Pending and
 * successful recharges go to the transaction history activity, and every other status goes to the
 * transaction report activity, each with the id as the "recharge_id" extra.
 */
package app.recharge.ui;

import android.content.Intent;
import android.view.View;

import com.fennotro.recharge.ElectricityAllERecharge;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

import app.common.RechargeStatus;

public class AllERechargeHistoryClickListener implements View.OnClickListener {
	public final ElectricityAllERecharge allERecharge;
	public final String rechargeType;
	public final String rechargeId;

	public AllERechargeHistoryClickListener(ElectricityAllERecharge allERecharge, String rechargeType, String rechargeId) {
		this.allERecharge = allERecharge;
		this.rechargeType = rechargeType;
		this.rechargeId = rechargeId;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// The status string must match the enum's toString text exactly, and a null rechargeType
		// throws here.
		if (rechargeType.equals(RechargeStatus.PENDING.toString()) || rechargeType.equals(RechargeStatus.SUCCESS.toString())) {
			intent = new Intent(allERecharge, TransactionHistory.class);
		} else {
			intent = new Intent(allERecharge, TransactionReport.class);
		}
		intent.putExtra("recharge_id", rechargeId);
		allERecharge.startActivity(intent);
	}
}
