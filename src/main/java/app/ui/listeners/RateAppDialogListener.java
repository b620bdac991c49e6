package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;

import com.fennotro.HomeActivity;

/**
 * Closes the dialog and opens the store page for this app.
 */
public class RateAppDialogListener implements d.r.a.c_2.a_2 {
    public final HomeActivity activity;

    public RateAppDialogListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(d.r.a.f.a_2 dialog, int which) {
        ((d.r.a.c_2) dialog).a();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.fennotro.patil_recharge")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
