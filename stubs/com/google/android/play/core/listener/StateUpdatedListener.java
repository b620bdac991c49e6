// Stand-in for Play Core in-app update (com.google.android.play:core 1.x)
// com.google.android.play.core.listener.StateUpdatedListener, which is not served here.
package com.google.android.play.core.listener;

public interface StateUpdatedListener<StateT> {

    void onStateUpdate(StateT state);
}
