package app.ecommerce.product;

import android.app.Activity;
import android.content.Context;

import com.fennotro.ecommerce.ReviewActivity;

import app.common.ResponseListener;

import org.json.JSONObject;

/**
 * Reads a product's review count, stores it on the review screen as the paging limit and loads
 * the first page. The listener must be a ReviewActivity.
 */
public class ReviewRequest implements ResponseListener {

    public Context context;
    public Activity activity;
    public String productId;
    public ReviewPageListener listener;

    public ReviewRequest(Context context, Activity activity, String productId, ReviewPageListener listener, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.productId = productId;
        this.listener = listener;
    }

    @Override
    public void onResponse(String response, boolean error) {
        // An error reply stores no count and loads no page.
        if (!error) {
            int count = 0;
            try {
                count = Integer.parseInt(new JSONObject(response).getString("count"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((ReviewActivity) listener).totalCount = count;
            listener.loadMoreReviews();
        }
    }
}
