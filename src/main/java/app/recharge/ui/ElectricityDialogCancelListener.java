/*
 * On click, dismisses the given dialog and then finishes the electricity activity, so cancelling
 * also closes the screen.
 */
package app.recharge.ui;

import android.view.View;

import com.fennotro.recharge.Electricity;

import androidx.appcompat.app.AlertDialog;

public class ElectricityDialogCancelListener implements View.OnClickListener {
	public final Electricity electricity;
	public final AlertDialog dialog;

	public ElectricityDialogCancelListener(Electricity electricity, AlertDialog dialog) {
		this.electricity = electricity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		electricity.finish();
	}
}
