// Stand-in for MultiViewAdapter 2.x (dev.ahamed.mva2:adapter) mva2.adapter.util.InfiniteLoadingHelper,
// which is not served here. Shows a loading row after the adapter's sections; when that row comes
// into view it asks for the next page once, until the page is marked loaded. Once every page is
// loaded the row is taken away.
package mva2.adapter.util;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import mva2.adapter.ItemBinder;
import mva2.adapter.ItemViewHolder;
import mva2.adapter.ListSection;
import mva2.adapter.Section;

public abstract class InfiniteLoadingHelper {

    private final RecyclerView recyclerView;
    private final int loadingIndicatorLayout;
    private final ListSection<LoadingIndicator> loadingSection = new ListSection<>();
    private final LoadingBinder itemBinder = new LoadingBinder();
    private int currentPage = 0;
    private boolean isLoading = false;
    private boolean allPagesLoaded = false;

    public InfiniteLoadingHelper(RecyclerView recyclerView, int loadingIndicatorLayout) {
        this.recyclerView = recyclerView;
        this.loadingIndicatorLayout = loadingIndicatorLayout;
        loadingSection.add(new LoadingIndicator());
    }

    public abstract void onLoadNextPage(int page);

    public void markCurrentPageLoaded() {
        isLoading = false;
    }

    public void markAllPagesLoaded() {
        isLoading = false;
        if (!allPagesLoaded) {
            allPagesLoaded = true;
            loadingSection.remove(0);
        }
    }

    public Section getLoadingSection() {
        return loadingSection;
    }

    public ItemBinder getItemBinder() {
        return itemBinder;
    }

    private void onLoadingRowShown() {
        if (isLoading || allPagesLoaded) {
            return;
        }
        isLoading = true;
        final int page = ++currentPage;
        // Asked after the current layout pass, as the caller then changes the adapter.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                onLoadNextPage(page);
            }
        });
    }

    private static final class LoadingIndicator {
    }

    private final class LoadingBinder extends ItemBinder<LoadingIndicator, ItemViewHolder<LoadingIndicator>> {
        @Override
        public ItemViewHolder<LoadingIndicator> createViewHolder(ViewGroup parent) {
            View view = inflate(parent, loadingIndicatorLayout);
            return new ItemViewHolder<>(view);
        }

        @Override
        public void bindViewHolder(ItemViewHolder<LoadingIndicator> holder, LoadingIndicator item) {
            onLoadingRowShown();
        }

        @Override
        public boolean canBindData(Object item) {
            return item instanceof LoadingIndicator;
        }

        @Override
        public int getSpanSize(int maxSpanCount) {
            return maxSpanCount;
        }
    }
}
