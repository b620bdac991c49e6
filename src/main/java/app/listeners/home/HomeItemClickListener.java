package app.listeners.home;

import com.fennotro.ui.HomeFragment;

/**
 * Only closes the dialog. The fragment and index are not used.
 */
public class HomeItemClickListener implements d.r.a.c_2.a_2 {
    public HomeItemClickListener(HomeFragment fragment) {

    }

    @Override
    public void a(d.r.a.f.a_2 dialog, int index) {
        ((d.r.a.c_2) dialog).a();
    }
}
