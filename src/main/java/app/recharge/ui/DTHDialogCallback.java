package app.recharge.ui;

import com.fennotro.recharge.DTHActivity;

/**
 * Only closes the dialog.
 */
public class DTHDialogCallback implements d.r.a.c_2.a_2 {

    public DTHDialogCallback(DTHActivity dthActivity) {
        // The activity is not used.
    }

    @Override
    public void a(d.r.a.f.a_2 dialog, int which) {
        ((d.r.a.c_2) dialog).a();
    }
}
