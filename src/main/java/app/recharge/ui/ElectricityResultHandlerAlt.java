package app.recharge.ui;

import com.fennotro.recharge.ElectricityEuronet;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;

/**
 * Same behaviour as ElectricityResultHandler: casts the item to AbstractDialog and calls dismiss(); the activity is
 * not kept.
 */
public class ElectricityResultHandlerAlt implements AbstractDialog.OnClickListener {
    public ElectricityResultHandlerAlt(ElectricityEuronet activity) {
    }

    @Override
    public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface i, int o) {
        AbstractDialog h = (AbstractDialog) i;
        h.dismiss();
    }
}
