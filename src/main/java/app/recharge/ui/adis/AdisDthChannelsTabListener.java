/*
 * Keeps the activity's view pager in step with its tab layout. Selecting a tab moves the pager to
 * that tab's index, for example the third tab to page 2. Reselecting or unselecting a tab does
 * nothing. The activity's viewPager must be set before the first selection event arrives.
 */
package app.recharge.ui.adis;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.recharge.adisrecharge.AdisDTHChannelsActivity;

/**
 * Only selection moves the pager, to the tab's position; the other two callbacks do
 * nothing.
 */
public class AdisDthChannelsTabListener implements TabLayout.OnTabSelectedListener {
    public final AdisDTHChannelsActivity activity;

    public AdisDthChannelsTabListener(AdisDTHChannelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tabview) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tabview) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tabview) {
        TabLayout.Tab view = tabview;
        activity.viewPager.setCurrentItem(view.getPosition());
    }
}
