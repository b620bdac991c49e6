package app.shop.ui;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.fennotro.ecommerce.SearchActivity;

/**
 * Holds the search screen for the suggestion callback it is registered for.
 */
public class SearchSuggestionListener implements FloatingSearchView.OnQueryChangeListener {
    public final SearchActivity activity;

    public SearchSuggestionListener(SearchActivity activity) {
        this.activity = activity;
    }

    /**
     * Each change of the query asks the server for suggestions; queries under 3 characters are
     * ignored there.
     */
    @Override
    public void onSearchTextChanged(String oldQuery, String newQuery) {
        SearchActivity.searchProducts(activity, newQuery);
    }
}
