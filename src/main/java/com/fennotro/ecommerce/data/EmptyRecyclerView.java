/*
 * Shows a separate placeholder view in place of the list whenever the adapter has no items.
 * setAdapter moves the single observer field from the old adapter to the new one. Every data
 * change the observer hears reruns updateEmptyState, and so does each adapter or placeholder swap.
 * updateEmptyState shows one view and hides the other.
 */
package com.fennotro.ecommerce.data;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyRecyclerView extends RecyclerView {

    public View emptyView;

    // Refreshes the empty view whenever the adapter's data changes
    public final RecyclerView.AdapterDataObserver adapterObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(int startPosition, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int startPosition, int itemCount) {
            updateEmptyState();
        }
    };

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter newAdapter) {
        // The observer is detached from the outgoing adapter so that later changes there no longer
        // toggle this view.
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(adapterObserver);
        }

        super.setAdapter(newAdapter);

        if (newAdapter != null) {
            newAdapter.registerAdapterDataObserver(adapterObserver);
        }

        updateEmptyState();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyState();
    }

    public void updateEmptyState() {
        // Visibility is left as it is until both the placeholder and an adapter are set, so
        // whichever setter runs second does the first toggle.
        if (emptyView == null || getAdapter() == null) {
            return;
        }

        // Only the item count matters, so the three observer callbacks cover every change that can
        // move it across zero.
        boolean isEmpty = getAdapter().getItemCount() == 0;

        emptyView.setVisibility(isEmpty ? VISIBLE : GONE);
        setVisibility(isEmpty ? GONE : VISIBLE);
    }
}
