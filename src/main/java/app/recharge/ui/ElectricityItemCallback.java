/*
 * Dialog button callback that only dismisses its dialog; the electricity activity argument is not
 * stored.
 */
package app.recharge.ui;

import com.fennotro.recharge.Electricity;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;

public class ElectricityItemCallback implements AbstractDialog.OnClickListener {
	public ElectricityItemCallback(Electricity electricity) {
	}

	@Override
	public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialog, int i) {
		((AbstractDialog) dialog).dismiss();
	}
}
