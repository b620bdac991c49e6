/*
 * Turns a cart-count reply into the fragment's cartCount field and asks the host activity to
 * rebuild its options menu. It offers no way to send a request and only reacts when onResponse is
 * called.
 */
package app.ecommerce.product;

import android.app.Activity;
import android.content.Context;

import com.fennotro.ui.EcommerceFragmentNew;

import app.common.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class CartCountLoader implements ResponseListener {

    public Context context;
    public Activity activity;
    public CartCountListener listener;

    public CartCountLoader(Context context, Activity activity, CartCountListener listener, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // The count falls back to 0 when the reply is not JSON, lacks "count", or holds a
        // non-integer such as "2.5".
        if (!isError) {
            Integer cartCount = 0;
            try {
                JSONObject json = new JSONObject(response);
                String count = json.getString("count");
                try {
                    cartCount = Integer.parseInt(count);
                } catch (Exception e) {
                    cartCount = 0;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The listener must be an EcommerceFragmentNew or this cast throws; a null context
            // field skips the update.
            EcommerceFragmentNew fragment = (EcommerceFragmentNew) listener;
            if (fragment.context != null) {
                fragment.cartCount = cartCount;
                // Invalidating the menu makes the activity rebuild it, so the new count can be
                // drawn.
                fragment.requireActivity().invalidateOptionsMenu();
            }
        }
    }
}
