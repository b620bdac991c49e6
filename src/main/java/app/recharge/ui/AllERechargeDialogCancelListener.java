/*
 * Dismisses the given dialog and then finishes the owning recharge activity when the bound view is
 * clicked, so cancelling the dialog also closes that screen.
 */
package app.recharge.ui;

import android.view.View;

import com.fennotro.recharge.ElectricityAllERecharge;

import androidx.appcompat.app.AlertDialog;

public class AllERechargeDialogCancelListener implements View.OnClickListener {
	public final ElectricityAllERecharge allERecharge;
	public final AlertDialog dialog;

	public AllERechargeDialogCancelListener(ElectricityAllERecharge allERecharge, AlertDialog dialog) {
		this.allERecharge = allERecharge;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		allERecharge.finish();
	}
}
