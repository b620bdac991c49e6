package app.recharge.ui;

import android.view.View;

import com.fennotro.recharge.Electricity;

import b.b.c.h_2;

/**
 * Cancel button of the Electricity dialog: closes the dialog, then leaves the screen.
 */
public class ElectricityDialogCancelListener implements View.OnClickListener {
	public final Electricity electricity;
	public final h_2 dialog;

	public ElectricityDialogCancelListener(Electricity electricity, h_2 dialog) {
		this.electricity = electricity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Dismissed before finish so the dialog is not left attached to a finishing activity.
		dialog.dismiss();
		electricity.finish();
	}
}
