package app.listeners.home;

import android.view.ViewTreeObserver;
import android.widget.GridLayout;

import com.fennotro.ui.EcommerceFragmentNew;

/**
 * Sizes every cell of the top products grid to an equal share once layout gives it a size.
 */
public class EcommerceGridYLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final EcommerceFragmentNew fragment;

    public EcommerceGridYLayoutListener(EcommerceFragmentNew fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        // Sizes the cells once; setting their params again on every pass would lay the grid out without end.
        this.fragment.topProductsGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // Width and height are known only after layout, which is why this runs as a global layout
        // callback.
        int gridWidth = this.fragment.topProductsGrid.getWidth();
        int gridHeight = this.fragment.topProductsGrid.getHeight();
        int numColumns = this.fragment.topProductsGrid.getColumnCount();
        int numRows = this.fragment.topProductsGrid.getRowCount();

        // Each cell gets an equal share of the grid's size
        int cardWidth = (gridWidth) / numColumns;
        // Integer division drops the remainder: a 1000px grid with 3 columns gives 333px cells and
        // 1px unused.
        int cardHeight = gridHeight / numRows;

        for (int i = 0; i < numRows; i++) {
            for (int j = 0; j < numColumns; j++) {
                // Cells are read row by row; a cell with no child (fewer products than cells) is
                // skipped.
                if (this.fragment.topProductsGrid.getChildAt(i * numColumns + j) == null) continue;
                GridLayout.LayoutParams params = (GridLayout.LayoutParams) this.fragment.topProductsGrid.getChildAt(i * numColumns + j).getLayoutParams();
                params.width = cardWidth + 0;
                params.height = cardHeight + 0;
                // Margins are zeroed so the cells fill the grid exactly.
                params.setMargins(0, 0, 0, 0);
                this.fragment.topProductsGrid.getChildAt(i * numColumns + j).setLayoutParams(params);
            }
        }
    }
}
