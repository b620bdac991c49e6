/*
 * Click handler that closes the given AlertDialog and writes the stored text into the
 * EkoAddRecipient beneficiary name field. It then disables that field and gives its layout a light
 * gray box background.
 */
package app.moneytransfer.beneficiary.eko;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.patil_recharge.R;
import com.fennotro.wallet.money_transfer.dmt.eko.EkoAddRecipient;

public class EkoRecipientConfirmListener implements View.OnClickListener {

    public final EkoAddRecipient recipient;
    public final AlertDialog dialog;
    /**
     * The text is fixed when the listener is built, so every click writes the same value.
     */
    public final String text;

    public EkoRecipientConfirmListener(EkoAddRecipient recipient, AlertDialog dialog, String text) {
        this.recipient = recipient;
        this.dialog = dialog;
        this.text = text;
    }

    @Override
    public void onClick(View v) {

        // The dialog is dismissed before the field changes, so it closes even if a later step
        // throws.
        dialog.dismiss();
        recipient.beneficiaryName.setText(text);
        recipient.beneficiaryName.setEnabled(false);
        recipient.beneficiaryNameLayout.setBoxBackgroundColorResource(R.color.light_gray);
    }
}
