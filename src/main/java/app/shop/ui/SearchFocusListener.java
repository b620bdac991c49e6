package app.shop.ui;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.fennotro.ecommerce.SearchActivity;

/**
 * Holds the search screen for the focus callback it is registered for.
 */
public class SearchFocusListener implements FloatingSearchView.OnFocusChangeListener {
    public final SearchActivity activity;

    public SearchFocusListener(SearchActivity activity) {
        this.activity = activity;
    }
}
