/*
 * Click handler that asks the home activity's Play Core update manager to finish an update.
 */
package app.ui.listeners;

import android.view.View;

import com.fennotro.HomeActivity;

public class HomeMenuClickListener implements View.OnClickListener {
    public final HomeActivity activity;

    public HomeMenuClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // call the activity's app-update logic
        activity.appUpdateManager.completeUpdate();
    }
}
