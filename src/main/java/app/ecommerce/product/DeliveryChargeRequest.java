/*
 * Handles the reply to a request whose JSON holds a default_address object. The reply's fields
 * become an Address with the fixed id "-1", which goes to the listener. A second request then asks
 * for the delivery charges, and the same listener receives that reply.
 */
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
 * Handles the customer's default address: shows it on the checkout screen, then asks the delivery
 * charge for its pincode. The charge reply goes to the checkout screen.
 */
public class DeliveryChargeRequest implements ResponseListener {

    public Context context;
    public Activity activity;
    public String url;
    public HashMap<String, String> params;
    public AddressSelectListener listener;
    /**
     * Passed unchanged to the delivery-charge request, so that request shows progress only if this
     * one was set to.
     */
    public Boolean showProgress;

    public DeliveryChargeRequest(Context context, Activity activity, String url, HashMap<String, String> params, AddressSelectListener listener, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.showProgress = showProgress;
    }

    @Override
    public void onResponse(String response, boolean error) {
        // On an error reply nothing happens at all: no address is set and no charge is requested.
        if (!error) {
            try {
                // The profile address has the id "-1", as in the address list.
                JSONObject defaultAddress = new JSONObject(response).getJSONObject("default_address");
                // All getString calls run before setAddress, so a missing key throws first and the
                // screen gets no address. The name joins first and last name with a space, as "A
                // B"; the address line joins address and village with ", ".
                Address address = new Address("-1",
                        defaultAddress.getString("first_name") + " " + defaultAddress.getString("last_name"),
                        defaultAddress.getString("mobile"),
                        defaultAddress.getString("address") + ", " + defaultAddress.getString("village"),
                        defaultAddress.getString("taluka"), defaultAddress.getString("district"),
                        defaultAddress.getString("state"), defaultAddress.getString("pincode"));
                // The address is shown before the charge request is sent, so it stays on screen
                // even if that request fails.
                listener.setAddress(address);

                HashMap<String, String> chargeParams = new HashMap<>();
                // The pincode is encrypted, like the parameters of the other requests.
                chargeParams.put("pincode", AppUtils.encrypt(address.pincode));
                new ApiRequest(context, activity, ApiUrls.DELIVERY_CHARGES, chargeParams, listener, showProgress).send();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
