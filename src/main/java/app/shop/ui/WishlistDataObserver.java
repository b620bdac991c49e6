/*
 * Forwards the adapter's change notifications to the wishlist screen's product list, which works
 * out again whether its empty placeholder should show. The observer holds only the owning screen
 * and keeps no state of its own.
 */
package app.shop.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.ecommerce.WishlistActivity;

// Re-checks the wishlist's empty state on every adapter change.
public class WishlistDataObserver extends RecyclerView.AdapterDataObserver {
    public final WishlistActivity activity;

    public WishlistDataObserver(WishlistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        activity.productsRecycler.updateEmptyState();
    }

    @Override public void onItemRangeRemoved(int positionStart, int itemCount) { activity.productsRecycler.updateEmptyState(); }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        activity.productsRecycler.updateEmptyState();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        // The payload overload first calls the two-argument one, which already updates the empty
        // state, so a change with a payload runs updateEmptyState twice.
        onItemRangeChanged(positionStart, itemCount);
        activity.productsRecycler.updateEmptyState();
    }

    @Override public void onItemRangeChanged(int positionStart, int itemCount) { activity.productsRecycler.updateEmptyState();
    }
}
