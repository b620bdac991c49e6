package app.recharge.ui;

import android.view.View;

import b.b.c.h_2;
import com.fennotro.recharge.DTHActivity;

/**
 * Closes the dialog and then finishes the DTH activity.
 */
public class DTHDismissListener implements View.OnClickListener {

    public final DTHActivity dth;
    public final h_2 dialog;

    public DTHDismissListener(DTHActivity dth, h_2 dialog) {
        this.dth = dth;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        dth.finish();
    }
}
