// Stand-in for MultiViewAdapter 2.x (dev.ahamed.mva2:adapter) mva2.adapter.decorator.Decorator, which is
// not served here. Draws around the rows of the binder it is added to.
package mva2.adapter.decorator;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import mva2.adapter.MultiViewAdapter;

public abstract class Decorator {

    protected final MultiViewAdapter adapter;

    public Decorator(MultiViewAdapter adapter) {
        this.adapter = adapter;
    }

    public abstract void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state,
                                        int adapterPosition);

    public abstract void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state, View child,
                                int adapterPosition);
}
