package app.recharge.ui;

import android.view.View;

import b.b.c.h_2;
import com.fennotro.recharge.Insurance;

/**
 * Closes the dialog and then finishes the insurance activity.
 */
public class InsuranceDismissListener implements View.OnClickListener {

    public final Insurance insurance;
    public final h_2 dialog;

    public InsuranceDismissListener(Insurance insurance, h_2 dialog) {
        this.insurance = insurance;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        insurance.finish();
    }
}
