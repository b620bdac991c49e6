/*
 * Click handler that closes the AlertDialog it was built with, then starts the AddMoneyICICI
 * activity from the stored HomeFragment1.
 */
package app.listeners.home;

import android.content.Intent;
import android.view.View;

import com.fennotro.ui.HomeFragment1;
import com.fennotro.wallet.AddMoneyICICI;

import androidx.appcompat.app.AlertDialog;

public class AddMoneyIciciFragmentListener implements View.OnClickListener {
    public final HomeFragment1 fragment;
    public final AlertDialog dialog;

    public AddMoneyIciciFragmentListener(HomeFragment1 fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();

        // requireContext throws IllegalStateException if the fragment is no longer attached, so a
        // click after detach fails here.
        Intent intent = new Intent(fragment.requireContext(), AddMoneyICICI.class);
        fragment.startActivity(intent);
    }
}
