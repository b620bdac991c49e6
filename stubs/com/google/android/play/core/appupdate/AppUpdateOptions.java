// Stand-in for Play Core in-app update (com.google.android.play:core 1.x)
// com.google.android.play.core.appupdate.AppUpdateOptions, which is not served here. The kind of update
// (AppUpdateType) a flow is asked for.
package com.google.android.play.core.appupdate;

public final class AppUpdateOptions {

    private final int appUpdateType;

    private AppUpdateOptions(int appUpdateType) {
        this.appUpdateType = appUpdateType;
    }

    public static AppUpdateOptions defaultOptions(int appUpdateType) {
        return new AppUpdateOptions(appUpdateType);
    }

    public int appUpdateType() {
        return appUpdateType;
    }
}
