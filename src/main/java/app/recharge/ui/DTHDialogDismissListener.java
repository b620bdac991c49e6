package app.recharge.ui;

import android.content.DialogInterface;

import com.fennotro.recharge.DTHActivity;

/**
 * Listener implementation to dismiss DTH dialog.
 */
public class DTHDialogDismissListener implements DialogInterface.OnClickListener {
    /**
     * Closes the dialog only, whichever button was pressed.
     */
    public DTHDialogDismissListener(DTHActivity dthActivity) {
        // The activity is not used.
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
