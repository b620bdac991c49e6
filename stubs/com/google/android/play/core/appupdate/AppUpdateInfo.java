// Stand-in for Play Core in-app update (com.google.android.play:core 1.x)
// com.google.android.play.core.appupdate.AppUpdateInfo, which is not served here. What the store says
// about an update to this app: whether one is available, how far its install is, and which kinds
// of update flow it allows.
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateInfo {

    private final int updateAvailability;
    private final int installStatus;

    AppUpdateInfo(int updateAvailability, int installStatus) {
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public int installStatus() {
        return installStatus;
    }

    /**
     * An update flow of any kind is allowed only for an available update.
     */
    public boolean isUpdateTypeAllowed(AppUpdateOptions appUpdateOptions) {
        // The options are not read here, whereas Play Core answers for each update type.
        return updateAvailability == UpdateAvailability.UPDATE_AVAILABLE;
    }
}
