package app.shop.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.ecommerce.OrdersActivity;

/**
 * Forwards every adapter change to the orders list so that list can refresh its own state.
 */
public class OrdersAdapterObserver extends RecyclerView.g_2 {

    private final OrdersActivity activity;

    public OrdersAdapterObserver(OrdersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a() {
        activity.ordersList.onDataChanged();
    }

    @Override
    public void b(int positionStart, int itemCount) {
        activity.ordersList.onDataChanged();
    }

    @Override
    public void c(int positionStart, int itemCount, Object payload) {
        // The b() call already refreshes the list, so a payload change triggers onDataChanged
        // twice.
        b(positionStart, itemCount);
        activity.ordersList.onDataChanged();
    }

    @Override
    public void d(int positionStart, int itemCount) {
        activity.ordersList.onDataChanged();
    }

    @Override
    public void e(int positionStart, int itemCount) {
        activity.ordersList.onDataChanged();
    }
}
