/*
 * MaterialDialog callback that closes the dialog, sends a request to ApiUrls.LOGOUT_URL with an
 * empty parameter map and the fragment passed to ApiRequest, then calls AppUtils.logout with the
 * fragment's context.
 */
package app.listeners.home;

import com.fennotro.ui.ProfileFragment;

import app.common.AppUtils;
import app.common.ApiRequest;
import app.common.ApiUrls;

import java.util.HashMap;

public class ProfileActionListener implements dev.shreyaspatil.MaterialDialog.AbstractDialog.OnClickListener {
    public final ProfileFragment fragment;

    public ProfileActionListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialog, int index) {
        ((dev.shreyaspatil.MaterialDialog.AbstractDialog) dialog).dismiss();

        HashMap<String, String> params = new HashMap<>();
        new ApiRequest(fragment.requireContext(), fragment.requireActivity(), ApiUrls.LOGOUT_URL, params, fragment, true).send();

        // Runs as soon as send() returns, without waiting on any response handled through the
        // fragment.
        AppUtils.logout(fragment.requireContext());
    }
}
