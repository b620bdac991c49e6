/*
 * Dismisses the MaterialDialog on click; neither the electricity screen nor the clicked position
 * plays any part.
 */
package app.recharge.ui;

import com.fennotro.recharge.Electricity;

public class ElectricityDialogCallback implements dev.shreyaspatil.MaterialDialog.AbstractDialog.OnClickListener {

    public ElectricityDialogCallback(Electricity electricity) {
        // The activity is not used.
    }

    /**
     * Casts the library's DialogInterface to AbstractDialog in order to call dismiss().
     */
    @Override
    public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialog, int position) {
        ((dev.shreyaspatil.MaterialDialog.AbstractDialog) dialog).dismiss();
    }
}
