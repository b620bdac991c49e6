/*
 * Fills one row view per history entry. getView inflates the given layout, writes the item's
 * fields into it and maps the status code to a label and colour; outside member reports it also
 * makes the row open TransactionHistoryDetails with the item. Rows come from a copy of the list
 * taken in the constructor.
 */
package app.common;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennotro.patil_recharge.R;
import com.fennotro.wallet.TransactionHistoryDetails;

import java.util.ArrayList;

/**
 * Rows of recharges and bill payments: operator icon and name, number, amount, status, date,
 * transaction id and customer name. In the customer's own history a row opens its details; a
 * member report (isMemberReport) only lists the rows.
 */
public class TransactionListAdapter extends ArrayAdapter<TransactionItem> {

    public Context context;
    public int layoutResId;
    public ArrayList<TransactionItem> items;
    public boolean isMemberReport;

    /**
     * Accepts any TransactionItem subclass, such as RechargeTransaction, by copying it into a list
     * of the base type; getView reads this copy, so later changes to the caller's list do not
     * show.
     */
    public TransactionListAdapter(Context context, int layoutResId, ArrayList<? extends TransactionItem> items, boolean isMemberReport) {
        super(context, layoutResId, new ArrayList<TransactionItem>(items));
        this.context = context;
        this.layoutResId = layoutResId;
        this.items = new ArrayList<TransactionItem>(items);
        this.isMemberReport = isMemberReport;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout must contain every id looked up below, since each view found is written
        // without a null check.
        View view = LayoutInflater.from(context).inflate(layoutResId, null);

        ImageView operatorImage = view.findViewById(R.id.ivOperator);
        TextView operator = view.findViewById(R.id.tvOperator);
        TextView number = view.findViewById(R.id.tvNumber);
        TextView amount = view.findViewById(R.id.tvAmount);
        TextView status = view.findViewById(R.id.tvStatus);
        TextView date = view.findViewById(R.id.tvTransactionDate);
        TextView customerName = view.findViewById(R.id.tvCustomerName);
        TextView referenceNo = view.findViewById(R.id.tvReferenceNo);

        final TransactionItem item = items.get(position);
        AppUtils.loadImage(context, operatorImage, item.icon);
        operator.setText(item.operatorName);
        number.setText(item.number);
        // Prefixes the rupee string and a space, so an amount of "100" is shown as that string, a
        // space and 100.
        amount.setText(context.getResources().getString(R.string.rupee) + " " + item.amount);
        date.setText(item.date);
        // The transaction id fills the reference number line.
        referenceNo.setText(item.transactionID);

        // Member rows carry no customer name, so the line is hidden there.
        if (item.customerName == null || item.customerName.isEmpty()) {
            customerName.setVisibility(View.GONE);
        } else {
            customerName.setText(item.customerName);
        }

        // The server sends the status as a RechargeStatus code; an unknown code is shown as sent.
        if (item.status.equals(RechargeStatus.SUCCESS.toString())) {
            // Success is shown in green, failure in dark red and pending in dark orange; other
            // codes, such as REFUND "4", keep the default text colour.
            status.setText(R.string.success);
            status.setTextColor(context.getResources().getColor(R.color.green));
        } else if (item.status.equals(RechargeStatus.FAILED.toString())) {
            status.setText(R.string.failed);
            status.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
        } else if (item.status.equals(RechargeStatus.PENDING.toString())) {
            status.setText(R.string.pending);
            status.setTextColor(context.getResources().getColor(android.R.color.holo_orange_dark));
        } else {
            status.setText(item.status);
        }

        if (!isMemberReport) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, TransactionHistoryDetails.class);
                    // The whole item goes as a Serializable extra, which works because
                    // TransactionItem implements Serializable.
                    intent.putExtra("Transaction", item);
                    // isMemberReport is always false inside this branch, so the details screen
                    // always opens with isReportView false.
                    intent.putExtra("isReportView", isMemberReport);
                    context.startActivity(intent);
                }
            });
        }
        return view;
    }
}
