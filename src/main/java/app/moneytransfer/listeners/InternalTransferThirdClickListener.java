/*
 * Handles a tap on the aeps_layout option of the internal transfer dialog. It closes that dialog,
 * then opens InternalPaymentTransfer with the source and target wallets as extras.
 */
package app.moneytransfer.listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.wallet.money_transfer.InternalPaymentTransfer;
import com.fennotro.wallet.money_transfer.MoneyTransferAEPS;

import app.common.OrderStatusCodes;

public class InternalTransferThirdClickListener implements View.OnClickListener {

    public final MoneyTransferAEPS aeps;
    public final AlertDialog dialog;

    public InternalTransferThirdClickListener(
            MoneyTransferAEPS aeps,
            AlertDialog dialog
    ) {
        this.aeps = aeps;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {

        // Closing the dialog first keeps it from lingering over the AEPS screen after the transfer
        // screen is left.
        dialog.dismiss();

        Intent intent = new Intent(aeps, InternalPaymentTransfer.class);

        // The source is AEPS_WALLET and the target RECHARGE_WALLET; none of the three transfer
        // listeners pairs AEPS with DMT.
        intent.putExtra(
                "from_wallet",
                OrderStatusCodes.AEPS_WALLET
        );

        intent.putExtra(
                "to_wallet",
                OrderStatusCodes.RECHARGE_WALLET
        );

        aeps.startActivity(intent);
    }
}
