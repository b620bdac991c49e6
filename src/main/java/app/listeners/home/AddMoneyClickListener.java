/*
 * Handles a tap inside a dialog shown by the home fragment: it closes that dialog, then opens the
 * AddMoney screen from the fragment's context.
 */
package app.listeners.home;

import android.content.Intent;
import android.view.View;

import com.fennotro.ui.HomeFragment1;
import com.fennotro.wallet.AddMoney;

import androidx.appcompat.app.AlertDialog;

public class AddMoneyClickListener implements View.OnClickListener {

    public final HomeFragment1 fragment;
    public final AlertDialog dialog;

    public AddMoneyClickListener(HomeFragment1 fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed before navigating so it is not still showing over the fragment when
        // the user comes back.
        dialog.dismiss();

        // requireContext throws IllegalStateException if the fragment is detached, so this tap
        // must arrive while it is attached.
        Intent intent = new Intent(fragment.requireContext(), AddMoney.class);
        fragment.startActivity(intent);
    }
}
