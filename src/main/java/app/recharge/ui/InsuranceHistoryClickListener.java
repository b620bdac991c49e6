/*
 * Opens a transaction screen for one insurance payment on click. Pending or successful statuses
 * open transaction history, and all other statuses open the transaction report, each with the id
 * as "recharge_id".
 */
package app.recharge.ui;

import android.content.Intent;
import android.view.View;

import com.fennotro.recharge.Insurance;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

import app.common.RechargeStatus;

public class InsuranceHistoryClickListener implements View.OnClickListener {
	public final Insurance insurance;
	public final String rechargeType;
	public final String rechargeId;

	public InsuranceHistoryClickListener(Insurance insurance, String rechargeType, String rechargeId) {
		this.insurance = insurance;
		this.rechargeType = rechargeType;
		this.rechargeId = rechargeId;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// The status must match the enum's toString text; a null rechargeType throws.
		if (rechargeType.equals(RechargeStatus.PENDING.toString()) || rechargeType.equals(RechargeStatus.SUCCESS.toString())) {
			intent = new Intent(insurance, TransactionHistory.class);
		} else {
			intent = new Intent(insurance, TransactionReport.class);
		}
		intent.putExtra("recharge_id", rechargeId);
		insurance.startActivity(intent);
	}
}
