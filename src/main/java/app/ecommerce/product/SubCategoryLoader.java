/*
 * Requests subcategories and converts the JSON array reply into SubCategoryItem objects for a
 * SubCategoryListener; each item carries its parent category's id and name. fetch sends the
 * request with this object as the callback, and onResponse parses and delivers the list.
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

public class SubCategoryLoader implements ResponseListener {

    public Context context;
    public Activity activity;
    public String url;
    public HashMap<String, String> params;
    public SubCategoryListener listener;

    public SubCategoryLoader(Context context, Activity activity, String url, HashMap<String, String> params, SubCategoryListener listener, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
    }

    public void fetch() {
        // The last ApiRequest argument is always FALSE here, regardless of the constructor's
        // showProgress.
        new ApiRequest(context, activity, url, params, this, Boolean.FALSE).send();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            ArrayList<SubCategoryItem> subCategories = new ArrayList<>();
            // Each entry needs all five keys. The first entry that lacks one ends parsing, and the
            // items built before it are kept.
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String subCategoryID = object.getString("sub_category_id");
                    String subCategoryName = object.getString("sub_category_name");
                    String subCategoryIMG = object.getString("sub_category_img");
                    String categoryID = object.getString("category_id");
                    String categoryName = object.getString("category_name");
                    subCategories.add(new SubCategoryItem(subCategoryID, subCategoryName, subCategoryIMG, categoryID, categoryName));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after any parse failure too, so an empty list is possible; an error reply skips
            // this call entirely.
            listener.showSubCategories(subCategories);
        }
    }
}
