package app.recharge.ui.adis;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.recharge.adisrecharge.AdisDTHPlansActivity;

/**
 * Only reselection, c(), moves the pager to tab index d; the other two callbacks are left empty.
 */
public class AdisDthPlansTabListener implements TabLayout.d_2 {
    public final AdisDTHPlansActivity activity;

    public AdisDthPlansTabListener(AdisDTHPlansActivity activity) {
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
