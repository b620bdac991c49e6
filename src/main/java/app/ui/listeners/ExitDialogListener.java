package app.ui.listeners;

import com.fennotro.HomeActivity;

/**
 * Closes the dialog. The activity finishes only when pendingUpdateCheck is set.
 */
public class ExitDialogListener implements d.r.a.c_2.a_2 {
    public final HomeActivity activity;

    public ExitDialogListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(d.r.a.f.a_2 dialog, int which) {
        ((d.r.a.c_2) dialog).a();

        if (activity.pendingUpdateCheck) {
            activity.finish();
        }
    }
}
