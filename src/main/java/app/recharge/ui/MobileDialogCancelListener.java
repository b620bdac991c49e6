/*
 * On click, dismisses the given dialog and then finishes the mobile activity, so cancelling also
 * closes the screen.
 */
package app.recharge.ui;

import android.view.View;

import com.fennotro.recharge.MobileActivity;

import androidx.appcompat.app.AlertDialog;

public class MobileDialogCancelListener implements View.OnClickListener {
	public final MobileActivity activity;
	public final AlertDialog dialog;

	public MobileDialogCancelListener(MobileActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.finish();
	}
}
