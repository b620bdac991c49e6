package app.shop.ui;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.fennotro.ecommerce.SearchActivity;

/**
 * Holds the search screen for the action callback it is registered for.
 */
public class SearchActionListener implements FloatingSearchView.l_2 {
    public final SearchActivity activity;

    public SearchActionListener(SearchActivity activity) {
        this.activity = activity;
    }
}
