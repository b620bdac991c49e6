/*
 * Sends one request through ApiRequest, with this object as its response handler. onResponse turns
 * the "products" array into ProductItem objects, each with its variants as CartItem objects.
 * Numbers are normalised to plain strings on the way. A non-error reply always reaches the
 * listener exactly once, even when the list is empty.
 */
package app.ecommerce.product;

import android.app.Activity;
import android.content.Context;

import app.common.ApiRequest;
import app.common.ResponseListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one page of products (a list, the wishlist or a single product's details) and hands the
 * parsed products to the listener. An error response delivers nothing.
 */
public class ProductPageRequest implements ResponseListener {

    public Context context;
    public Activity activity;
    public String url;
    /**
     * Sent as given; unlike the count and wishlist requests, this class encrypts nothing itself.
     */
    public HashMap<String, String> params;
    public ProductListListener listener;
    public Boolean showProgress;

    public ProductPageRequest(Context context, Activity activity, String url, HashMap<String, String> params, ProductListListener listener, Boolean showProgress) {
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
        // An error reply never calls the listener, so the screen is not told that the page failed.
        if (!error) {
            ArrayList<ProductItem> products = new ArrayList<>();
            // A parse failure keeps the products read so far.
            try {
                JSONObject json = new JSONObject(response);
                JSONArray jsonArray = json.getJSONArray("products");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String productId = object.getString("product_id");
                    String productName = object.getString("product_name");
                    String description = object.getString("description");
                    String brandId = object.getString("brand_id");
                    String brandName = object.getString("brand_name");
                    String image = object.getString("image");
                    // Any value other than "0" counts as wishlisted.
                    Boolean inWishlist = !object.getString("in_wishlist").equals("0");

                    BigDecimal rating;
                    try {
                        // A rating that is missing or not numeric becomes 0 instead of dropping
                        // the product.
                        rating = new BigDecimal(object.getString("rating"));
                    } catch (Exception e) {
                        rating = BigDecimal.ZERO;
                    }

                    ArrayList<CartItem> variants = new ArrayList<>();
                    // The key is spelled "varients" in the response.
                    JSONArray jsonVariants = object.getJSONArray("varients");
                    for (int j = 0; j < jsonVariants.length(); j++) {
                        JSONObject variant = jsonVariants.getJSONObject(j);
                        String size;
                        try {
                            // Trailing zeros are removed and no exponent is used: "1.500" becomes
                            // "1.5", "2.00" becomes "2", and "100" stays "100". A value that is
                            // not numeric becomes "0".
                            size = new BigDecimal(variant.getString("size")).stripTrailingZeros().toPlainString();
                        } catch (Exception e) {
                            size = "0";
                        }
                        String quantity;
                        try {
                            // Normalised the same way as size, so "3.0" becomes "3"; a missing or
                            // non-numeric quantity becomes "0".
                            quantity = new BigDecimal(variant.getString("cart_quantity")).stripTrailingZeros().toPlainString();
                        } catch (Exception e) {
                            quantity = "0";
                        }
                        // unit_price and discount are kept as raw strings; a missing variant key
                        // throws and ends the whole loop.
                        variants.add(new CartItem(variant.getString("product_details_id"), size, variant.getString("measurement_unit"),
                                variant.getString("unit_name"), variant.getString("unit_price"), variant.getString("discount"), quantity));
                    }

                    // The product is added only after all its fields and variants are read, so a
                    // product that fails partway is dropped whole. The rating is rounded half up
                    // to one decimal, then trailing zeros are removed: "4.25" becomes "4.3",
                    // "3.96" becomes "4.0" and then "4", and 0 becomes "0".
                    products.add(new ProductItem(productId, productName, description, brandId, brandName, image,
                            rating.setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString(), inWishlist, variants));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Called even with an empty list, for example when the "products" key is missing.
            listener.onProductsLoaded(products);
        }
    }
}
