// Stand-in for MultiViewAdapter 2.x (dev.ahamed.mva2:adapter) mva2.adapter.ItemViewHolder, which is not
// served here. Holds one row's views and the item last bound to them.
package mva2.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemViewHolder<M> extends RecyclerView.ViewHolder {

    private M item;

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    public M getItem() {
        return item;
    }

    void setItem(M item) {
        this.item = item;
    }
}
