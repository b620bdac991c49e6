/*
 * On click, dismisses the given dialog and then finishes the landline activity, so cancelling also
 * closes the screen.
 */
package app.recharge.ui;

import android.view.View;

import com.fennotro.recharge.Landline;

import androidx.appcompat.app.AlertDialog;

public class LandlineDialogCancelListener implements View.OnClickListener {
	public final Landline landline;
	public final AlertDialog dialog;

	public LandlineDialogCancelListener(Landline landline, AlertDialog dialog) {
		this.landline = landline;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		landline.finish();
	}
}
