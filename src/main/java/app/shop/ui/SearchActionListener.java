package app.shop.ui;

import android.view.View;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.fennotro.ecommerce.SearchActivity;

import app.ecommerce.product.ProductCountRequest;
import app.ecommerce.product.SearchItem;

/**
 * Holds the search screen for the action callback it is registered for.
 */
public class SearchActionListener implements FloatingSearchView.OnSearchListener {
    public final SearchActivity activity;

    public SearchActionListener(SearchActivity activity) {
        this.activity = activity;
    }

    /**
     * A picked suggestion becomes the selected item: the product list restarts from the first page
     * once its product count has arrived.
     */
    @Override
    public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
        SearchItem item = (SearchItem) searchSuggestion;
        activity.selectedItem = item;
        activity.offset = SearchActivity.FIRST_PAGE;
        activity.searchView.setSearchText(item.name);
        activity.searchView.setSearchFocused(false);
        activity.productsRecycler.setVisibility(View.GONE);
        activity.loadingShimmer.setVisibility(View.VISIBLE);
        new ProductCountRequest(activity, activity, item.type, item.id, activity, false).send();
    }

    /**
     * The keyboard's search key asks for suggestions for the typed text.
     */
    @Override
    public void onSearchAction(String currentQuery) {
        SearchActivity.searchProducts(activity, currentQuery);
    }
}
