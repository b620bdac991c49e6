/*
 * Keeps the products screen's empty-state display in step with its adapter. Every insert, remove
 * and change notification calls updateEmptyState on the activity's productsList.
 */
package app.shop.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.ecommerce.ProductsActivity;

public class ProductsAdapterObserver extends RecyclerView.AdapterDataObserver {

    private final ProductsActivity activity;

    public ProductsAdapterObserver(ProductsActivity activity) {
        this.activity = activity;
    }

    /**
     * The positions and counts carried by each event are not used; every event causes the same
     * refresh.
     */
    @Override
    public void onChanged() {
        activity.productsList.updateEmptyState();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        activity.productsList.updateEmptyState();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        // As in the orders observer, onItemRangeChanged() already refreshes, so a payload change refreshes twice.
        onItemRangeChanged(positionStart, itemCount);
        activity.productsList.updateEmptyState();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        activity.productsList.updateEmptyState();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        activity.productsList.updateEmptyState();
    }
}
