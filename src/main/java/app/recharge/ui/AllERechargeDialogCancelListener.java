package app.recharge.ui;

import android.view.View;

import com.fennotro.recharge.ElectricityAllERecharge;

import b.b.c.h_2;

/**
 * Cancel button of the ElectricityAllERecharge dialog: dismisses the dialog, then finishes the
 * activity.
 */
public class AllERechargeDialogCancelListener implements View.OnClickListener {
	public final ElectricityAllERecharge allERecharge;
	public final h_2 dialog;

	public AllERechargeDialogCancelListener(ElectricityAllERecharge allERecharge, h_2 dialog) {
		this.allERecharge = allERecharge;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		allERecharge.finish();
	}
}
