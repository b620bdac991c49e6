/*
 * Shows a bottom sheet of add-money options whose visibility and captions come from values
 * captured at construction. show() inflates the layout and fills four captions. It then shows or
 * hides each option and displays the dialog. Finally it wires every option to dismiss the sheet
 * and start its own wallet screen with isDMT set to true. Fields are read only when show() runs,
 * so changes made after construction but before show() take effect.
 */
package app.wallet.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fennotro.patil_recharge.R;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.AddMoneyICICI;
import com.fennotro.wallet.AddMoneyPG;
import com.fennotro.wallet.CollectPayRequest;
import com.fennotro.wallet.DepositHistory;
import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.SelectUPIApp;

import app.common.ViewUtils;

public class AddMoneyBottomSheet {

    public Context context;
    /**
     * These boxed flags are unboxed in show(), so each of the four must be non-null by then or a
     * NullPointerException is thrown.
     */
    public Boolean upiVisible, upiAppsVisible, iciciVisible, collectPayVisible;
    /**
     * Each is set as caption text exactly as given; a null string leaves that caption empty.
     */
    public String upiMsg, upiAppMsg, paymentGatewayMsg, iciciMsg;

    /**
     * Stores the context used to inflate the layout, create the dialog and start every screen,
     * along with the flags and captions that show() applies.
     */
    public AddMoneyBottomSheet(Context context, Boolean upiVisible, Boolean upiAppsVisible, Boolean paymentGatewayVisible,
                               Boolean iciciVisible, Boolean collectPayVisible, Boolean bankVisible,
                               String upiMsg, String upiAppMsg, String paymentGatewayMsg, String iciciMsg, Boolean phonePeVisible) {
        this.context = context;
        this.upiVisible = upiVisible;
        this.upiAppsVisible = upiAppsVisible;
        this.iciciVisible = iciciVisible;
        this.collectPayVisible = collectPayVisible;
        this.upiMsg = upiMsg;
        this.upiAppMsg = upiAppMsg;
        this.paymentGatewayMsg = paymentGatewayMsg;
        this.iciciMsg = iciciMsg;
    }

    public void show() {
        // Inflated with a null parent, so the root's XML layout params are not resolved against a
        // container before the dialog takes the view as content.
        View bottomSheetView = LayoutInflater.from(context).inflate(R.layout.add_money_bottom_sheet_dialog, null);

        RelativeLayout UPI_Layout = bottomSheetView.findViewById(R.id.upi_layout);
        RelativeLayout BankLayout = bottomSheetView.findViewById(R.id.bank_layout);
        RelativeLayout UPI_AppsLayout = bottomSheetView.findViewById(R.id.upi_apps_layout);
        RelativeLayout PaymentGatewayLayout = bottomSheetView.findViewById(R.id.payment_gateway_layout);
        RelativeLayout ICICILayout = bottomSheetView.findViewById(R.id.icici_layout);
        RelativeLayout CollectPayRequestLayout = bottomSheetView.findViewById(R.id.collect_pay_request_layout);
        RelativeLayout DepositHistoryLayout = bottomSheetView.findViewById(R.id.deposit_history_layout);

        TextView tvUPIMsg = bottomSheetView.findViewById(R.id.tvUPIMsg);
        TextView tvBankMsg = bottomSheetView.findViewById(R.id.tvBankMsg);
        TextView tvUPIAppMsg = bottomSheetView.findViewById(R.id.tvUPIAppMsg);
        TextView tvPaymentGatewayMsg = bottomSheetView.findViewById(R.id.tvPaymentGatewayMsg);
        TextView tvICICIMsg = bottomSheetView.findViewById(R.id.tvICICIMsg);

        // Only four captions are filled; tvBankMsg keeps whatever text the layout defines.
        tvUPIMsg.setText(upiMsg);
        tvUPIAppMsg.setText(upiAppMsg);
        tvPaymentGatewayMsg.setText(paymentGatewayMsg);
        tvICICIMsg.setText(iciciMsg);

        // Each flagged option follows its flag: true makes it VISIBLE, false removes it from
        // layout with GONE.
        if (upiVisible) {
            UPI_Layout.setVisibility(View.VISIBLE);
        } else {
            UPI_Layout.setVisibility(View.GONE);
        }

        if (upiAppsVisible) {
            UPI_AppsLayout.setVisibility(View.VISIBLE);
        } else {
            UPI_AppsLayout.setVisibility(View.GONE);
        }

        // The payment gateway option is set GONE on every call, whatever paymentGatewayMsg holds.
        PaymentGatewayLayout.setVisibility(View.GONE);

        if (iciciVisible) {
            ICICILayout.setVisibility(View.VISIBLE);
        } else {
            ICICILayout.setVisibility(View.GONE);
        }

        if (collectPayVisible) {
            CollectPayRequestLayout.setVisibility(View.VISIBLE);
        } else {
            CollectPayRequestLayout.setVisibility(View.GONE);
        }

        // Deposit history is likewise hidden on every call, and it is left out of the click-effect
        // list at the end.
        DepositHistoryLayout.setVisibility(View.GONE);

        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(bottomSheetView);
        dialog.show();

        // Handlers are set after show(), and each lambda captures this dialog so a tap closes the
        // sheet before the next screen starts. This one opens AddMoney; every handler here sends
        // isDMT as Boolean.TRUE.
        UPI_Layout.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(context, AddMoney.class);
            intent.putExtra("isDMT", Boolean.TRUE);
            context.startActivity(intent);
        });

        // The bank option opens FundRequest; show() never changes its visibility, so it appears as
        // the layout declares.
        BankLayout.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(context, FundRequest.class);
            intent.putExtra("isDMT", Boolean.TRUE);
            context.startActivity(intent);
        });

        UPI_AppsLayout.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(context, SelectUPIApp.class);
            intent.putExtra("isDMT", Boolean.TRUE);
            context.startActivity(intent);
        });

        PaymentGatewayLayout.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(context, AddMoneyPG.class);
            intent.putExtra("isDMT", Boolean.TRUE);
            context.startActivity(intent);
        });

        ICICILayout.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(context, AddMoneyICICI.class);
            intent.putExtra("isDMT", Boolean.TRUE);
            context.startActivity(intent);
        });

        CollectPayRequestLayout.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(context, CollectPayRequest.class);
            intent.putExtra("isDMT", Boolean.TRUE);
            context.startActivity(intent);
        });

        DepositHistoryLayout.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(context, DepositHistory.class);
            intent.putExtra("isDMT", Boolean.TRUE);
            context.startActivity(intent);
        });

        // Adds ViewUtils' click effect to six options; DepositHistoryLayout is not included.
        ViewUtils.applyClickEffect(
                UPI_Layout, BankLayout, UPI_AppsLayout,
                PaymentGatewayLayout, ICICILayout,
                CollectPayRequestLayout
        );
    }
}
