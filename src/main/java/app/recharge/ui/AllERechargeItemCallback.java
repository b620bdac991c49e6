/*
 * Dialog button callback that only dismisses the dialog it is attached to; the activity passed to
 * the constructor is not kept.
 */
package app.recharge.ui;

import com.fennotro.recharge.ElectricityAllERecharge;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;

public class AllERechargeItemCallback implements AbstractDialog.OnClickListener {
	public AllERechargeItemCallback(ElectricityAllERecharge allERecharge) {
	}

	@Override
	public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialog, int i) {
		((AbstractDialog) dialog).dismiss();
	}
}
