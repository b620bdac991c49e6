package app.listeners.home;

import android.view.ViewTreeObserver;
import android.widget.GridLayout;

import com.fennotro.ui.EcommerceFragmentNew;

/**
 * Sizes every cell of the categories grid to an equal share once layout gives it a size.
 */
public class EcommerceGridXLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final EcommerceFragmentNew fragment;

    public EcommerceGridXLayoutListener(EcommerceFragmentNew fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        // Sizes the cells once; setting their params again on every pass would lay the grid out without end.
        fragment.categoriesGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // Sizes are read here because they are known only after layout.
        int gridWidth = fragment.categoriesGrid.getWidth();
        int gridHeight = fragment.categoriesGrid.getHeight();
        int numColumns = fragment.categoriesGrid.getColumnCount();
        int numRows = fragment.categoriesGrid.getRowCount();

        // Each cell gets an equal share of the grid's size
        int cardWidth = (gridWidth) / numColumns;
        // Integer division drops the remainder: a 1000px grid with 4 columns gives 250px cells.
        int cardHeight = gridHeight / numRows;

        for (int i = 0; i < numRows; i++) {
            for (int j = 0; j < numColumns && i * numColumns + j < fragment.categoriesGrid.getChildCount(); j++) {
                // Children are taken row by row; a last row that is not full has fewer of them.
                GridLayout.LayoutParams params = (GridLayout.LayoutParams) fragment.categoriesGrid.getChildAt(i * numColumns + j).getLayoutParams();
                params.width = cardWidth + 0;
                params.height = cardHeight + 0;
                params.setMargins(0, 0, 0, 0);
                fragment.categoriesGrid.getChildAt(i * numColumns + j).setLayoutParams(params);
            }
        }
    }
}
