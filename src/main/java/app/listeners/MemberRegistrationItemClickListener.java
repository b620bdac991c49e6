/*
 * Handles a tap in the package suggestion list of the registration screen. It fills the package id
 * and name fields from the chosen MemberRegistration.PackageOption, then closes the dialog.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fennotro.other_services.MemberRegistration;

public class MemberRegistrationItemClickListener implements AdapterView.OnItemClickListener {

    private final MemberRegistration registration;
    private final ListView suggestionList;
    /**
     * This is the framework android.app.AlertDialog, unlike the androidx dialog used by the
     * edit-member listener.
     */
    private final AlertDialog dialog;

    public MemberRegistrationItemClickListener(MemberRegistration registration, ListView suggestionList, AlertDialog dialog) {
        this.registration = registration;
        this.suggestionList = suggestionList;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast requires the suggestion list's adapter to hold PackageOption items.
        MemberRegistration.PackageOption packageOption = (MemberRegistration.PackageOption) suggestionList.getItemAtPosition(position);
        registration.packageIdView.setText(packageOption.packageId);
        registration.packageInput.setText(packageOption.packageName);
        // Closing the dialog last keeps it open if setting either field throws.
        dialog.dismiss();
    }
}
