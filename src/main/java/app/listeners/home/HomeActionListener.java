package app.listeners.home;

import com.fennotro.ui.HomeFragment;

/**
 * Only closes the dialog, whatever index was clicked.
 */
public class HomeActionListener implements d.r.a.c_2.a_2 {
    public HomeActionListener(HomeFragment fragment) {
    }

    @Override
    public void a(d.r.a.f.a_2 dialog, int index) {
        ((d.r.a.c_2) dialog).a();
    }
}
