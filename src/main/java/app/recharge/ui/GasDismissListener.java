/*
 * On click, dismisses the dialog and finishes the gas activity.
 */
package app.recharge.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import com.fennotro.recharge.Gas;

public class GasDismissListener implements View.OnClickListener {

    public final Gas gas;
    public final AlertDialog dialog;

    public GasDismissListener(Gas gas, AlertDialog dialog) {
        this.gas = gas;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Dismissal comes before finish so that no dialog is left over a finished activity.
        dialog.dismiss();
        gas.finish();
    }
}
