package com.fennotro;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * TabHost.TabSpec as on a device, beside ShadowRealTabHost (robolectric.properties names both):
 * Robolectric's own ShadowTabSpec keeps the indicator and content to itself, which TabHost's own
 * addTab then can't find; this shadow leaves every method of TabSpec its own.
 */
@Implements(TabHost.TabSpec.class)
public class ShadowRealTabSpec {
}
