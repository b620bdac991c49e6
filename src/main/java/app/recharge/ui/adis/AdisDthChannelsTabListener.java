package app.recharge.ui.adis;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.recharge.adisrecharge.AdisDTHChannelsActivity;

/**
 * Only reselection, c(), moves the pager, to the tab's index d; the other two callbacks do
 * nothing.
 */
public class AdisDthChannelsTabListener implements TabLayout.d_2 {
    public final AdisDTHChannelsActivity activity;

    public AdisDthChannelsTabListener(AdisDTHChannelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(TabLayout.g_2 tabview) {
    }

    @Override
    public void b(TabLayout.g_2 tabview) {
    }

    @Override
    public void c(TabLayout.g_2 tabview) {
        TabLayout.g_2 view = tabview;
        activity.viewPager.setCurrentItem(view.d);
    }
}
