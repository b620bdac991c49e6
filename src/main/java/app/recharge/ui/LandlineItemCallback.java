/*
 * Dialog button callback that only dismisses its dialog; the activity passed to the constructor is
 * not kept.
 */
package app.recharge.ui;

import com.fennotro.recharge.ElectricityAllERecharge;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;

public class LandlineItemCallback implements AbstractDialog.OnClickListener {
	public LandlineItemCallback(ElectricityAllERecharge allERecharge) {
	}

	@Override
	public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialog, int i) {
		((AbstractDialog) dialog).dismiss();
	}
}
