package app.shop.ui;

import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.MenuItem;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.fennotro.ecommerce.SearchActivity;

/**
 * Holds the search screen for the menu callback it is registered for.
 */
public class SearchMenuListener implements FloatingSearchView.OnMenuItemClickListener {
    public final SearchActivity activity;

    public SearchMenuListener(SearchActivity activity) {
        this.activity = activity;
    }

    /**
     * The menu's voice action starts speech recognition; the result comes back to the screen's
     * onActivityResult under its speech request code.
     */
    @Override
    public void onActionMenuItemSelected(MenuItem item) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        activity.startActivityForResult(intent, activity.speechRequestCode);
    }
}
