/*
 * Closes the given confirmation dialog and then finishes the electricity activity, so one click
 * leaves the screen. The dialog is dismissed first, so it is not left attached to an activity that
 * is finishing.
 */
package app.recharge.ui;

import android.view.View;

import com.fennotro.recharge.ElectricityEuronet;

import androidx.appcompat.app.AlertDialog;

public class DialogDismissFinishListener implements View.OnClickListener {
    public final ElectricityEuronet euronetActivity;
    public final AlertDialog confirmDialog;

    @Override
    public void onClick(View v) {
        AlertDialog h = this.confirmDialog;
        h.dismiss();
        this.euronetActivity.finish();
    }

    public DialogDismissFinishListener(ElectricityEuronet activity, AlertDialog dialog) {
        this.euronetActivity = activity;
        this.confirmDialog = dialog;
    }
}
