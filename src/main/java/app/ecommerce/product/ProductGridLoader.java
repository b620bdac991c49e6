/*
 * Parses a products reply into ProductItem objects, each with CartItem variants, and fills the
 * top-products grid of an EcommerceFragmentNew. Numeric fields are normalized through BigDecimal
 * before they are stored as strings. The grid shows at most six products, and an odd shorter list
 * is padded with one null so the rows stay full. An empty result hides the section, and the
 * shimmer is swapped for the grid once a reply arrives without an error.
 */
package app.ecommerce.product;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.fennotro.patil_recharge.R;
import com.fennotro.ui.EcommerceFragmentNew;

import app.common.ResponseListener;
import app.listeners.home.EcommerceGridYLayoutListener;
import app.listeners.home.TopProductsClickListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductGridLoader implements ResponseListener {

    public Context context;
    public Activity activity;
    public String url;
    public HashMap<String, String> params;
    public ProductGridListener listener;

    public ProductGridLoader(Context context, Activity activity, String url, HashMap<String, String> params, ProductGridListener listener, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
    }

    /**
     * Nothing happens on an error reply, so the shimmer keeps showing.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            ArrayList<ProductItem> products = new ArrayList<>();
            // One exception anywhere, such as a missing key, abandons the remaining products;
            // those already added are still shown.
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
                    // Only the exact text "0" counts as not wishlisted.
                    Boolean inWishlist = !object.getString("in_wishlist").equals("0");
                    String rating = object.getString("rating");
                    // A rating of "3.95" rounds half-up to 4.0 and prints as "4", while "4.25"
                    // becomes "4.3". Unparseable text falls back to zero.
                    BigDecimal bigDecimalRating;
                    try {
                        bigDecimalRating = new BigDecimal(rating);
                    } catch (Exception e) {
                        bigDecimalRating = BigDecimal.ZERO;
                    }

                    bigDecimalRating = bigDecimalRating.setScale(1, RoundingMode.HALF_UP);
                    String decimalRating = bigDecimalRating.stripTrailingZeros().toPlainString();

                    ArrayList<CartItem> varients = new ArrayList<>();
                    JSONArray varientsArray = object.getJSONArray("varients");
                    for (int j = 0; j < varientsArray.length(); j++) {
                        JSONObject varientObject = varientsArray.getJSONObject(j);
                        String productDetailsID = varientObject.getString("product_details_id");
                        String sizeStr = varientObject.getString("size");
                        // A size that fails to parse stays zero. toPlainString matters here:
                        // "500.00" strips to 5E+2 but prints as "500".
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
                        // Cart quantity is normalized the same way, so "2.000" becomes "2".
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

            // The listener must be an EcommerceFragmentNew; a null context field skips all view
            // work.
            EcommerceFragmentNew fragment = (EcommerceFragmentNew) listener;
            if (fragment.context != null) {
                if (products.size() > 0) {
                    // Six or more products show six cells. With fewer, an odd count gets one null,
                    // since 2 - (n % 2) is 1 there: five products become six cells and three
                    // become four.
                    int viewLimit = 6;
                    if (products.size() < viewLimit) {
                        viewLimit = products.size();
                        // pad with empty cells so the two-column grid has full rows
                        if (viewLimit % 2 != 0) {
                            int count = 2 - (viewLimit % 2);
                            for (int i = 0; i < count; i++) {
                                products.add(null);
                            }
                            viewLimit = products.size();
                        }
                    }

                    // Receives the list with any null padding, and viewLimit as the number of
                    // cells.
                    ProductListAdapter adapter = new ProductListAdapter(fragment.requireContext(), fragment.requireActivity(), fragment.topProductsGrid, R.layout.product_view_2, viewLimit, products);
                    adapter.renderItems();

                    // Registers a new layout listener on every successful reply.
                    fragment.topProductsGrid.getViewTreeObserver().addOnGlobalLayoutListener(new EcommerceGridYLayoutListener(fragment));

                    // The view-all handler receives the full list, padding included.
                    fragment.topProductsViewAll.setOnClickListener(new TopProductsClickListener(fragment, products));
                } else {
                    // Also reached when parsing failed before any product was added.
                    fragment.topProductsLayout.setVisibility(View.GONE);
                }

                // Both branches end here, so the shimmer goes away even when the section is
                // hidden.
                fragment.topProductsShimmer.setVisibility(View.GONE);
                fragment.topProductsGrid.setVisibility(View.VISIBLE);
            }
        }
    }
}
