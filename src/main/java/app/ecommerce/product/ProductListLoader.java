/*
 * Parses a products reply into ProductItem objects with their CartItem variants and fills the
 * weekly best-sellers grid of an EcommerceFragmentNew. Ratings, sizes and cart quantities pass
 * through BigDecimal so their text is normalized. Up to four products are rendered with no
 * padding, the view-all button gets the full list, and an empty result hides the section.
 */
package app.ecommerce.product;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.fennotro.patil_recharge.R;
import com.fennotro.ui.EcommerceFragmentNew;

import app.common.ResponseListener;
import app.listeners.home.WeeklyBestSellersClickListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListLoader implements ResponseListener {

    public Context context;
    public Activity activity;
    public String url;
    public HashMap<String, String> params;
    public ProductListListener2 listener;

    public ProductListLoader(Context context, Activity activity, String url, HashMap<String, String> params, ProductListListener2 listener, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // A true isError skips all parsing and leaves the shimmer showing.
        if (!isError) {
            ArrayList<ProductItem> products = new ArrayList<>();
            // A single bad product, such as one missing "varients", stops the loop; earlier
            // products are kept.
            try {
                JSONObject json = new JSONObject(response);
                JSONArray jsonArray = json.getJSONArray("products");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String productID = object.getString("product_id");
                    String productName = object.getString("product_name");
                    String description = object.getString("description");
                    String brandID = object.getString("brand_id");
                    String brandName = object.getString("brand_name");
                    String image = object.getString("image");
                    // Any value other than exactly "0", even "false", marks the product as
                    // wishlisted.
                    Boolean inWishlist = !object.getString("in_wishlist").equals("0");
                    String rating = object.getString("rating");
                    BigDecimal bigDecimalRating;
                    try {
                        bigDecimalRating = new BigDecimal(rating);
                    } catch (Exception e) {
                        bigDecimalRating = BigDecimal.ZERO;
                    }
                    // One decimal place, rounded half-up: "4.45" gives "4.5" and "5.0" gives "5".
                    // Non-numeric ratings start from zero.
                    bigDecimalRating = bigDecimalRating.setScale(1, RoundingMode.HALF_UP);
                    String decimalRating = bigDecimalRating.stripTrailingZeros().toPlainString();

                    ArrayList<CartItem> varients = new ArrayList<>();
                    JSONArray varientsArray = object.getJSONArray("varients");
                    for (int j = 0; j < varientsArray.length(); j++) {
                        JSONObject varientObject = varientsArray.getJSONObject(j);
                        String productDetailsID = varientObject.getString("product_details_id");
                        String sizeStr = varientObject.getString("size");
                        // Zero unless size parses. "250.0" prints as "250", and toPlainString
                        // keeps "1000.00" from showing as 1E+3.
                        BigDecimal sizeDecimal = BigDecimal.ZERO;
                        try {
                            sizeDecimal = new BigDecimal(sizeStr);
                        } catch (Exception e) {

                        }
                        String size = sizeDecimal.stripTrailingZeros().toPlainString();
                        String measurementUnit = varientObject.getString("measurement_unit");
                        String unitName = varientObject.getString("unit_name");
                        String unitPrice = varientObject.getString("unit_price");
                        String discount = varientObject.getString("discount");
                        String cartQuantity = varientObject.getString("cart_quantity");
                        // Quantity gets the same fallback and stripping, so "3.00" becomes "3".
                        BigDecimal quantityDecimal = BigDecimal.ZERO;
                        try {
                            quantityDecimal = new BigDecimal(cartQuantity);
                        } catch (Exception e) {

                        }

                        cartQuantity = quantityDecimal.stripTrailingZeros().toPlainString();
                        varients.add(new CartItem(productDetailsID, size, measurementUnit, unitName, unitPrice, discount, cartQuantity));
                    }

                    products.add(new ProductItem(productID, productName, description, brandID, brandName, image, decimalRating, inWishlist, varients));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Requires an EcommerceFragmentNew as listener; the context check skips view updates
            // when that field is null.
            EcommerceFragmentNew fragment = (EcommerceFragmentNew) listener;
            if (fragment.context != null) {
                if (products.size() > 0) {
                    // Caps the grid at four cells: nine products show four, and three show three.
                    int viewLimit = products.size() < 4 ? products.size() : 4;

                    ProductListAdapter adapter = new ProductListAdapter(fragment.requireContext(), fragment.requireActivity(), fragment.weeklyBestSellersGrid, R.layout.product_view_3, viewLimit, products);
                    adapter.renderItems();

                    // The handler receives every parsed product, not just the four shown.
                    fragment.weeklyBestSellersViewAll.setOnClickListener(new WeeklyBestSellersClickListener(fragment, products));
                } else {
                    // Also taken when the reply was malformed and nothing was parsed.
                    fragment.weeklyBestSellersLayout.setVisibility(View.GONE);
                }

                // Runs for both branches and replaces the shimmer with the grid.
                fragment.weeklyBestSellersShimmer.setVisibility(View.GONE);
                fragment.weeklyBestSellersGrid.setVisibility(View.VISIBLE);
            }
        }
    }
}
