package app.ui.listeners;

import com.fennotro.EnterPIN;

import app.common.AppUtils;

/**
 * Closes the dialog, then logs the user out.
 */
public class PinConfirmListener implements d.r.a.c_2.a_2 {
    public final EnterPIN activity;

    public PinConfirmListener(EnterPIN activity) {
        this.activity = activity;
    }

    @Override
    public void a(d.r.a.f.a_2 dialog, int which) {
        ((d.r.a.c_2) dialog).a();
        // The logout runs after the dismiss call.
        AppUtils.logout(activity);
    }
}
