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

    /**
     * Regaining focus reloads the suggestions for the text already in the bar.
     */
    @Override
    public void onFocus() {
        SearchActivity.searchProducts(activity, activity.searchView.getQuery());
    }

    /**
     * Losing focus stops any suggestion progress shown in the bar.
     */
    @Override
    public void onFocusCleared() {
        activity.searchView.hideProgress();
    }
}
