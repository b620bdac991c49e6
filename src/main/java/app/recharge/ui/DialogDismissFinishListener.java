package app.recharge.ui;

import android.view.View;

import com.fennotro.recharge.ElectricityEuronet;

import b.b.c.h_2;

public class DialogDismissFinishListener implements View.OnClickListener {
    public final ElectricityEuronet euronetActivity;
    public final h_2 confirmDialog;

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before finish() so it is not left attached to an activity that
        // is closing.
        h_2 h = this.confirmDialog;
        h.dismiss();
        this.euronetActivity.finish();
    }

    public DialogDismissFinishListener(ElectricityEuronet activity, h_2 dialog) {
        this.euronetActivity = activity;
        this.confirmDialog = dialog;
    }
}
