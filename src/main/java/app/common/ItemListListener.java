/*
 * Receives the id and name pairs parsed from an item list answer.
 */
package app.common;

import java.util.ArrayList;

public interface ItemListListener {
    void onItemsLoaded(ArrayList<IdNamePair> itemsList);
}
