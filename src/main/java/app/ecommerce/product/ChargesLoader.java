/*
 * Turns a cancellation-charges reply into display text and passes it to the order details screen's
 * showCancelConfirmation.
 */
package app.ecommerce.product;

import android.app.Activity;
import android.content.Context;

import com.fennotro.ecommerce.OrdersDetailsActivity;

import app.common.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargesLoader implements ResponseListener {
    public Context context;
    public Activity activity;
    public ChargesListener listener;

    public ChargesLoader(Context context, Activity activity, ChargesListener listener, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;

    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // A bare "1" reply means zero charges. The listener must be an OrdersDetailsActivity
            // for either cast to work.
            if (response.equals("1")) {
                ((OrdersDetailsActivity) listener).showCancelConfirmation("₹0.00");
            } else {
                try {
                    JSONObject json = new JSONObject(response);
                    String charges = json.getString("charges");
                    String isFlatPercent = json.getString("is_flat_percent");

                    // When is_flat_percent matches ActionKind.DEFAULT_KIND, charges "10" becomes
                    // "10%"; any other value gives "₹10".
                    if (isFlatPercent.equals(ActionKind.DEFAULT_KIND.toString())) {
                        charges = charges + "%";
                    } else {
                        charges = "₹" + charges;
                    }

                    ((OrdersDetailsActivity) listener).showCancelConfirmation(charges);

                } catch (JSONException e) {
                    // A reply that is not JSON or lacks either key shows no confirmation at all.
                    e.printStackTrace();
                }
            }
        }
    }
}
