/*
 * Shows the customer's name and profile photo from a profile reply in the home screen header.
 */
package app.ecommerce.product;

import android.app.Activity;
import android.content.Context;

import com.fennotro.HomeActivity;
import com.fennotro.ui.EcommerceFragmentNew;

import app.common.AppUtils;
import app.common.ResponseListener;

import org.json.JSONObject;

public class ProfileLoader implements ResponseListener {

    public Context context;
    public Activity activity;
    public ProfileListener listener;

    public ProfileLoader(Context context, Activity activity, ProfileListener listener, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject json = new JSONObject(response);
                // Joins the first and last names with one space; a missing key throws and nothing
                // is updated.
                String username = json.getString("first_name") + " " + json.getString("last_name");
                String profilePhoto = json.getString("photo_file");

                EcommerceFragmentNew fragment = (EcommerceFragmentNew) listener;
                // The name and image views are static fields of HomeActivity, so the update
                // happens only when the fragment is hosted there and its context field is set.
                if (fragment.context != null && fragment.getActivity() instanceof HomeActivity) {
                    HomeActivity.customerNameView.setText(username);
                    // The photo_file value is passed unchanged as the image source.
                    AppUtils.loadImage(fragment.requireContext(), HomeActivity.profileImage, profilePhoto);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
