package com.skydoves.needs;

import b.r.g_2;
import b.r.j_2;
import b.r.r;

/**
 * Lifecycle observer with an ON_DESTROY callback.
 */
public final class Needs implements j_2 {

  /**
   * Runs when the observed lifecycle reaches ON_DESTROY. The body does nothing.
   */
  @r(g_2.a_2.ON_DESTROY)
  public final void onDestroy() { }
}
