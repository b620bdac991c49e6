/*
 * Binds OrderItem rows for a multi-view adapter: it inflates the layout given as viewType, fills
 * five text views and reformats the order date. Tapping a row starts OrdersDetailsActivity for a
 * result and passes the id taken from the row's id text view.
 */
package app.ecommerce.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennotro.ecommerce.OrdersDetailsActivity;
import com.fennotro.patil_recharge.R;

import mva2.adapter.ItemViewHolder;
import mva2.adapter.ItemBinder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OrdersAdapter extends ItemBinder {
    public Context context;
    public Activity activity;
    /**
     * Layout resource id passed to inflate for every row.
     */
    public int viewType;

    public OrdersAdapter(Context context, Activity activity, int viewType) {
        this.context = context;
        this.activity = activity;
        this.viewType = viewType;
    }

    @Override
    public ItemViewHolder createViewHolder(ViewGroup parent) {
        return new OrderViewHolder(inflate(parent, viewType));
    }

    @Override
    public void bindViewHolder(ItemViewHolder viewHolder, Object item) {
        OrderViewHolder holder = (OrderViewHolder) viewHolder;
        OrderItem orderItem = (OrderItem) item;

        holder.idView.setText(orderItem.id);
        holder.orderIdView.setText(orderItem.orderId);
        holder.statusView.setText(OrderStatus.getStatusText(context, orderItem.status));
        holder.totalPriceView.setText(orderItem.totalPrice);

        // Stays empty when orderDate doesn't parse. parse reads only the leading yyyy-MM-dd part,
        // so extra trailing text is tolerated. The output pattern keeps a two-digit year.
        String orderDate = "";
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(orderItem.orderDate);
            orderDate = new SimpleDateFormat("dd-MM-yy").format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.orderDateView.setText(orderDate);
    }

    @Override
    public boolean canBindData(Object item) {
        // Lets the adapter route only OrderItem objects to this binder.
        return item instanceof  OrderItem;
    }

    /**
     * Inner class, so the click handler can reach the binder's context and activity.
     */
    public class OrderViewHolder extends ItemViewHolder<OrderItem> {
        public TextView idView, orderIdView, statusView, orderDateView, totalPriceView;

        public OrderViewHolder(View itemView) {
            super(itemView);
            statusView = itemView.findViewById(R.id.tvStatus);
            orderIdView = itemView.findViewById(R.id.tvOrderID);
            orderDateView = itemView.findViewById(R.id.tvOrderDate);
            totalPriceView = itemView.findViewById(R.id.tvTotalPrice);
            idView = itemView.findViewById(R.id.tvID);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OrdersDetailsActivity.class);
                    // The id is read from the view at click time, so a recycled holder sends
                    // whichever item it last showed. 9876 is the request code for the result.
                    intent.putExtra("OrderID", idView.getText().toString());
                    activity.startActivityForResult(intent, 9876);
                }
            });
        }
    }
}
