package app.shop.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.ecommerce.OrdersActivity;

import mva2.adapter.util.InfiniteLoadingHelper;

/**
 * Triggers paging of the orders list as the user scrolls.
 */
public class OrdersScrollListener extends InfiniteLoadingHelper {

    private final OrdersActivity activity;

    public OrdersScrollListener(OrdersActivity activity, RecyclerView recyclerView, int i) {
        super(recyclerView, i);
        this.activity = activity;
    }

    @Override
    public void onLoadNextPage(int page) {
        // Load the next page only while fewer orders than the total are shown
        if (activity.orderItems.size() < activity.totalOrders) {
            activity.loadOrders();
        }
    }
}
