// Stand-in for the FloatingSearchView library (com.github.arimorty:floatingsearchview)
// com.arlib.floatingsearchview.FloatingSearchView, which is not served here. A search bar (home arrow,
// progress spinner, query field and the menu items of the floatingSearch_menu attribute) over a list
// of suggestions that shows while the query field has focus; each change, search and click goes to
// the listener set for it.
package com.arlib.floatingsearchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

import java.util.ArrayList;
import java.util.List;

public class FloatingSearchView extends LinearLayout {

    private final ImageView leftAction;
    private final ProgressBar searchProgress;
    private final EditText queryField;
    private final LinearLayout suggestionsList;
    private final List<SearchSuggestion> suggestions = new ArrayList<>();
    private String oldQuery = "";
    private OnQueryChangeListener queryListener;
    private OnSearchListener searchListener;
    private OnHomeActionClickListener homeActionClickListener;
    private OnMenuItemClickListener menuItemClickListener;
    private OnFocusChangeListener focusChangeListener;

    public FloatingSearchView(Context context) {
        this(context, null);
    }

    public FloatingSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setPadding(padding, padding, padding, padding);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        leftAction = new ImageView(context);
        DrawerArrowDrawable arrow = new DrawerArrowDrawable(context);
        arrow.setProgress(1f);
        leftAction.setImageDrawable(arrow);
        // In this stub the arrow always stays and a click only reaches the home listener, unlike
        // the library, where the left icon follows floatingSearch_leftActionMode and a click while
        // the query field has focus clears that focus.
        leftAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (homeActionClickListener != null) {
                    homeActionClickListener.onHomeClicked();
                }
            }
        });
        bar.addView(leftAction);

        searchProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        searchProgress.setVisibility(GONE);
        bar.addView(searchProgress);

        queryField = new EditText(context);
        queryField.setSingleLine(true);
        queryField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        queryField.setHint(readHint(context, attrs));
        queryField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Every text change reaches the query listener here, even one made by setSearchText
            // while the field has no focus, unlike the library, which passes changes on only while
            // the search is focused but still records the old query.
            @Override
            public void afterTextChanged(Editable s) {
                String newQuery = s.toString();
                if (queryListener != null && !newQuery.equals(oldQuery)) {
                    queryListener.onSearchTextChanged(oldQuery, newQuery);
                }
                oldQuery = newQuery;
            }
        });
        queryField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (searchListener != null) {
                    searchListener.onSearchAction(getQuery());
                }
                setSearchFocused(false);
                return true;
            }
        });
        queryField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                suggestionsList.setVisibility(hasFocus && !suggestions.isEmpty() ? VISIBLE : GONE);
                if (focusChangeListener != null && hasFocus) {
                    focusChangeListener.onFocus();
                } else if (focusChangeListener != null) {
                    focusChangeListener.onFocusCleared();
                }
            }
        });
        bar.addView(queryField, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addMenuItems(context, attrs, bar);

        suggestionsList = new LinearLayout(context);
        suggestionsList.setOrientation(VERTICAL);
        suggestionsList.setVisibility(GONE);
        addView(suggestionsList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnQueryChangeListener(OnQueryChangeListener listener) {
        this.queryListener = listener;
    }

    public void setOnSearchListener(OnSearchListener listener) {
        this.searchListener = listener;
    }

    public void setOnHomeActionClickListener(OnHomeActionClickListener listener) {
        this.homeActionClickListener = listener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        this.focusChangeListener = listener;
    }

    public void setSearchText(CharSequence text) {
        queryField.setText(text);
        queryField.setSelection(queryField.length());
    }

    public String getQuery() {
        return queryField.getText().toString();
    }

    /**
     * Gives the query field focus (showing the suggestions) or takes it away; returns whether the
     * field has focus afterwards.
     */
    public boolean setSearchFocused(boolean focused) {
        if (focused) {
            queryField.requestFocus();
        } else {
            queryField.clearFocus();
        }
        return queryField.hasFocus();
    }

    public void swapSuggestions(List<? extends SearchSuggestion> newSearchSuggestions) {
        suggestions.clear();
        suggestions.addAll(newSearchSuggestions);
        suggestionsList.removeAllViews();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        // Each row is a plain TextView showing the suggestion body with no icon, unlike the
        // library, which lists suggestions in an animated RecyclerView and lets a bind callback
        // style each row.
        for (final SearchSuggestion suggestion : suggestions) {
            TextView row = new TextView(getContext());
            row.setText(suggestion.getBody());
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchListener != null) {
                        searchListener.onSuggestionClicked(suggestion);
                    }
                    setSearchFocused(false);
                }
            });
            suggestionsList.addView(row);
        }
        suggestionsList.setVisibility(queryField.hasFocus() && !suggestions.isEmpty() ? VISIBLE : GONE);
    }

    /**
     * Swaps the home arrow for the progress spinner.
     */
    public void showProgress() {
        leftAction.setVisibility(GONE);
        searchProgress.setVisibility(VISIBLE);
    }

    /**
     * Brings the home arrow back in place of the progress spinner.
     */
    public void hideProgress() {
        searchProgress.setVisibility(GONE);
        leftAction.setVisibility(VISIBLE);
    }

    private void addMenuItems(Context context, AttributeSet attrs, LinearLayout bar) {
        int menuRes = 0;
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("floatingSearch_menu".equals(attrs.getAttributeName(i))) {
                    menuRes = attrs.getAttributeResourceValue(i, 0);
                }
            }
        }
        if (menuRes == 0) {
            return;
        }
        Menu menu = new PopupMenu(context, bar).getMenu();
        new MenuInflater(context).inflate(menuRes, menu);
        // Every visible item goes on the bar, as its icon or else its title, whatever its
        // showAsAction, unlike the library, which puts items that are not shown as actions or do
        // not fit into an overflow menu.
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            View itemView;
            if (item.getIcon() != null) {
                ImageView icon = new ImageView(context);
                icon.setImageDrawable(item.getIcon());
                icon.setContentDescription(item.getTitle());
                itemView = icon;
            } else {
                TextView title = new TextView(context);
                title.setText(item.getTitle());
                itemView = title;
            }
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuItemClickListener != null) {
                        menuItemClickListener.onActionMenuItemSelected(item);
                    }
                }
            });
            bar.addView(itemView);
        }
    }

    private static CharSequence readHint(Context context, AttributeSet attrs) {
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("floatingSearch_searchHint".equals(attrs.getAttributeName(i))) {
                    int resId = attrs.getAttributeResourceValue(i, 0);
                    return resId != 0 ? context.getText(resId) : attrs.getAttributeValue(i);
                }
            }
        }
        return null;
    }

    public interface OnQueryChangeListener {
        void onSearchTextChanged(String oldQuery, String newQuery);
    }

    public interface OnSearchListener {
        void onSuggestionClicked(SearchSuggestion searchSuggestion);

        void onSearchAction(String currentQuery);
    }

    public interface OnHomeActionClickListener {
        void onHomeClicked();
    }

    public interface OnMenuItemClickListener {
        void onActionMenuItemSelected(MenuItem item);
    }

    public interface OnFocusChangeListener {
        void onFocus();

        void onFocusCleared();
    }
}
