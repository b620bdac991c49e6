/*
 * Opens a transaction screen for one mobile recharge on click. Pending or successful statuses go
 * to transaction history, and all other statuses go to the transaction report, carrying the id as
 * "recharge_id".
 */
package app.recharge.ui;

import android.content.Intent;
import android.view.View;

import com.fennotro.recharge.MobileActivity;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

import app.common.RechargeStatus;

public class MobileHistoryClickListener implements View.OnClickListener {
	public final MobileActivity mobileActivity;
	public final String rechargeType;
	public final String rechargeId;

	public MobileHistoryClickListener(MobileActivity mobileActivity, String rechargeType, String rechargeId) {
		this.mobileActivity = mobileActivity;
		this.rechargeType = rechargeType;
		this.rechargeId = rechargeId;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// The status string is compared with the enum's toString text, so a null rechargeType
		// throws here.
		if (rechargeType.equals(RechargeStatus.PENDING.toString()) || rechargeType.equals(RechargeStatus.SUCCESS.toString())) {
			intent = new Intent(mobileActivity, TransactionHistory.class);
		} else {
			intent = new Intent(mobileActivity, TransactionReport.class);
		}
		intent.putExtra("recharge_id", rechargeId);
		mobileActivity.startActivity(intent);
	}
}
