package app.ecommerce.product;

import android.app.Activity;
import android.content.Context;

import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.ResponseListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Asks how many products a brand, category or subcategory has (type is an ItemType name) and
 * tells the listener, which then loads the first page.
 */
public class ProductCountRequest implements ResponseListener {

    public Context context;
    public Activity activity;
    public String type;
    public String id;
    public TotalPagesListener listener;
    public Boolean showProgress;

    public ProductCountRequest(Context context, Activity activity, String type, String id, TotalPagesListener listener, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.type = type;
        this.id = id;
        this.listener = listener;
        this.showProgress = showProgress;
    }

    /**
     * Both values are encrypted before sending. type is an ItemType value as text, e.g. "4".
     */
    public void send() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", AppUtils.encrypt(type));
        params.put("id", AppUtils.encrypt(id));
        new ApiRequest(context, activity, ApiUrls.PRODUCT_COUNT, params, this, showProgress).send();
    }

    @Override
    public void onResponse(String response, boolean error) {
        // An error reply never calls the listener, so paging does not start.
        if (!error) {
            // A missing or non-numeric count gives 0, so paging stops at once.
            Integer count = 0;
            try {
                // getString also accepts a numeric count. A decimal like "12.0" fails parseInt and
                // leaves 0.
                count = Integer.parseInt(new JSONObject(response).getString("count"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs even when the count could not be read.
            listener.onTotalPages(count);
        }
    }
}
