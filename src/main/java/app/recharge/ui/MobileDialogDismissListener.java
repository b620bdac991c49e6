/*
 * Platform dialog button listener that only dismisses the dialog; the activity argument is not
 * stored.
 */
package app.recharge.ui;

import android.content.DialogInterface;

import com.fennotro.recharge.MobileActivity;

public class MobileDialogDismissListener implements DialogInterface.OnClickListener{
	public MobileDialogDismissListener(MobileActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		dialog.dismiss();
	}
}
