/*
 * Handles a tap on the DMT option of the internal transfer dialog. It closes that dialog, then
 * opens InternalPaymentTransfer with the source and target wallets passed as extras.
 */
package app.moneytransfer.listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.wallet.money_transfer.InternalPaymentTransfer;
import com.fennotro.wallet.money_transfer.MoneyTransferAEPS;

import app.common.OrderStatusCodes;

public class InternalTransferSecondClickListener implements View.OnClickListener {

    public final MoneyTransferAEPS aeps;
    public final AlertDialog dialog;

    public InternalTransferSecondClickListener(
            MoneyTransferAEPS aeps,
            AlertDialog dialog
    ) {
        this.aeps = aeps;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {

        // The dialog is closed before the new screen starts, so it does not reappear on return to
        // the AEPS screen.
        dialog.dismiss();

        Intent intent = new Intent(aeps, InternalPaymentTransfer.class);

        // The reverse of the recharge option: from DMT_WALLET back to RECHARGE_WALLET.
        intent.putExtra(
                "from_wallet",
                OrderStatusCodes.DMT_WALLET
        );

        intent.putExtra(
                "to_wallet",
                OrderStatusCodes.RECHARGE_WALLET
        );

        aeps.startActivity(intent);
    }
}
