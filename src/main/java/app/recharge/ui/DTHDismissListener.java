/*
 * On click, closes the given dialog and then finishes the DTH activity, leaving the screen.
 */
package app.recharge.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import com.fennotro.recharge.DTHActivity;

public class DTHDismissListener implements View.OnClickListener {

    public final DTHActivity dth;
    public final AlertDialog dialog;

    public DTHDismissListener(DTHActivity dth, AlertDialog dialog) {
        this.dth = dth;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Dismissing before finish keeps the dialog from outliving its activity window.
        dialog.dismiss();
        dth.finish();
    }
}
