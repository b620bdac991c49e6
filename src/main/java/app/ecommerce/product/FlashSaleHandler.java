/*
 * Turns a flash-sale JSON response into product rows on the e-commerce home fragment. onResponse
 * first parses the products array into ProductItem objects, each with CartItem variants, and then
 * reads the flash block's start time, end time and status. The countdown starts and one row is
 * inflated per product only when status is on, at least one product exists, and the current time
 * lies strictly between start and end. Otherwise the whole flash-sale section is hidden. In both
 * cases the loading shimmer is removed.
 */
package app.ecommerce.product;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fennotro.patil_recharge.R;
import com.fennotro.ui.EcommerceFragmentNew;

import app.common.AppUtils;
import app.common.ResponseListener;
import app.listeners.home.CountdownEndListener;
import app.listeners.home.MenuShowClickListener;
import app.listeners.home.ProductDetailsClickListener;
import app.listeners.home.ProductPriceMenuListener;
import app.common.HashUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlashSaleHandler implements ResponseListener {

    public Context context;
    public Activity activity;
    public String tag;
    public HashMap<String, String> paramMap;
    /**
     * onResponse casts this to EcommerceFragmentNew, so any other FlashSaleHost implementation
     * fails there with a ClassCastException.
     */
    public FlashSaleHost host;

    @Override
    public void onResponse(String response, boolean error) {
        // Error responses change nothing, so the shimmer placeholder stays on screen.
        if (!error) {
            ArrayList<ProductItem> products = new ArrayList<>();
            // These defaults are what the display check sees if parsing throws; because status is
            // read only after every product, a failure anywhere leaves flashSaleStatus false and
            // the section is hidden.
            Date flashSaleTime = new Date();
            Date endTime = new Date();
            Boolean flashSaleStatus = false;
            try {
                JSONObject object = new JSONObject(response);
                JSONArray array = object.getJSONArray("products");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String productID = obj.getString("product_id");
                    String productName = obj.getString("product_name");
                    String description = obj.getString("description");
                    String brandID = obj.getString("brand_id");
                    String brandName = obj.getString("brand_name");
                    String image = obj.getString("image");
                    // Any value other than "0" counts as wishlisted, e.g. "1" or "yes" both give
                    // true.
                    Boolean inWishlist = !obj.getString("in_wishlist").equals("0");

                    String r = obj.getString("rating");
                    BigDecimal rating;
                    try {
                        rating = new BigDecimal(r);
                    } catch (Exception e) {
                        rating = BigDecimal.ZERO;
                    }
                    // Rounds half-up to one decimal and drops trailing zeros: "4.25" gives "4.3"
                    // and "4.0" gives "4"; an unparseable rating is treated as zero.
                    r = rating.setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();

                    ArrayList<CartItem> variants = new ArrayList<>();

                    JSONArray jsonArray = obj.getJSONArray("varients");
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        String productDetailsID = jsonObject.getString("product_details_id");
                        String size = jsonObject.getString("size");
                        BigDecimal s;
                        try {
                            s = new BigDecimal(size);
                        } catch (Exception e) {
                            s = BigDecimal.ZERO;
                        }
                        // toPlainString is needed because stripTrailingZeros turns 1000 into 1E+3;
                        // with it "500.00" becomes "500" and "1000" stays "1000", while
                        // unparseable sizes become "0".
                        size = s.stripTrailingZeros().toPlainString();

                        String measurementUnit = jsonObject.getString("measurement_unit");
                        String unitName = jsonObject.getString("unit_name");
                        String unitPrice = jsonObject.getString("unit_price");
                        String discount = jsonObject.getString("discount");
                        String qty = jsonObject.getString("cart_quantity");
                        BigDecimal quantity;
                        try {
                            quantity = new BigDecimal(qty);
                        } catch (Exception e) {
                            quantity = BigDecimal.ZERO;
                        }
                        // Quantity gets the same clean-up, e.g. "2.00" becomes "2" and an
                        // unparseable value becomes "0".
                        qty = quantity.stripTrailingZeros().toPlainString();

                        CartItem cartItem = new CartItem(productDetailsID, size, measurementUnit, unitName, unitPrice, discount, qty);
                        variants.add(cartItem);
                    }

                    ProductItem product = new ProductItem(productID, productName, description, brandID, brandName, image, r, inWishlist, variants);
                    products.add(product);
                }

                JSONObject jsonObject = object.getJSONObject("flash");
                String flashTime = jsonObject.getString("time");
                String flashEndTime = jsonObject.getString("end_time");
                String status = jsonObject.getString("status");
                // Only the exact string "1" enables the sale.
                flashSaleStatus = status.equals("1") ? true : false;
                try {
                    // Both times are parsed with pattern yyyy-MM-dd HH:mm:ss in the device's
                    // default time zone.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    flashSaleTime = formatter.parse(flashTime);
                } catch (Exception e) {
                    flashSaleTime = new Date();
                }
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    endTime = formatter.parse(flashEndTime);
                } catch (Exception e) {
                    // An unparseable end_time falls back to a moment taken before the check below,
                    // and since that check needs now strictly before endTime, the sale is then
                    // hidden.
                    endTime = new Date();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The host is cast to the concrete fragment to reach its views; this local name
            // shadows the activity field.
            EcommerceFragmentNew activity = (EcommerceFragmentNew) host;
            // When the fragment's context field is null no view is touched at all, the shimmer
            // included.
            if (activity.context != null) {
                Date now = new Date();
                if (flashSaleStatus && products.size() > 0 && now.after(flashSaleTime) && now.before(endTime)) {
                    // Countdown length is the time left until the end: ending at 18:00:00 when it
                    // is now 17:30:00 gives 1,800,000 ms.
                    long milliseconds = endTime.getTime() - now.getTime();
                    activity.countdownView.setVisibility(View.VISIBLE);
                    activity.countdownView.start(milliseconds);
                    // Earlier rows are cleared first so a repeated response does not append
                    // duplicates.
                    activity.flashSaleContent.removeAllViews();
                    for (int i = 0; i < products.size(); i++) {
                        View v = LayoutInflater.from(activity.requireContext()).inflate(R.layout.product_view_1, null);

                        ImageView productImage = v.findViewById(R.id.ivProductImage);

                        TextView productName = v.findViewById(R.id.tvProductName);
                        TextView amount = v.findViewById(R.id.tvAmount);

                        LinearLayout llPreviousAmount = v.findViewById(R.id.llPreviousAmount);
                        TextView previousRupee = v.findViewById(R.id.tvPreviousRupee);
                        TextView previousAmount = v.findViewById(R.id.tvPreviousAmount);

                        TextView variantText = v.findViewById(R.id.tvProductVariant);
                        TextView productIdHidden = v.findViewById(R.id.tvProductID);


                        previousRupee.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        previousAmount.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                        ProductItem product = products.get(i);

                        // The product id lives in this text view, which
                        // ProductDetailsClickListener receives below for the row click.
                        productIdHidden.setText(product.productId);

                        productName.setText(product.productName);

                        AppUtils.loadThumbnail(activity.requireContext(), productImage, product.imageUrl);

                        ArrayList<CartItem> variants = product.variants;

                        // One popup per row lists each variant as its size plus the formatted unit
                        // name; the list position sets the menu order.
                        PopupMenu variantPopup = new PopupMenu(activity.requireContext(), variantText);
                        for (int j = 0; j < variants.size(); j++) {
                            CartItem item = variants.get(j);
                            String value = item.size + " " + HashUtils.formatUnit(item.unitName);
                            Integer id;
                            try {
                                id = Integer.parseInt(item.detailsId);
                            } catch (Exception e) {
                                id = 0;
                            }
                            // The menu item id is the variant's details id, or 0 when that is not
                            // an integer.
                            variantPopup.getMenu().add(Menu.NONE, id, j, value);
                        }
                        // The listener is attached before performIdentifierAction below fires it,
                        // so the row starts with a variant already chosen.
                        variantPopup.setOnMenuItemClickListener(new ProductPriceMenuListener(activity, variants, variantText, llPreviousAmount, previousAmount, amount));
                        Integer id;
                        try {
                            id = Integer.parseInt(variants.get(0).detailsId);
                        } catch (Exception e) {
                            id = 0;
                        }
                        // Selects the first variant's item; with no variants get(0) throws inside
                        // the try and id 0 is used.
                        variantPopup.getMenu().performIdentifierAction(id, 0);
                        variantText.setOnClickListener(new MenuShowClickListener(activity, variantPopup));

                        v.setOnClickListener(new ProductDetailsClickListener(activity, productIdHidden));

                        activity.flashSaleContent.addView(v);
                    }

                    // The countdown end listener is set once, after all rows are added.
                    activity.countdownView.setOnCountdownEndListener(new CountdownEndListener(activity));
                } else {
                    // Hides the whole section, e.g. when now is past end_time or the product list
                    // came back empty.
                    activity.flashSaleLayout.setVisibility(View.GONE);
                }
                // Runs after either branch, so the placeholder is replaced whenever a non-error
                // response reaches a fragment whose context is set.
                activity.flashSaleShimmer.setVisibility(View.GONE);
                activity.flashSaleContent.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only stores its arguments; no request is made here.
     */
    public FlashSaleHandler(Context context, Activity activity, String tag, HashMap<String, String> paramMap, FlashSaleHost host, Boolean cancellable) {
        this.context = context;
        this.activity = activity;
        this.tag = tag;
        this.paramMap = paramMap;
        this.host = host;
    }
}
