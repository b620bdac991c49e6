/*
 * Binds an empty method to ON_DESTROY, so an owner observing this object runs nothing on destroy.
 */
package com.skydoves.needs;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * Lifecycle observer with an ON_DESTROY callback.
 */
public final class Needs implements LifecycleObserver {

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  public final void onDestroy() { }
}
