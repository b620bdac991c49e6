/*
 * Handles the floating search view's home-button click by ending the activity it holds.
 */
package app.shop.ui;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.fennotro.ecommerce.SearchActivity;

/**
 * The search bar's back arrow closes the search screen.
 */
public class SearchHomeListener implements FloatingSearchView.OnHomeActionClickListener {
    public final SearchActivity activity;

    public SearchHomeListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onHomeClicked() {
        // finish() removes the search screen, so the user returns to the screen that opened it.
        activity.finish();
    }
}
