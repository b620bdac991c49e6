/*
 * Click handler that closes the given AlertDialog and writes the stored text into the
 * INSTPayAddBeneficiary name field. It then disables that field and gives its layout a light gray
 * box background.
 */
package app.moneytransfer.beneficiary.instantpay;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.patil_recharge.R;
import com.fennotro.wallet.money_transfer.dmt.instant_pay.INSTPayAddBeneficiary;

public class InstantPayRecipientConfirmListener implements View.OnClickListener {

    public final INSTPayAddBeneficiary beneficiary;
    public final AlertDialog dialog;
    /**
     * The text is fixed when the listener is built, so every click writes the same value.
     */
    public final String text;

    public InstantPayRecipientConfirmListener(INSTPayAddBeneficiary beneficiary, AlertDialog dialog, String text) {
        this.beneficiary = beneficiary;
        this.dialog = dialog;
        this.text = text;
    }

    @Override
    public void onClick(View v) {

        // The dialog is dismissed first, so it closes even if a later step throws.
        dialog.dismiss();
        beneficiary.beneficiaryName.setText(text);
        beneficiary.beneficiaryName.setEnabled(false);
        beneficiary.ipBeneficiaryNameLayout.setBoxBackgroundColorResource(R.color.light_gray);
    }
}
