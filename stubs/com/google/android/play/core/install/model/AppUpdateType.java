// Stand-in for Play Core in-app update (com.google.android.play:core 1.x)
// com.google.android.play.core.install.model.AppUpdateType, which is not served here.
package com.google.android.play.core.install.model;

public final class AppUpdateType {

    public static final int FLEXIBLE = 0;
    public static final int IMMEDIATE = 1;

    private AppUpdateType() {
    }
}
