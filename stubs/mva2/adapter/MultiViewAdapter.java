// Stand-in for MultiViewAdapter 2.x (dev.ahamed.mva2:adapter) mva2.adapter.MultiViewAdapter, which is not
// served here. A RecyclerView adapter made of sections laid end to end; each item is shown by the
// first registered binder whose canBindData accepts it. An infinite loading helper adds its loading
// row after the last section.
package mva2.adapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mva2.adapter.decorator.Decorator;
import mva2.adapter.util.InfiniteLoadingHelper;

public class MultiViewAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    private final List<ItemBinder> binders = new ArrayList<>();
    private final List<Section> sections = new ArrayList<>();
    private InfiniteLoadingHelper infiniteLoadingHelper;
    private int spanCount = 1;

    private final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            return binderAt(position).getSpanSize(spanCount);
        }
    };

    private final RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position == RecyclerView.NO_POSITION || position >= getItemCount()) {
                return;
            }
            for (Decorator decorator : decoratorsAt(position)) {
                decorator.getItemOffsets(outRect, view, parent, state, position);
            }
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                if (position == RecyclerView.NO_POSITION || position >= getItemCount()) {
                    continue;
                }
                for (Decorator decorator : decoratorsAt(position)) {
                    decorator.onDraw(canvas, parent, state, child, position);
                }
            }
        }
    };

    public void registerItemBinders(ItemBinder... itemBinders) {
        Collections.addAll(binders, itemBinders);
    }

    public void addSection(Section section) {
        section.adapter = this;
        int index = sections.size();
        if (infiniteLoadingHelper != null) {
            // The loading row stays after every section.
            index--;
        }
        int start = offsetAt(index);
        sections.add(index, section);
        notifyItemRangeInserted(start, section.getCount());
    }

    public void setInfiniteLoadingHelper(InfiniteLoadingHelper helper) {
        if (infiniteLoadingHelper != null) {
            Section old = infiniteLoadingHelper.getLoadingSection();
            int start = offsetOf(old);
            int count = old.getCount();
            sections.remove(old);
            notifyItemRangeRemoved(start, count);
        }
        infiniteLoadingHelper = helper;
        binders.add(helper.getItemBinder());
        Section loadingSection = helper.getLoadingSection();
        loadingSection.adapter = this;
        int start = offsetAt(sections.size());
        sections.add(loadingSection);
        notifyItemRangeInserted(start, loadingSection.getCount());
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return spanSizeLookup;
    }

    public RecyclerView.ItemDecoration getItemDecoration() {
        return itemDecoration;
    }

    @Override
    public int getItemCount() {
        return offsetAt(sections.size());
    }

    @Override
    public int getItemViewType(int position) {
        return binders.indexOf(binderAt(position));
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return binders.get(viewType).createViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        Object item = itemAt(position);
        holder.setItem(item);
        binders.get(holder.getItemViewType()).bindViewHolder(holder, item);
    }

    int offsetOf(Section section) {
        return offsetAt(sections.indexOf(section));
    }

    private int offsetAt(int sectionIndex) {
        int offset = 0;
        for (int i = 0; i < sectionIndex; i++) {
            offset += sections.get(i).getCount();
        }
        return offset;
    }

    private Object itemAt(int position) {
        int offset = position;
        for (Section section : sections) {
            if (offset < section.getCount()) {
                return section.getItem(offset);
            }
            offset -= section.getCount();
        }
        throw new IndexOutOfBoundsException("No item at position " + position + " of " + getItemCount());
    }

    private ItemBinder binderAt(int position) {
        Object item = itemAt(position);
        for (ItemBinder binder : binders) {
            if (binder.canBindData(item)) {
                return binder;
            }
        }
        throw new IllegalStateException("No ItemBinder registered for " + item.getClass().getName());
    }

    private List<Decorator> decoratorsAt(int position) {
        return binderAt(position).decorators;
    }
}
