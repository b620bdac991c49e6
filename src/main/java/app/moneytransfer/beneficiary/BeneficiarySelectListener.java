/*
 * Fills the add-beneficiary screen from the Recipient picked in its bank list. The Recipient's
 * code and value go into two text fields, and its extra and type flags show or hide the
 * verification section and the IFSC-required marker.
 */
package app.moneytransfer.beneficiary;

import android.view.View;
import android.widget.AdapterView;

import com.fennotro.wallet.money_transfer.dmt.DMTAddBeneficiary;

import app.common.Recipient;

public class BeneficiarySelectListener implements AdapterView.OnItemClickListener {

    public final DMTAddBeneficiary activity;

    public BeneficiarySelectListener(DMTAddBeneficiary activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

        // The position indexes the adapter's current items, which must be Recipient objects or the
        // cast throws.
        Recipient recipient = (Recipient) activity.txtBank.getAdapter().getItem(i);
        activity.tvBankID.setText(recipient.code);
        activity.txtIFSCCode.setText(recipient.value);

        // Only the exact string "1" shows the section, and any other value hides it.
        if (recipient.extra.equals("1")) {
            activity.verification_layout.setVisibility(View.VISIBLE);
        }
        else {
            activity.verification_layout.setVisibility(View.GONE);
        }

        if (recipient.type.equals("1")) {
            activity.tvIFSCRequired.setVisibility(View.VISIBLE);
        }
        else {
            activity.tvIFSCRequired.setVisibility(View.GONE);
        }
    }
}
