package app.recharge.ui;

import android.view.View;

import b.b.c.h_2;
import com.fennotro.recharge.Gas;

/**
 * Closes the dialog and then finishes the gas activity.
 */
public class GasDismissListener implements View.OnClickListener {

    public final Gas gas;
    public final h_2 dialog;

    public GasDismissListener(Gas gas, h_2 dialog) {
        this.gas = gas;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        gas.finish();
    }
}
