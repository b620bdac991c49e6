/*
 * Sends a product id to the server and passes the rating fields of the reply to a RatingCallback.
 * Call submitRating after construction. The request names this object as its listener, so the
 * reply comes back through onResponse. Only a reply without an error can reach the callback.
 */
package app.ecommerce.product;

import android.app.Activity;
import android.content.Context;

import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.ResponseListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductRatingTask implements ResponseListener {

    public Context context;
    public Activity activity;
    public String token;
    public String productId;
    public RatingCallback callback;

    public ProductRatingTask(Context context, Activity activity, String token, String productId, RatingCallback callback, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.token = token;
        this.productId = productId;
        this.callback = callback;
    }

    public void submitRating() {
        HashMap<String, String> params = new HashMap<>();
        // The id goes through AppUtils.encrypt before it is sent.
        params.put("product_id", AppUtils.encrypt(productId));
        ApiRequest apiRequest = new ApiRequest(context, activity, token, params, this, true);
        apiRequest.send();
    }

    @Override
    public void onResponse(String response, boolean error) {

        if(!error) {
            // A bare "1" reply produces an empty rating id and review, with rating "0".
            if(response.equals("1")) {
                callback.onRatingResult("", "0", "", productId);
            } else {
                JSONObject jObject;
                try {
                    jObject = new JSONObject(response);
                    String rating = jObject.getString("rating");
                    String review = jObject.getString("review");
                    String ratingId = jObject.getString("rating_id");

                    // Unparseable JSON or a missing key is only printed, and the callback is then
                    // never called.
                    callback.onRatingResult(ratingId, rating, review, productId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
