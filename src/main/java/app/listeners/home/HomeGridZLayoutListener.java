package app.listeners.home;

import android.view.ViewTreeObserver;
import android.widget.GridLayout;

import com.fennotro.ui.HomeFragment1;

/**
 * Sizes the service grid cells to equal shares, leaving a 5px margin on every side.
 */
public class HomeGridZLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final HomeFragment1.ServiceAdapter owner;

    public HomeGridZLayoutListener(HomeFragment1.ServiceAdapter adapter) {
        this.owner = adapter;
    }

    @Override
    public void onGlobalLayout() {
        // Sizes the cells once; setting their params again on every pass would lay the grid out without end.
        owner.fragment.servicesGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // Sizes are read here because they are known only after layout.
        int gridWidth = owner.fragment.servicesGrid.getWidth();
        int gridHeight = owner.fragment.servicesGrid.getHeight();
        int numColumns = owner.fragment.servicesGrid.getColumnCount();
        int numRows = owner.fragment.servicesGrid.getRowCount();

        // Each cell gets an equal share of the grid's size, less a 5px margin on every side
        int cardWidth = (gridWidth) / numColumns;
        // Integer division drops the remainder; a 1000px grid with 4 columns gives 250px cells.
        int cardHeight = gridHeight / numRows;

        for (int i = 0; i < numRows; i++) {
            for (int j = 0; j < numColumns; j++) {
                if (owner.fragment.servicesGrid.getChildAt(i * numColumns + j) == null) continue;
                GridLayout.LayoutParams params = (GridLayout.LayoutParams) owner.fragment.servicesGrid.getChildAt(i * numColumns + j).getLayoutParams();
                // Taking 10 off each side's share leaves room for the two 5px margins: 250 becomes
                // 240 plus 5 and 5.
                params.width = cardWidth - 10;
                params.height = cardHeight - 10;
                params.setMargins(5, 5, 5, 5);
                owner.fragment.servicesGrid.getChildAt(i * numColumns + j).setLayoutParams(params);
            }
        }
    }
}
