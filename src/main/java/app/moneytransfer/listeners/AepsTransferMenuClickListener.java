/*
 * Builds and shows a dialog of internal wallet-transfer choices when its view is clicked. Each
 * option's visibility comes from service flags in HomeActivity.serviceStatuses. Each option gets a
 * listener that dismisses this dialog and opens InternalPaymentTransfer with its own pair of
 * wallets.
 */
package app.moneytransfer.listeners;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.HomeActivity;
import com.fennotro.patil_recharge.R;
import com.fennotro.wallet.money_transfer.MoneyTransferAEPS;

import app.common.FlagEntry;
import app.common.ViewUtils;

public class AepsTransferMenuClickListener implements View.OnClickListener {

    public final MoneyTransferAEPS aeps;

    public AepsTransferMenuClickListener(MoneyTransferAEPS aeps) {
        this.aeps = aeps;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder paymentTransferBuilder =
                new AlertDialog.Builder(aeps);

        View dialogView =
                LayoutInflater.from(aeps)
                        .inflate(R.layout.internal_payment_transfer_menu, null);

        RoundRectView rechargeLayout =
                dialogView.findViewById(R.id.recharge_layout);

        RoundRectView dmtLayout =
                dialogView.findViewById(R.id.dmt_layout);

        RoundRectView aepsLayout =
                dialogView.findViewById(R.id.aeps_layout);

        // With the DMT flag on, the DMT option shows and the recharge option also needs
        // aeps.showRechargeTransfer; with the flag off, both are hidden.
        if (FlagEntry.findFlag("DMT", HomeActivity.serviceStatuses)) {
            if (aeps.showRechargeTransfer) {
                rechargeLayout.setVisibility(View.VISIBLE);
            } else {
                rechargeLayout.setVisibility(View.GONE);
            }
            dmtLayout.setVisibility(View.VISIBLE);
        } else {
            rechargeLayout.setVisibility(View.GONE);
            dmtLayout.setVisibility(View.GONE);
        }

        // The AePS option depends only on the AePS flag.
        if (FlagEntry.findFlag("AePS", HomeActivity.serviceStatuses)) {
            aepsLayout.setVisibility(View.VISIBLE);
        } else {
            aepsLayout.setVisibility(View.GONE);
        }

        paymentTransferBuilder.setView(dialogView);

        AlertDialog dialog = paymentTransferBuilder.create();
        // Replaces the window's default background with a transparent one, so only the inflated
        // layout's own background is drawn.
        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Listeners are attached after show(); each receives the dialog so it can dismiss it
        // before launching the transfer screen.
        rechargeLayout.setOnClickListener(new InternalTransferFirstClickListener(aeps, dialog));

        dmtLayout.setOnClickListener(new InternalTransferSecondClickListener(aeps, dialog));

        aepsLayout.setOnClickListener(new InternalTransferThirdClickListener(aeps, dialog));
        ViewUtils.applyClickEffect(
                rechargeLayout,
                dmtLayout,
                aepsLayout
        );
    }
}
