/*
 * Parcelable, so the search view can keep suggestions across saving and restoring. writeToParcel
 * and CREATOR must use the same field order: id, name, type. Adding a field means changing both.
 */
package app.ecommerce.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

/**
 * A search suggestion: a product, brand, category or subcategory (type is an ItemType name). The
 * search bar shows its name.
 */
public class SearchItem implements SearchSuggestion {
    public String id;
    public String name;
    public String type;

    public SearchItem(String id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    @Override
    public String getBody() {
        return this.name;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
    }

    public static final Parcelable.Creator<SearchItem> CREATOR = new Parcelable.Creator<SearchItem>() {
        @Override
        public SearchItem createFromParcel(Parcel in) {
            // Java evaluates the arguments from left to right, so the three reads follow the write
            // order: id, name, type.
            return new SearchItem(in.readString(), in.readString(), in.readString());
        }

        @Override
        public SearchItem[] newArray(int size) {
            return new SearchItem[size];
        }
    };
}
