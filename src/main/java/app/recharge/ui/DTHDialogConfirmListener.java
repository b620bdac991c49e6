package app.recharge.ui;

import com.fennotro.recharge.DTHActivity;

/**
 * Closes the dialog and then opens the customer info screen with Boolean.FALSE.
 */
public class DTHDialogConfirmListener implements d.r.a.c_2.a_2 {

    public final DTHActivity activity;

    public DTHDialogConfirmListener(DTHActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(d.r.a.f.a_2 dialog, int which) {
        ((d.r.a.c_2) dialog).a();
        activity.openCustomerInfo(Boolean.FALSE);
    }
}
