/*
 * On click, closes the dialog and then finishes the Fastag activity.
 */
package app.recharge.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import com.fennotro.recharge.Fastag;

public class FastagDismissListener implements View.OnClickListener {

    public final Fastag fastag;
    public final AlertDialog dialog;

    public FastagDismissListener(Fastag fastag, AlertDialog dialog) {
        this.fastag = fastag;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Dismissing first keeps the dialog from being left attached to a finished activity.
        dialog.dismiss();
        fastag.finish();
    }
}
