package app.listeners.home;

import android.view.ViewTreeObserver;
import android.widget.GridLayout;

import com.fennotro.ui.EcommerceFragmentNew;

/**
 * Sizes every cell of the featured products grid to an equal share once layout gives it a size.
 */
public class EcommerceGridZLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final EcommerceFragmentNew fragment;

    public EcommerceGridZLayoutListener(EcommerceFragmentNew fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        // Sizes the cells once; setting their params again on every pass would lay the grid out without end.
        this.fragment.featuredProductsGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // Sizes are read here because they are known only after layout.
        int gridWidth = this.fragment.featuredProductsGrid.getWidth();
        int gridHeight = this.fragment.featuredProductsGrid.getHeight();
        int numColumns = this.fragment.featuredProductsGrid.getColumnCount();
        int numRows = this.fragment.featuredProductsGrid.getRowCount();

        // Each cell gets an equal share of the grid's size
        int cardWidth = (gridWidth) / numColumns;
        // Integer division drops the remainder: a 900px grid with 2 rows gives 450px cells.
        int cardHeight = gridHeight / numRows;

        for (int i = 0; i < numRows; i++) {
            for (int j = 0; j < numColumns; j++) {
                // Children are taken row by row as i times columns plus j; cells past the last
                // child are skipped.
                if (i * numColumns + j >= this.fragment.featuredProductsGrid.getChildCount()) {
                    break;
                }
                GridLayout.LayoutParams params = (GridLayout.LayoutParams) this.fragment.featuredProductsGrid.getChildAt(i * numColumns + j).getLayoutParams();
                params.width = cardWidth + 0;
                params.height = cardHeight + 0;
                params.setMargins(0, 0, 0, 0);
                this.fragment.featuredProductsGrid.getChildAt(i * numColumns + j).setLayoutParams(params);
            }
        }
    }
}
