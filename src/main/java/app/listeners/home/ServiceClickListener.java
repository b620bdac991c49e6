/*
 * Routes a tap on a service tile of the home fragment's service grid to the screen for that
 * service, chosen by comparing the tile's label with localized string resources. Seven labels open
 * a screen, five show an info toast, and any other label does nothing. The adapter supplies the
 * fragment used for resources, context and navigation.
 */
package app.listeners.home;

import android.content.Intent;
import android.view.View;

import com.fennotro.patil_recharge.R;
import com.fennotro.recharge.DTHActivity;
import com.fennotro.recharge.Electricity;
import com.fennotro.recharge.Gas;
import com.fennotro.recharge.Insurance;
import com.fennotro.recharge.Landline;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.ui.HomeFragment1;

import app.common.AppUtils;
import app.common.CodeLabel;
import app.common.MessageType;

public class ServiceClickListener implements View.OnClickListener {

    public final HomeFragment1.ServiceAdapter owner;
    /**
     * Label and code pair for the tapped tile; only the label is read when choosing the screen.
     */
    public final CodeLabel service;

    public ServiceClickListener(HomeFragment1.ServiceAdapter adapter, CodeLabel service) {
        this.owner = adapter;
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        // getString returns the text for the current locale, so labels must come from the same
        // resources under the same locale or no branch matches.
        if (this.service.label.equals(owner.fragment.getResources().getString(R.string.prepaid))) {
            intent = new Intent(owner.fragment.requireContext(), MobileActivity.class);
            // Both prepaid and postpaid open MobileActivity; only this extra tells them apart, so
            // a label equal to the postpaid string is sent as "Postpaid-Mobile".
            intent.putExtra("ServiceType", "Prepaid-Mobile");
        } else if (this.service.label.equals(owner.fragment.getResources().getString(R.string.postpaid))) {
            intent = new Intent(owner.fragment.requireContext(), MobileActivity.class);
            intent.putExtra("ServiceType", "Postpaid-Mobile");
        } else if (this.service.label.equals(owner.fragment.getResources().getString(R.string.dth))) {
            // DTH, landline, electricity, gas and insurance screens get no extra; example: a label
            // equal to the dth string opens DTHActivity with an empty intent.
            intent = new Intent(owner.fragment.requireContext(), DTHActivity.class);
        } else if (this.service.label.equals(owner.fragment.getResources().getString(R.string.landline))) {
            intent = new Intent(owner.fragment.requireContext(), Landline.class);
        } else if (this.service.label.equals(owner.fragment.getResources().getString(R.string.electricity))) {
            intent = new Intent(owner.fragment.requireContext(), Electricity.class);
        } else if (this.service.label.equals(owner.fragment.getResources().getString(R.string.gas))) {
            intent = new Intent(owner.fragment.requireContext(), Gas.class);
        } else if (this.service.label.equals(owner.fragment.getResources().getString(R.string.insurance))) {
            intent = new Intent(owner.fragment.requireContext(), Insurance.class);
        } else {
            // Services not yet available only show a notice; anything else is ignored
            if (!this.service.label.equals(owner.fragment.getResources().getString(R.string.broadband))
                    && !this.service.label.equals(owner.fragment.getResources().getString(R.string.fastag))
                    && !this.service.label.equals(owner.fragment.getResources().getString(R.string.water))
                    && !this.service.label.equals(owner.fragment.getResources().getString(R.string.loan_repayment))
                    && !this.service.label.equals(owner.fragment.getResources().getString(R.string.micro_atm))) {
                // A label matching none of the known strings returns here, so an unrecognized tile
                // is silently ignored.
                return;
            }
            // Example: a label equal to the water string reaches this toast and no activity
            // starts.
            AppUtils.showToast(owner.fragment.requireContext(), MessageType.INFO, owner.fragment.getResources().getString(R.string.coming_soon));
            return;
        }
        // Reached only from the seven screen branches, so intent is always set here.
        owner.fragment.startActivity(intent);
    }
}
