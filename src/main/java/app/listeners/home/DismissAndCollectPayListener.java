/*
 * Handles a tap inside a home-fragment dialog: it dismisses the dialog and then opens the
 * CollectPayRequest screen.
 */
package app.listeners.home;

import android.content.Intent;
import android.view.View;

import com.fennotro.ui.HomeFragment1;
import com.fennotro.wallet.CollectPayRequest;

import androidx.appcompat.app.AlertDialog;

public class DismissAndCollectPayListener implements View.OnClickListener {

    public final HomeFragment1 fragment;
    public final AlertDialog dialog;

    public DismissAndCollectPayListener(HomeFragment1 fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Closing the dialog before starting the activity keeps it from still showing when the
        // fragment is shown again.
        dialog.dismiss();

        Intent intent = new Intent(fragment.requireContext(), CollectPayRequest.class);
        fragment.startActivity(intent);
    }
}
