/*
 * Handles a tap on the recharge option of the internal transfer dialog. It closes that dialog,
 * then opens InternalPaymentTransfer with the source and target wallets as extras.
 */
package app.moneytransfer.listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.wallet.money_transfer.InternalPaymentTransfer;
import com.fennotro.wallet.money_transfer.MoneyTransferAEPS;

import app.common.OrderStatusCodes;

public class InternalTransferFirstClickListener implements View.OnClickListener {

    public final MoneyTransferAEPS aeps;
    public final AlertDialog dialog;

    public InternalTransferFirstClickListener(
            MoneyTransferAEPS aeps,
            AlertDialog dialog
    ) {
        this.aeps = aeps;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {

        // Dismissing first means the choice dialog is already gone when the user comes back to the
        // AEPS screen.
        dialog.dismiss();

        Intent intent = new Intent(aeps, InternalPaymentTransfer.class);

        // Moves funds from RECHARGE_WALLET to DMT_WALLET.
        intent.putExtra(
                "from_wallet",
                OrderStatusCodes.RECHARGE_WALLET
        );

        intent.putExtra(
                "to_wallet",
                OrderStatusCodes.DMT_WALLET
        );

        aeps.startActivity(intent);
    }
}
