/*
 * Failure callback for the update lookup that only prints the stack trace; the activity argument
 * is not kept.
 */
package app.ui.listeners;

import com.fennotro.HomeActivity;

public class AppUpdateFailureListener implements com.google.android.play.core.tasks.OnFailureListener {
    public AppUpdateFailureListener(HomeActivity activity) {
    }

    @Override
    public void onFailure(Exception e) {
        e.printStackTrace();
    }
}
