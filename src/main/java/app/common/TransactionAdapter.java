/*
 * Binds ReportItem objects to transaction rows for the mva2 multi-view adapter. canBindData
 * selects which items this binder handles, createViewHolder inflates the row and caches its views,
 * and bindViewHolder fills those views. The fields are remapped: the amount is read from imageUrl,
 * the date from subtitle, and the reference number from the item's amount.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennotro.patil_recharge.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import app.ui.text.FormUtils;

public class TransactionAdapter extends mva2.adapter.ItemBinder {
    public Context context;
    public int layoutResId;

    public TransactionAdapter(Context context, Activity activity, int layoutResId) {
        this.context = context;
        this.layoutResId = layoutResId;
    }

    @Override
    public mva2.adapter.ItemViewHolder createViewHolder(ViewGroup parent) {
        View view = inflate(parent, layoutResId);
        return new TransactionViewHolder(view);
    }

    @Override
    public boolean canBindData(Object item) {
        // Only ReportItem instances go to this binder, which makes the casts in bindViewHolder
        // valid.
        return item instanceof ReportItem;
    }

    @Override
    public void bindViewHolder(mva2.adapter.ItemViewHolder holder, Object item) {
        TransactionViewHolder viewHolder = (TransactionViewHolder) holder;
        ReportItem reportItemView = (ReportItem) item;

        // Unparseable amounts are shown as zero
        BigDecimal amount;
        try {
            // A value such as "150.50" is parsed as-is; a null or non-numeric imageUrl is caught
            // and shown as 0.
            amount = new BigDecimal(reportItemView.imageUrl);
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }
        FormUtils.setStrippedDecimalText(amount, viewHolder.amountView);

        viewHolder.customerNameView.setText(reportItemView.title);

        String date = "";
        try {
            // The server's 24-hour timestamp is reformatted to day-month-year with a 12-hour
            // clock, so 14:05:09 shows as 02:05:09 PM. If parsing throws ParseException, the date
            // view is set to an empty string.
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(reportItemView.subtitle);
            date = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aa").format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        viewHolder.dateView.setText(date);

        viewHolder.referenceNoView.setText(reportItemView.amount);

        // Taps hand this binder and the bound item to ReportClickListener.
        viewHolder.itemView.setOnClickListener(new ReportClickListener(this, reportItemView));
    }

    /**
     * Looks up the four text views once per inflated row, so binding never searches the view tree.
     */
    public class TransactionViewHolder extends mva2.adapter.ItemViewHolder<ReportItem> {
        public TextView amountView, customerNameView, dateView, referenceNoView;

        public TransactionViewHolder(View view) {
            super(view);
            amountView = view.findViewById(R.id.tvAmount);
            customerNameView = view.findViewById(R.id.tvCustomerName);
            dateView = view.findViewById(R.id.tvTransactionDate);
            referenceNoView = view.findViewById(R.id.tvReferenceNo);
        }
    }
}
