package app.shop.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.ecommerce.OrdersActivity;

import app.common.EndlessScrollListener;

/**
 * Triggers paging of the orders list as the user scrolls.
 */
public class OrdersScrollListener extends EndlessScrollListener {

    private final OrdersActivity activity;

    public OrdersScrollListener(OrdersActivity activity, RecyclerView recyclerView, int i) {
        super(recyclerView, i);
        this.activity = activity;
    }

    @Override
    public void onLoadMore(int page) {
        // Load the next page only while fewer orders than the total are shown
        if (activity.orderAdapter.getOrderCount() < activity.totalOrders) {
            activity.loadMoreOrders();
        }
    }
}
