/*
 * Requests a category list and turns the JSON array reply into CategoryItem objects for a
 * CategoryListener. Call fetch to send the request; the reply comes back through onResponse, which
 * builds the list and hands it on.
 */
package app.ecommerce.product;

import android.app.Activity;
import android.content.Context;

import app.common.ApiRequest;
import app.common.ResponseListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryLoader implements ResponseListener {

    public Context context;
    public Activity activity;
    public String url;
    public HashMap<String, String> params;
    public CategoryListener listener;

    public CategoryLoader(Context context, Activity activity, String url, HashMap<String, String> params, CategoryListener listener, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
    }

    public void fetch() {
        // Passes this object as the response callback and FALSE as the last ApiRequest argument,
        // whatever showProgress was.
        new ApiRequest(context, activity, url, params, this, Boolean.FALSE).send();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            ArrayList<CategoryItem> categories = new ArrayList<>();
            // Any failure, such as a missing key in one entry, stops the loop and keeps the
            // entries before it, so three entries with the second one broken yield one item.
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String categoryID = object.getString("category_id");
                    String categoryName = object.getString("category_name");
                    String categoryIMG = object.getString("category_img");
                    categories.add(new CategoryItem(categoryID, categoryName, categoryIMG));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Called even when parsing failed, so the listener may get an empty list.
            listener.showCategories(categories);
        }
    }
}
