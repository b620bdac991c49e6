// Stand-in for Play Core in-app update (com.google.android.play:core 1.x)
// com.google.android.play.core.install.InstallStateUpdatedListener, which is not served here. Hears the
// progress of an update download; with no update here it hears nothing.
package com.google.android.play.core.install;

import com.google.android.play.core.listener.StateUpdatedListener;

public interface InstallStateUpdatedListener extends StateUpdatedListener<InstallState> {
}
