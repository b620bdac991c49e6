// Stand-in for Play Core in-app update (com.google.android.play:core 1.x)
// com.google.android.play.core.install.InstallState, which is not served here. The progress of an
// update download (status codes in InstallStatus).
package com.google.android.play.core.install;

public abstract class InstallState {

    public abstract int installStatus();

    public abstract long bytesDownloaded();

    public abstract long totalBytesToDownload();
}
