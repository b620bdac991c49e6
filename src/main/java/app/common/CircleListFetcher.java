/*
 * Fetches the circle list with a progress dialog and turns the JSON array answer into Circle
 * objects for the listener.
 */
package app.common;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleListFetcher implements ResponseListener {

    public Context context;
    public CircleListListener listener;
    public Activity activity;

    public CircleListFetcher(Context context, Activity activity, CircleListListener listener) {
        this.context = context;
        this.listener = listener;
        this.activity = activity;
    }

    public void fetch() {
        HashMap<String, String> params = new HashMap<>();
        ApiRequest apiRequest = new ApiRequest(context, activity, ApiUrls.CIRCLE_LIST, params, this, true);
        apiRequest.send();
    }

    @Override
    public void onResponse(String response, boolean error) {
        // An error ends here without a callback, so the listener is called only for a non-error
        // answer.
        if(error) {
            return;
        }

        ArrayList<Circle> circleList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String id = jsonObject.getString("circle_id");
                String name = jsonObject.getString("circle_name");
                circleList.add(new Circle(id, name));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        listener.onCirclesLoaded(circleList);
    }
}
