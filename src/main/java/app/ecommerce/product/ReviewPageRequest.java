/*
 * Sends one request through ApiRequest, with this object as its response handler. onResponse reads
 * the "reviews" array into ReviewItem objects, keeping every field as a string. A non-error reply
 * calls showReviews once, even when the list is empty.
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

/**
 * Loads one page of a product's reviews and hands them to the listener.
 */
public class ReviewPageRequest implements ResponseListener {

    public Context context;
    public Activity activity;
    public String url;
    /**
     * Sent as given; this class adds no encryption of its own.
     */
    public HashMap<String, String> params;
    public ReviewListener listener;
    public Boolean showProgress;

    public ReviewPageRequest(Context context, Activity activity, String url, HashMap<String, String> params, ReviewListener listener, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.showProgress = showProgress;
    }

    public void send() {
        new ApiRequest(context, activity, url, params, this, showProgress).send();
    }

    @Override
    public void onResponse(String response, boolean error) {
        // An error reply never calls the listener, so the review list is not told that the page
        // failed.
        if (!error) {
            ArrayList<ReviewItem> reviews = new ArrayList<>();
            // A parse failure keeps the reviews read so far.
            try {
                JSONArray jsonArray = new JSONObject(response).getJSONArray("reviews");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    // A review missing any of the four keys throws here, which ends the loop;
                    // later reviews are lost.
                    reviews.add(new ReviewItem(object.getString("customer_name"), object.getString("rating"),
                            object.getString("review"), object.getString("date")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            listener.showReviews(reviews);
        }
    }
}
