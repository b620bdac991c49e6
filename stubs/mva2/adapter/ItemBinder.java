// Stand-in for MultiViewAdapter 2.x (dev.ahamed.mva2:adapter) mva2.adapter.ItemBinder, which is not served
// here. A binder makes and fills the rows of the items it can bind; the adapter picks the first
// registered binder whose canBindData accepts an item.
package mva2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import mva2.adapter.decorator.Decorator;

public abstract class ItemBinder<M, VH extends ItemViewHolder<M>> {

    final List<Decorator> decorators = new ArrayList<>();

    public abstract VH createViewHolder(ViewGroup parent);

    public abstract void bindViewHolder(VH holder, M item);

    public abstract boolean canBindData(Object item);

    /**
     * Columns one row of this binder takes in a grid; one column unless a binder says otherwise.
     */
    public int getSpanSize(int maxSpanCount) {
        return 1;
    }

    public void addDecorator(Decorator decorator) {
        decorators.add(decorator);
    }

    protected View inflate(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }
}
