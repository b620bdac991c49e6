package app.ui.listeners;

import android.content.IntentSender;

import com.fennotro.HomeActivity;

/**
 * Starts an update only when the info's a field equals 2 and the type check returns non-null.
 */
public class AppUpdateSuccessListener implements d.k.a.e.a.h.c_2 {
    public final HomeActivity activity;

    public AppUpdateSuccessListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void d(Object obj) {
        d.k.a.e.a.a.a_2 info = (d.k.a.e.a.a.a_2) obj;
        if (info.a == 2 && info.a(d.k.a.e.a.a.c_2.c(1)) != null) {
            try {
                // If sending the intent fails, the error is only logged and no update starts.
                activity.appUpdateManager.d(info, 1, activity, 1);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }
}
