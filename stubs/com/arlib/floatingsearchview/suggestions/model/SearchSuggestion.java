// Stand-in for the FloatingSearchView library (com.github.arimorty:floatingsearchview)
// com.arlib.floatingsearchview.suggestions.model.SearchSuggestion, which is not served here. One row of
// the suggestion list; its body is the text shown.
package com.arlib.floatingsearchview.suggestions.model;

import android.os.Parcelable;

public interface SearchSuggestion extends Parcelable {

    String getBody();
}
