package app.recharge.ui;

import android.view.View;

import b.b.c.h_2;
import com.fennotro.recharge.Fastag;

/**
 * Closes the dialog and then finishes the activity it belongs to.
 */
public class FastagDismissListener implements View.OnClickListener {

    public final Fastag fastag;
    public final h_2 dialog;

    public FastagDismissListener(Fastag fastag, h_2 dialog) {
        this.fastag = fastag;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        fastag.finish();
    }
}
