// Stand-in for MultiViewAdapter 2.x extension (dev.ahamed.mva2:ext)
// mva2.extension.decorator.DividerDecoration, which is not served here. Draws the theme's list divider
// (android:listDivider) after each row of its binder: below it in a vertical list (orientation 1),
// to its right in a horizontal one (0).
package mva2.extension.decorator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import mva2.adapter.MultiViewAdapter;
import mva2.adapter.decorator.Decorator;

public class DividerDecoration extends Decorator {

    private static final int HORIZONTAL = 0;

    private final Drawable divider;
    private final int orientation;

    public DividerDecoration(MultiViewAdapter adapter, Context context, int orientation) {
        super(adapter);
        this.orientation = orientation;
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = attributes.getDrawable(0);
        attributes.recycle();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state,
                               int adapterPosition) {
        if (divider == null) {
            return;
        }
        if (orientation == HORIZONTAL) {
            outRect.right += divider.getIntrinsicWidth();
        } else {
            outRect.bottom += divider.getIntrinsicHeight();
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state, View child,
                       int adapterPosition) {
        if (divider == null) {
            return;
        }
        if (orientation == HORIZONTAL) {
            int left = child.getRight();
            divider.setBounds(left, child.getTop(), left + divider.getIntrinsicWidth(), child.getBottom());
        } else {
            int top = child.getBottom();
            divider.setBounds(child.getLeft(), top, child.getRight(), top + divider.getIntrinsicHeight());
        }
        divider.draw(canvas);
    }
}
