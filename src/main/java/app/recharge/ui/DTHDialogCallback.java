/*
 * Dismisses a MaterialDialog when its button is pressed; nothing else happens on click.
 */
package app.recharge.ui;

import com.fennotro.recharge.DTHActivity;

public class DTHDialogCallback implements dev.shreyaspatil.MaterialDialog.AbstractDialog.OnClickListener {

    public DTHDialogCallback(DTHActivity dthActivity) {
        // The activity is not used.
    }

    /**
     * The library hands over a DialogInterface, which is cast to AbstractDialog so that dismiss()
     * can be called.
     */
    @Override
    public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialog, int which) {
        ((dev.shreyaspatil.MaterialDialog.AbstractDialog) dialog).dismiss();
    }
}
