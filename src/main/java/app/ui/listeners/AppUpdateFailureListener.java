package app.ui.listeners;

import com.fennotro.HomeActivity;

/**
 * Update-check failures are only logged.
 */
public class AppUpdateFailureListener implements d.k.a.e.a.h.b_2 {
    public AppUpdateFailureListener(HomeActivity activity) {
    }

    @Override
    public void a(Exception e) {
        e.printStackTrace();
    }
}
