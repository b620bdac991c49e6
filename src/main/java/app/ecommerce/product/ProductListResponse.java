/*
 * Turns a product-list reply into a grid of featured products on a fragment. onResponse parses
 * each product and its variants into ProductItem and CartItem objects, normalising number strings
 * as it goes. It then pads the list, renders it through a ProductListAdapter into the fragment's
 * grid and wires the view-all button. The callback given to the constructor must be that fragment,
 * because onResponse casts it. An error reply changes nothing.
 */
package app.ecommerce.product;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

import com.fennotro.patil_recharge.R;
import com.fennotro.ui.EcommerceFragmentNew;

import app.common.ResponseListener;
import app.listeners.home.EcommerceGridZLayoutListener;
import app.listeners.home.FeaturedProductsClickListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListResponse implements ResponseListener {

    public Context context;
    public Activity activity;
    public String token;
    public HashMap<String, String> productFilters;
    /**
     * The callback must be an EcommerceFragmentNew, because onResponse casts it and any other type
     * throws ClassCastException.
     */
    public ProductListCallback callback;

    public ProductListResponse(Context context, Activity activity, String token, HashMap<String, String> productFilters, ProductListCallback callback, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.token = token;
        this.productFilters = productFilters;
        this.callback = callback;
    }

    @Override
    public void onResponse(String response, boolean error) {

        if (!error) {
            ArrayList<ProductItem> items = new ArrayList<>();
            // A missing key or bad JSON jumps to the catch. Products already added are kept, and
            // the current and later ones are dropped.
            try {
                JSONObject jObject = new JSONObject(response);
                JSONArray jArray = jObject.getJSONArray("products");

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject2 = jArray.getJSONObject(i);

                    String productId = jObject2.getString("product_id");
                    String productName = jObject2.getString("product_name");
                    String description = jObject2.getString("description");
                    String brandId = jObject2.getString("brand_id");
                    String brandName = jObject2.getString("brand_name");
                    String imageUrl = jObject2.getString("image");
                    // Any value other than the string "0" counts as being in the wishlist.
                    Boolean inWishlist = !jObject2.getString("in_wishlist").equals("0");

                    BigDecimal r;
                    String rating = jObject2.getString("rating");
                    try {
                        r = new BigDecimal(rating);
                    } catch (Exception e) {
                        r = BigDecimal.ZERO;
                    }
                    // Rounds to one decimal, half up, then drops trailing zeros: "4.25" becomes
                    // "4.3", "4.00" becomes "4", and an unparseable rating becomes "0".
                    rating = r.setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();

                    ArrayList<CartItem> variants = new ArrayList<>();
                    JSONArray jVariants = jObject2.getJSONArray("varients");
                    for(int j = 0; j < jVariants.length(); j++) {
                        JSONObject jVariant = jVariants.getJSONObject(j);

                        String productDetailsId = jVariant.getString("product_details_id");

                        String size = jVariant.getString("size");
                        BigDecimal s;
                        try {
                            s = new BigDecimal(size);
                        } catch (Exception e) {
                            s = BigDecimal.ZERO;
                        }
                        // Normalises the size for display: "500.00" becomes "500". toPlainString
                        // avoids the "5E+2" form that stripTrailingZeros alone would print.
                        size = s.stripTrailingZeros().toPlainString();

                        String measurementUnit = jVariant.getString("measurement_unit");
                        String unitName = jVariant.getString("unit_name");
                        String unitPrice = jVariant.getString("unit_price");
                        String discount = jVariant.getString("discount");
                        String quantity = jVariant.getString("cart_quantity");
                        BigDecimal q;
                        try {
                            q = new BigDecimal(quantity);
                        } catch (Exception e) {
                            q = BigDecimal.ZERO;
                        }
                        // The cart quantity gets the same treatment, so "2.0" becomes "2" and the
                        // adapter's Integer.parseInt succeeds. An unparseable value becomes "0".
                        quantity = q.stripTrailingZeros().toPlainString();

                        CartItem variant = new CartItem(productDetailsId, size, measurementUnit, unitName, unitPrice, discount, quantity);
                        variants.add(variant);
                    }

                    ProductItem item = new ProductItem(productId, productName, description, brandId, brandName, imageUrl, rating, inWishlist, variants);
                    items.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            EcommerceFragmentNew frag = (EcommerceFragmentNew) callback;
            // The fragment's views are only touched while its context field is set. Otherwise the
            // parsed items are dropped.
            if (frag.context != null) {
                if (items.size() > 0) {
                    // At most four cards are drawn, so with four or more items only the first four
                    // appear.
                    int grid_size = 4;
                    if(items.size() < grid_size) {
                        grid_size = items.size();
                        // pad an odd count with empty cells
                        if (grid_size % 2 != 0) {
                            // For an odd count this is always 1, so 1 item becomes 2 cells and 3
                            // items become 4. The padding nulls render as invisible cards.
                            int remainder = 2 - (grid_size % 2);
                            for (int i = 0; i < remainder; i++) {
                                items.add(null);
                            }
                            grid_size = items.size();
                        }
                    }

                    // grid_size equals items.size() whenever padding ran, which keeps renderItems
                    // within the list.
                    ProductListAdapter adapter = new ProductListAdapter(frag.requireContext(), frag.requireActivity(), frag.featuredProductsGrid, R.layout.product_view_2, grid_size, items);
                    adapter.renderItems();

                    ViewTreeObserver vto = frag.featuredProductsGrid.getViewTreeObserver();
                    vto.addOnGlobalLayoutListener(new EcommerceGridZLayoutListener(frag));

                    // This listener receives the full list, including any padding nulls.
                    frag.featuredProductsViewAll.setOnClickListener(new FeaturedProductsClickListener(frag, items));
                } else {
                    // With no products, the whole featured section is hidden.
                    frag.featuredProductsLayout.setVisibility(View.GONE);
                }

                // This runs for both outcomes: the shimmer is hidden and the grid is shown.
                frag.featuredProductsShimmer.setVisibility(View.GONE);
                frag.featuredProductsGrid.setVisibility(View.VISIBLE);
            }
        }
    }
}
