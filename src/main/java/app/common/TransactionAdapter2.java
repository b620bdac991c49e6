/*
 * Renders wallet transaction rows for a list. Each call to getView inflates a new row from the
 * layout id given at construction and fills it from the TransactionRecord at that position. The
 * amount line takes its sign, colour and value from comparisons of amount and commission against
 * zero. The record's type string picks the label, the accent colour of the strip view and the
 * icon. The icon is set either at the end of getView from a shared drawable variable, or inside a
 * branch that then returns at once.
 */
package app.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fennotro.patil_recharge.R;

import app.ui.text.FormUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

public class TransactionAdapter2 extends ArrayAdapter<TransactionRecord> {

    /**
     * Kept apart from the ArrayAdapter base so getView can inflate and read rows; items holds the
     * same list reference handed to super.
     */
    public Context context;
    public int layoutResId;
    public ArrayList<TransactionRecord> items;

    /**
     * layoutResId must contain every view id that getView looks up, because each lookup result is
     * used without a null check.
     */
    public TransactionAdapter2(Context context, int layoutResId, ArrayList<TransactionRecord> data) {
        super(context, layoutResId, data);
        this.context = context;
        this.layoutResId = layoutResId;
        this.items = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a new row on every call, so no earlier state has to be reset: each view starts
        // from its layout defaults.
        View listItem = LayoutInflater.from(context).inflate(layoutResId, null);

        View view = listItem.findViewById(R.id.view);
        ImageView transactionTypeImage = listItem.findViewById(R.id.imageView);
        TextView tvTransactionType = listItem.findViewById(R.id.tvTransactionType);
        TextView tvAmount = listItem.findViewById(R.id.tvAmount);
        TextView tvDate = listItem.findViewById(R.id.tvDate);
        TextView tvBalance = listItem.findViewById(R.id.tvBalance);
        TextView tvRechargeNumber = listItem.findViewById(R.id.tvRechargeNumber);

        // Hidden first and shown again below only when the record carries a remark, so rows
        // without a remark take no space for it.
        tvRechargeNumber.setVisibility(View.GONE);

        TransactionRecord transactionRecord  = items.get(position);
        // The date view receives the record's id field.
        tvDate.setText(transactionRecord.id);
        // BigDecimal.compareTo returns -1, 0 or 1, so == 1 means strictly positive. For example,
        // amount 100 gives green "+ ₹ 100". Amount 0 with commission 5 gives red "- ₹ 5". Amount 0
        // with commission 0 reaches the else branch and gives green "+ ₹ 0". The amount and
        // commission fields must be non-null.
        if(transactionRecord.amount.compareTo(BigDecimal.ZERO) == 1) {
            tvAmount.setTextColor(context.getResources().getColor(R.color.green));
            // toPlainString keeps scientific notation out of the row, so a value with scale -3
            // such as 1E+3 prints as 1000.
            tvAmount.setText("+ ₹ " +transactionRecord.amount.toPlainString());
        } else if(transactionRecord.commission.compareTo(BigDecimal.ZERO) == 1) {
            tvAmount.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
            tvAmount.setText("- ₹ " +transactionRecord.commission.toPlainString());
        } else {
            tvAmount.setTextColor(context.getResources().getColor(R.color.green));
            tvAmount.setText("+ ₹ " +transactionRecord.amount.toPlainString());
        }

        // The balance is shown with no sign and in the same colour whatever the branch above
        // chose.
        tvBalance.setText("₹ " +transactionRecord.balance.toPlainString());

        if(transactionRecord.remark != null) {
            tvRechargeNumber.setText(transactionRecord.remark);
            tvRechargeNumber.setVisibility(View.VISIBLE);
        }

        int drawable = R.drawable.ic_rupee;
        // Each branch compares type with equals against a StatusCodes constant's toString, so a
        // null type throws before any branch runs. The first match wins.
        if(transactionRecord.type.equals(StatusCodes.RECHARGE.toString())) {
            tvTransactionType.setText(R.string.recharge);
            // The colour resource, the strip view and the icon view are handed to
            // FormUtils.applyThemeColor, which does the colouring. Other branches resolve the
            // colour inline with ContextCompat and tint both views themselves.
            FormUtils.applyThemeColor(this.context, android.R.color.holo_blue_dark, view, transactionTypeImage);
        } else if(transactionRecord.type.equals(StatusCodes.COMMISSION.toString())) {
            tvTransactionType.setText(R.string.commission);
            int color = ContextCompat.getColor(context, android.R.color.holo_purple);
            // The same resolved colour fills the strip's background and tints the icon, so the two
            // always match within a row.
            view.setBackgroundColor(color);
            transactionTypeImage.setColorFilter(color);
            drawable = R.drawable.ic_discount;
        } else if(transactionRecord.type.equals(StatusCodes.FUND_REQUEST.toString())) {
            tvTransactionType.setText(R.string.fund_request);
            FormUtils.applyThemeColor(this.context, android.R.color.holo_orange_dark, view, transactionTypeImage);
            drawable = R.drawable.ic_baseline_add_circle_24;
        } else if(transactionRecord.type.equals(StatusCodes.FUND_TRANSFER.toString())) {
            tvTransactionType.setText(R.string.fund_transfer);
            int color = ContextCompat.getColor(context, R.color.colorPink);
            view.setBackgroundColor(color);
            transactionTypeImage.setColorFilter(color);
            int icon = R.drawable.ic_baseline_swap_horizontal_circle_24;
            transactionTypeImage.setImageResource(icon);
            // Returning here skips the shared setImageResource at the end; the icon chosen a line
            // above is the one that stays.
            return listItem;
        } else if(transactionRecord.type.equals(StatusCodes.MANUAL.toString())) {
            tvTransactionType.setText(R.string.manual);
            int color = ContextCompat.getColor(context, R.color.colorPurple);
            view.setBackgroundColor(color);
            transactionTypeImage.setColorFilter(color);
            int icon = R.drawable.ic_baseline_supervised_user_circle_24;
            transactionTypeImage.setImageResource(icon);
            return listItem;
        } else if(transactionRecord.type.equals(StatusCodes.SURCHARGE.toString())) {
            tvTransactionType.setText(R.string.surcharge);
            int color = ContextCompat.getColor(context, R.color.colorViolet);
            view.setBackgroundColor(color);
            transactionTypeImage.setColorFilter(color);
            int icon = R.drawable.ic_surcharge;
            transactionTypeImage.setImageResource(icon);
            return listItem;
        } else if(transactionRecord.type.equals(StatusCodes.REFUND.toString())) {
            tvTransactionType.setText(R.string.refund);
            int color = ContextCompat.getColor(context, R.color.colorDarkGreen);
            view.setBackgroundColor(color);
            transactionTypeImage.setColorFilter(color);
            int icon = R.drawable.ic_refund;
            transactionTypeImage.setImageResource(icon);
            return listItem;
        } else if(transactionRecord.type.equals(StatusCodes.CASHBACK.toString())) {
            tvTransactionType.setText(R.string.cashback);
            FormUtils.applyThemeColor(this.context, R.color.brown, view, transactionTypeImage);
            drawable = R.drawable.ic_gift;
        } else if(transactionRecord.type.equals(StatusCodes.REFUND_COMMISSION.toString())) {
            tvTransactionType.setText(R.string.refund_commission);
            int color = ContextCompat.getColor(context, R.color.yellow);
            view.setBackgroundColor(color);
            transactionTypeImage.setColorFilter(color);
            int icon = R.drawable.ic_baseline_assignment_return_24;
            transactionTypeImage.setImageResource(icon);
            return listItem;
        } else if(transactionRecord.type.equals(StatusCodes.REFUND_SURCHARGE.toString())) {
            tvTransactionType.setText(R.string.refund_surcharge);
            FormUtils.applyThemeColor(this.context, R.color.indigo, view, transactionTypeImage);
            drawable = R.drawable.ic_baseline_assignment_returned_24;
        } else if(transactionRecord.type.equals(StatusCodes.DMT.toString())) {
            tvTransactionType.setText(R.string.dmt);
            int color = ContextCompat.getColor(context, R.color.colorPink);
            view.setBackgroundColor(color);
            transactionTypeImage.setColorFilter(color);
            int icon = R.drawable.ic_baseline_swap_horizontal_circle_24;
            transactionTypeImage.setImageResource(icon);
            return listItem;
        } else if(transactionRecord.type.equals(StatusCodes.DMT_COMMISSION.toString())) {
            // DMT_COMMISSION reuses the commission label, the holo_purple tint and the discount
            // icon, so its rows look the same as COMMISSION rows.
            tvTransactionType.setText(R.string.commission);
            int color = ContextCompat.getColor(context, android.R.color.holo_purple);
            view.setBackgroundColor(color);
            transactionTypeImage.setColorFilter(color);
            drawable = R.drawable.ic_discount;
        } else if(transactionRecord.type.equals(StatusCodes.DMT_ACTIVATION.toString())) {
            tvTransactionType.setText(R.string.dmt_activation);
            FormUtils.applyThemeColor(this.context, R.color.colorPurple, view, transactionTypeImage);
            drawable = R.drawable.ic_baseline_supervised_user_circle_24;
        } else if(transactionRecord.type.equals(StatusCodes.DMT_REFUND.toString())) {
            tvTransactionType.setText(R.string.refund);
            FormUtils.applyThemeColor(this.context, R.color.colorDarkGreen, view, transactionTypeImage);
            drawable = R.drawable.ic_refund;
        } else if(transactionRecord.type.equals(StatusCodes.DMT_REFUND_COMMISSION.toString())) {
            tvTransactionType.setText(R.string.refund_commission);
            int color = ContextCompat.getColor(context, R.color.yellow);
            view.setBackgroundColor(color);
            transactionTypeImage.setColorFilter(color);
            int icon = R.drawable.ic_baseline_assignment_return_24;
            transactionTypeImage.setImageResource(icon);
            return listItem;
        } else if(transactionRecord.type.equals(StatusCodes.ACCOUNT_ACTIVATION.toString())) {
            tvTransactionType.setText(R.string.account_activation);
            FormUtils.applyThemeColor(this.context, R.color.olive, view, transactionTypeImage);
            drawable = R.drawable.ic_baseline_how_to_reg_24;
        } else if(transactionRecord.type.equals(StatusCodes.BALANCE_CHECK.toString())) {
            tvTransactionType.setText(R.string.balance_check);
            FormUtils.applyThemeColor(this.context, R.color.red, view, transactionTypeImage);
            drawable = R.drawable.ic_baseline_account_balance_24;
        } else if(transactionRecord.type.equals(StatusCodes.AEPS_COMMISSION.toString())) {
            // AEPS_COMMISSION is shown the same way as COMMISSION and DMT_COMMISSION.
            tvTransactionType.setText(R.string.commission);
            int color = ContextCompat.getColor(context, android.R.color.holo_purple);
            view.setBackgroundColor(color);
            transactionTypeImage.setColorFilter(color);
            drawable = R.drawable.ic_discount;
        } else if(transactionRecord.type.equals(StatusCodes.AEPS_SURCHARGE.toString())) {
            tvTransactionType.setText(R.string.surcharge);
            FormUtils.applyThemeColor(this.context, R.color.colorViolet, view, transactionTypeImage);
            drawable = R.drawable.ic_surcharge;
        } else if(transactionRecord.type.equals(StatusCodes.CASH_WITHDRAWAL.toString())) {
            tvTransactionType.setText(R.string.cash_withdrawal);
            FormUtils.applyThemeColor(this.context, R.color.lime, view, transactionTypeImage);
            drawable = R.drawable.ic_baseline_forward_24;
        } else if(transactionRecord.type.equals(StatusCodes.MINI_STATEMENT.toString())) {
            tvTransactionType.setText(R.string.mini_statement);
            FormUtils.applyThemeColor(this.context, R.color.colorGreen1, view, transactionTypeImage);
            drawable = R.drawable.ic_baseline_list_alt_24;
        } else if(transactionRecord.type.equals(StatusCodes.SETTLEMENT.toString())) {
            tvTransactionType.setText(R.string.settlement);
            FormUtils.applyThemeColor(this.context, R.color.aqua, view, transactionTypeImage);
            drawable = R.drawable.ic_outline_swap_vertical_circle_24;
        } else if(transactionRecord.type.equals(StatusCodes.AEPS_CREDIT.toString())) {
            tvTransactionType.setText(R.string.aeps_credit);
            FormUtils.applyThemeColor(this.context, R.color.teal, view, transactionTypeImage);
            drawable = R.drawable.ic_baseline_add_box_24;
        } else if(transactionRecord.type.equals(StatusCodes.ONLINE_PAYMENT.toString())) {
            tvTransactionType.setText(R.string.online_payment);
            FormUtils.applyThemeColor(this.context, R.color.blue_1, view, transactionTypeImage);
            drawable = R.drawable.ic_baseline_credit_card_40;
        } else if(transactionRecord.type.equals(StatusCodes.SHOPPING_PAYMENT.toString())) {
            tvTransactionType.setText(R.string.shopping_payment);
            FormUtils.applyThemeColor(this.context, R.color.navy, view, transactionTypeImage);
            drawable = R.drawable.ic_outline_shopping_cart_24;
        } else if(transactionRecord.type.equals(StatusCodes.INTERNAL_PAYMENT_TRANSFER.toString())) {
            tvTransactionType.setText(R.string.internal_payment_transfer);
            FormUtils.applyThemeColor(this.context, R.color.fuchsia, view, transactionTypeImage);
            drawable = R.drawable.ic_internal_payment_transfer;
        } else if(transactionRecord.type.equals(StatusCodes.INTERNAL_PAYMENT_TRANSFER_CHARGES.toString())) {
            tvTransactionType.setText(R.string.internal_payment_transfer_charges);
            FormUtils.applyThemeColor(this.context, R.color.purple, view, transactionTypeImage);
            drawable = R.drawable.ic_charges;
        } else if(transactionRecord.type.equals(StatusCodes.TRANSFER_SURCHARGE.toString())) {
            // TRANSFER_SURCHARGE shares the surcharge label, the colorViolet colour and the icon
            // with AEPS_SURCHARGE.
            tvTransactionType.setText(R.string.surcharge);
            FormUtils.applyThemeColor(this.context, R.color.colorViolet, view, transactionTypeImage);
            drawable = R.drawable.ic_surcharge;
        } else if(transactionRecord.type.equals(StatusCodes.PAN_APPLICATION.toString())) {
            tvTransactionType.setText(R.string.pan_application);
            FormUtils.applyThemeColor(this.context, R.color.dark_blue, view, transactionTypeImage);
            drawable = R.drawable.ic_card;
        } else if(transactionRecord.type.equals(StatusCodes.REFUND_RECHARGE_PAYMENT.toString())) {
            tvTransactionType.setText(R.string.refund_recharge_payment);
            FormUtils.applyThemeColor(this.context, R.color.light_blue, view, transactionTypeImage);
            drawable = R.drawable.ic_baseline_directions_24;
        } else if(transactionRecord.type.equals(StatusCodes.FORM_CHARGES.toString())) {
            tvTransactionType.setText(R.string.form_charges);
            FormUtils.applyThemeColor(this.context, R.color.yellow_1, view, transactionTypeImage);
            // Set explicitly even though it equals the default, so this branch reads the same way
            // as its neighbours.
            drawable = R.drawable.ic_rupee;
        } else if(transactionRecord.type.equals(StatusCodes.FORM_CHARGES_REFUND.toString())) {
            tvTransactionType.setText(R.string.form_charges_refund);
            FormUtils.applyThemeColor(this.context, R.color.pink, view, transactionTypeImage);
            drawable = R.drawable.ic_rupees_charge_back;
        } else {
            // Unknown types keep the layout's own icon
            return listItem;
        }

        // Reached only by branches that did not return early; it applies whichever drawable the
        // matching branch left in the variable.
        transactionTypeImage.setImageResource(drawable);

        return listItem;
    }
}
