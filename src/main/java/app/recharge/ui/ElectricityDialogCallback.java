package app.recharge.ui;

import com.fennotro.recharge.Electricity;

/**
 * Only closes the dialog.
 */
public class ElectricityDialogCallback implements d.r.a.c_2.a_2 {

    public ElectricityDialogCallback(Electricity electricity) {
        // The activity is not used.
    }

    @Override
    public void a(d.r.a.f.a_2 dialog, int position) {
        ((d.r.a.c_2) dialog).a();
    }
}
