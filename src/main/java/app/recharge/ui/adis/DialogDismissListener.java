/*
 * Dialog button listener that only dismisses the dialog it belongs to. The activity given to the
 * constructor is not stored.
 */
package app.recharge.ui.adis;

import android.content.DialogInterface;

import com.fennotro.recharge.adisrecharge.AdisDTHActivity;

public class DialogDismissListener implements DialogInterface.OnClickListener {
    public DialogDismissListener(AdisDTHActivity activity) {
    }

    @Override
    public void onClick(DialogInterface d, int i) {
        d.dismiss();
    }
}
