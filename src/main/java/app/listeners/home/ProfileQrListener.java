package app.listeners.home;

import android.content.Intent;

import com.fennotro.profile.ProfileNew;
import com.fennotro.ui.HomeFragment;

/**
 * Closes the dialog, then opens the profile screen in QR view mode.
 */
public class ProfileQrListener implements d.r.a.c_2.a_2 {
    public final HomeFragment fragment;

    public ProfileQrListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(d.r.a.f.a_2 dialog, int index) {
        ((d.r.a.c_2) dialog).a();
        Intent intent = new Intent(fragment.requireContext(), ProfileNew.class);
        // This flag asks ProfileNew for its QR view rather than the plain profile.
        intent.putExtra("is_qr_view", true);
        fragment.startActivity(intent);
    }
}
