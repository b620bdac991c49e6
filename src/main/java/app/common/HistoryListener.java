/*
 * Callback receiving parsed history rows, each a map from field name to string value.
 */
package app.common;

import java.util.ArrayList;
import java.util.HashMap;

public interface HistoryListener {
    void onHistoryLoaded(ArrayList<HashMap<String, String>> arrayList);
}
