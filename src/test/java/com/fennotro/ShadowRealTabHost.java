package com.fennotro;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * TabHost as on a device, for the start and the tests (robolectric.properties names it, with
 * ShadowRealTabSpec). Robolectric's own ShadowTabHost records the tabs that addTab is given without
 * making their indicator views, so TabWidget.getChildTabViewAt answers null for each; here addTab is
 * TabHost's own, and so are all the other methods, which this shadow leaves alone.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
    @RealObject
    private TabHost realTabHost;

    @Implementation
    protected void addTab(TabHost.TabSpec tabSpec) {
        // @Direct runs TabHost's own addTab, which makes the indicator views. Calling
        // realTabHost.addTab would come back into this shadow.
        reflector(TabHostReflector.class, realTabHost).addTab(tabSpec);
    }

    @ForType(TabHost.class)
    interface TabHostReflector {
        @Direct
        void addTab(TabHost.TabSpec tabSpec);
    }
}
