package app.listeners.home;

import com.fennotro.ui.ProfileFragment;

/**
 * Only closes the dialog. The clicked index is ignored.
 */
public class ProfileItemClickListener implements d.r.a.c_2.a_2 {

    public ProfileItemClickListener(ProfileFragment fragment) {

    }

    @Override
    public void a(d.r.a.f.a_2 dialog, int index) {
        ((d.r.a.c_2) dialog).a();
    }
}
