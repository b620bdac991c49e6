// Stand-in for Play Core in-app update (com.google.android.play:core 1.x)
// com.google.android.play.core.tasks.OnFailureListener, which is not served here.
package com.google.android.play.core.tasks;

public interface OnFailureListener {

    void onFailure(Exception e);
}
