package app.recharge.ui;

import android.view.View;

import com.fennotro.recharge.Landline;

import b.b.c.h_2;

/**
 * Cancel button of the Landline dialog: dismisses it, then finishes the screen.
 */
public class LandlineDialogCancelListener implements View.OnClickListener {
	public final Landline landline;
	public final h_2 dialog;

	public LandlineDialogCancelListener(Landline landline, h_2 dialog) {
		this.landline = landline;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		landline.finish();
	}
}
