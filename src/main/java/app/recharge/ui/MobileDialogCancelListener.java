package app.recharge.ui;

import android.view.View;

import com.fennotro.recharge.MobileActivity;

import b.b.c.h_2;

/**
 * Cancel button on the mobile dialog: dismisses the dialog, then finishes the activity.
 */
public class MobileDialogCancelListener implements View.OnClickListener {
	public final MobileActivity activity;
	public final h_2 dialog;

	public MobileDialogCancelListener(MobileActivity activity, h_2 dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.finish();
	}
}
