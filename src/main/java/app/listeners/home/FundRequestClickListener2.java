/*
 * Click handler that closes the AlertDialog it was built with, then starts the FundRequest
 * activity from the stored HomeFragment.
 */
package app.listeners.home;

import android.content.Intent;
import android.view.View;

import com.fennotro.ui.HomeFragment;
import com.fennotro.wallet.FundRequest;

import androidx.appcompat.app.AlertDialog;

public class FundRequestClickListener2 implements View.OnClickListener {
    public final HomeFragment fragment;
    public final AlertDialog dialog;

    public FundRequestClickListener2(HomeFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();

        // requireContext throws IllegalStateException if the fragment is no longer attached, so a
        // click after detach fails here.
        Intent intent = new Intent(fragment.requireContext(), FundRequest.class);
        fragment.startActivity(intent);
    }
}
