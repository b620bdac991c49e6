/*
 * Keeps the orders screen's empty-state display in step with its adapter. Every insert, remove and
 * change notification calls updateEmptyState on the activity's ordersList.
 */
package app.shop.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.ecommerce.OrdersActivity;

public class OrdersAdapterObserver extends RecyclerView.AdapterDataObserver {

    private final OrdersActivity activity;

    public OrdersAdapterObserver(OrdersActivity activity) {
        this.activity = activity;
    }

    /**
     * A full data-set change and each range event below lead to the same refresh, whatever the
     * positions or counts.
     */
    @Override
    public void onChanged() {
        activity.ordersList.updateEmptyState();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        activity.ordersList.updateEmptyState();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        // The onItemRangeChanged() call already refreshes the list, so a payload change triggers updateEmptyState
        // twice.
        onItemRangeChanged(positionStart, itemCount);
        // updateEmptyState then runs a second time for the same payload event.
        activity.ordersList.updateEmptyState();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        activity.ordersList.updateEmptyState();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        activity.ordersList.updateEmptyState();
    }
}
