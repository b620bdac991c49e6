/*
 * MaterialDialog callback that closes the dialog, then starts ProfileNew from the stored
 * HomeFragment with the boolean extra is_qr_view set to true.
 */
package app.listeners.home;

import android.content.Intent;

import com.fennotro.profile.ProfileNew;
import com.fennotro.ui.HomeFragment;

public class ProfileQrClickListener implements dev.shreyaspatil.MaterialDialog.AbstractDialog.OnClickListener {
    public final HomeFragment fragment;
    public ProfileQrClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialog, int index) {
        ((dev.shreyaspatil.MaterialDialog.AbstractDialog) dialog).dismiss();
        Intent intent = new Intent(fragment.requireContext(), ProfileNew.class);
        // ProfileNew reads this key; the extra name must match exactly or the flag is not seen.
        intent.putExtra("is_qr_view", true);
        fragment.startActivity(intent);
    }
}
