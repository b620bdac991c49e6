package app.recharge.ui;

import com.fennotro.recharge.ElectricityEuronet;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;

/**
 * Ignores the activity it is given; each callback just casts the item to AbstractDialog and calls a() on it.
 */
public class ElectricityResultHandler implements AbstractDialog.OnClickListener {
    public ElectricityResultHandler(ElectricityEuronet activity) {
    }

    @Override
    public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface i, int o) {
        AbstractDialog h = (AbstractDialog) i;
        h.dismiss();
    }
}
