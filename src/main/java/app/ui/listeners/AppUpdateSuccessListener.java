/*
 * Play Core success callback that takes the update-info result and, when the condition in the
 * class comment holds, starts the update flow through the home activity's update manager.
 */
package app.ui.listeners;

import android.content.IntentSender;

import com.fennotro.HomeActivity;

/**
 * Starts an update only when the update availability equals 2 and the immediate update type is allowed.
 */
public class AppUpdateSuccessListener implements com.google.android.play.core.tasks.OnSuccessListener {
    public final HomeActivity activity;

    public AppUpdateSuccessListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object obj) {
        // The cast assumes the task result is an AppUpdateInfo; any other result type throws
        // ClassCastException.
        com.google.android.play.core.appupdate.AppUpdateInfo info = (com.google.android.play.core.appupdate.AppUpdateInfo) obj;
        if (info.updateAvailability() == 2 && info.isUpdateTypeAllowed(com.google.android.play.core.appupdate.AppUpdateOptions.defaultOptions(1))) {
            try {
                // Update type 1 and request code 1; the result comes back to this activity under
                // that request code.
                activity.appUpdateManager.startUpdateFlowForResult(info, 1, activity, 1);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }
}
