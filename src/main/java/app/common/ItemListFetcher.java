/*
 * Fetches the item list for the caller's params with a progress dialog and turns the JSON array
 * answer into IdNamePair entries for the listener.
 */
package app.common;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemListFetcher implements ResponseListener {

    public Context context;
    public HashMap<String, String> params;
    public ItemListListener listener;
    public Activity activity;

    /**
     * status and showProgress are not stored; fetch() always shows progress.
     */
    public ItemListFetcher(Context context, Activity activity, String status, HashMap<String, String> params, ItemListListener listener, Boolean showProgress) {
        this.context = context;
        this.params = params;
        this.listener = listener;
        this.activity = activity;
    }

    public void fetch() {
        // params reaches ApiRequest unchanged, and there each value is run through
        // AppUtils.decrypt, so values must be in encrypted form.
        ApiRequest apiRequest = new ApiRequest(context, activity, ApiUrls.ITEM_LIST, params, this, true);
        apiRequest.send();
    }

    @Override
    public void onResponse(String response, boolean error) {
        // An error ends here with no callback to the listener.
        if(error) {
            return;
        }

        ArrayList<IdNamePair> itemsList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String id = jsonObject.getString("id");
                String name = jsonObject.getString("name");

                IdNamePair entry = new IdNamePair(id, name);
                itemsList.add(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        listener.onItemsLoaded(itemsList);
    }
}
