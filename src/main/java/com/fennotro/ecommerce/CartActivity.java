/*
 * Shows the user's shopping cart and starts checkout. loadCart sends a request with this activity
 * as listener; onResponse turns the JSON array into CartItem2 objects in cartItems, and
 * onCartUpdate rebuilds one inflated row per item, works out each discounted unit price and sums
 * the cart total from the rows' text. Tapping checkout passes cartItems and the shown total to
 * BillingInformation under request code 1111, and onActivityResult answers a successful result
 * with an order-placed dialog. onVariantUpdated reloads the whole cart when its status is true, so
 * every change goes back through loadCart.
 */
package com.fennotro.ecommerce;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.patil_recharge.R;

import app.common.HashUtils;
import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.ResponseListener;
import app.shop.ui.CartItemClickListener;
import app.shop.ui.DecrementQuantityListener;
import app.shop.ui.IncrementQuantityListener;
import app.shop.ui.OpenProductDetailsListener;
import app.ecommerce.product.CartItem2;
import app.shop.ui.CartListener;
import app.ecommerce.product.CartUpdateListener;
import app.ui.text.FormUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartActivity extends AppCompatActivity implements ResponseListener, CartUpdateListener, CartListener {

    public LinearLayout cartItemsLayout;
    public TextView totalAmountView;
    public RoundRectView checkoutView;
    public ShimmerFrameLayout cartShimmer;
    /**
     * Replaced, not cleared, on each successful response; it is the list the rows are built from
     * and the list sent to billing.
     */
    public ArrayList<CartItem2> cartItems = new ArrayList<>();
    public ScrollView cartScrollView;
    public RelativeLayout emptyView;

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // A fresh list on every success means a reload never duplicates items; if parsing
            // stops partway, the items read before the failure are still shown.
            cartItems = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // getString throws if a key is missing, which ends the loop through the outer
                    // catch and skips this and every later element.
                    String productDetailsID = jsonObject.getString("product_details_id");
                    String quantity = jsonObject.getString("quantity");
                    String productID = jsonObject.getString("product_id");
                    String productName = jsonObject.getString("product_name");
                    String image = jsonObject.getString("image");
                    String size = jsonObject.getString("size");
                    String measurementUnit = jsonObject.getString("measurement_unit");
                    String unitName = jsonObject.getString("unit_name");
                    String unitPrice = jsonObject.getString("unit_price");
                    String discount = jsonObject.getString("discount");
                    String igstRate = jsonObject.getString("igst_rate");
                    String cgstRate = jsonObject.getString("cgst_rate");
                    String sgstRate = jsonObject.getString("sgst_rate");

                    BigDecimal s;
                    try {
                        // Size is normalised for display: "500.00" becomes "500", and a value
                        // BigDecimal cannot parse becomes "0".
                        s = new BigDecimal(size);
                    } catch (Exception e) {
                        s = BigDecimal.ZERO;
                    }
                    size = s.stripTrailingZeros().toPlainString();

                    CartItem2 cartItem = new CartItem2(productDetailsID, quantity, productID, productName, image, size, measurementUnit, unitName, unitPrice, discount, igstRate, cgstRate, sgstRate);
                    cartItems.add(cartItem);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even after a parse error, so the shimmer is always replaced by whatever rows
            // could be built.
            onCartUpdate();
        } else {
            // On an error response the rows are not rebuilt; the layout is just revealed again
            // with its previous contents, if any.
            cartItemsLayout.setVisibility(View.VISIBLE);
            cartShimmer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1111 is the request code the checkout button uses for BillingInformation; any other
        // request code is ignored here.
        if (requestCode == 1111) {
            if (resultCode == RESULT_OK) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Not cancelable, so the View Orders button is the only way out of the dialog.
                builder.setCancelable(false);

                LayoutInflater inflater = LayoutInflater.from(this);
                View dialogView = inflater.inflate(R.layout.order_placed_dialog, null);
                Button btnViewOrders = dialogView.findViewById(R.id.btnViewOrders);

                builder.setView(dialogView);
                Dialog dialog = builder.create();
                // getWindow is read after create; the transparent background leaves only the
                // inflated layout visible.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                btnViewOrders.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(CartActivity.this, OrdersActivity.class);
                        startActivity(intent);
                        // finish removes the cart, so going back from the orders screen does not
                        // return to it.
                        finish();
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        getSupportActionBar().setTitle(R.string.my_cart);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        cartItemsLayout = findViewById(R.id.llCart);
        totalAmountView = findViewById(R.id.tvTotalAmount);
        checkoutView = findViewById(R.id.checkoutView);
        cartShimmer = findViewById(R.id.shimmer_cart_view);
        cartScrollView = findViewById(com.fennotro.patil_recharge.R.id.scrollView);
        emptyView = findViewById(R.id.empty_view);

        // Checkout is driven by the displayed total text rather than by cartItems, so an empty
        // cart (total 0) or text that fails to parse does nothing.
        checkoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BigDecimal totalAmount;
                try {
                    totalAmount = new BigDecimal(totalAmountView.getText().toString().trim());
                } catch (Exception e) {
                    totalAmount = BigDecimal.ZERO;
                }

                // compareTo returning 1 means the total is strictly greater than zero.
                if (totalAmount.compareTo(BigDecimal.ZERO) == 1) {
                    Intent intent = new Intent(CartActivity.this, BillingInformation.class);
                    // The whole item list goes as one extra, and the total text goes separately
                    // under "CartTotal".
                    intent.putExtra("CartList", cartItems);
                    FormUtils.putTextViewExtra(totalAmountView, intent, "CartTotal");
                    startActivityForResult(intent, 1111);
                }
            }
        });

        loadCart();
    }

    /**
     * Called from onCreate and from onVariantUpdated; each call hides the rows and sends a fresh
     * request with no parameters.
     */
    public final void loadCart() {
        cartShimmer.setVisibility(View.VISIBLE);
        cartItemsLayout.setVisibility(View.GONE);
        // The shimmer stays until onResponse, an error response too.
        new ApiRequest(this, this, ApiEndpoints.CART_URL, new HashMap<>(), this, Boolean.FALSE).send();
    }

    /**
     * Rebuilds the rows from cartItems, then totals them. Each row keeps its product ID and
     * product-details ID in its own text views, and the quantity and remove listeners are handed
     * those views rather than the CartItem2.
     */
    private void onCartUpdate() {
        // The local copy shadows the field for the rest of the method.
        ArrayList<CartItem2> cartItems = this.cartItems;
        // Old rows must go first because the total below sums every child of this layout.
        cartItemsLayout.removeAllViews();
        for (int i = 0; i < cartItems.size(); i++) {
            LayoutInflater inflater = LayoutInflater.from(this);
            @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.cart_view, null);

            ImageView ivRemoveProduct = view.findViewById(R.id.ivRemoveProduct);
            ImageView ivProductImage = view.findViewById(R.id.ivProductImage);
            TextView tvProductName = view.findViewById(R.id.tvProductName);
            TextView tvProductVariant = view.findViewById(R.id.tvProductVariant);
            TextView tvAmount = view.findViewById(R.id.tvAmount);
            TextView tvQuantity = view.findViewById(R.id.tvQuantity);
            ImageView ivRemove = view.findViewById(R.id.ivRemove);
            TextView tvCount = view.findViewById(R.id.tvCount);
            ImageView ivAdd = view.findViewById(R.id.ivAdd);
            View divider = view.findViewById(R.id.divider);
            TextView tvProductDetailsID = view.findViewById(R.id.tvProductDetailsID);
            TextView tvProductID = view.findViewById(R.id.tvProductID);

            CartItem2 cartItem = cartItems.get(i);

            tvProductID.setText(cartItem.productId);
            tvProductDetailsID.setText(cartItem.productDetailsId);
            AppUtils.loadImage(this, ivProductImage, cartItem.image);
            tvProductName.setText(cartItem.productName);
            tvProductVariant.setText(cartItem.size + " " + HashUtils.formatUnit(cartItem.measurementUnit));

            BigDecimal unitPrice;
            try {
                unitPrice = new BigDecimal(cartItem.unitPrice);
            } catch (Exception e) {
                unitPrice = BigDecimal.ZERO;
            }

            BigDecimal discount;
            try {
                discount = new BigDecimal(cartItem.discount);
            } catch (Exception e) {
                discount = BigDecimal.ZERO;
            }

            // A discount is a percentage of the unit price; the discounted price is rounded to a whole amount
            BigDecimal discountAmount;
            // Example: unit price 250 with discount 10 gives 10 × 250 / 100 = 25 off, so 225;
            // 199.99 with 15 gives 29.9985 off, 169.9915, rounded HALF_UP to 170. Dividing by 100
            // always terminates, so the exact divide cannot throw.
            if (discount.compareTo(BigDecimal.ZERO) == 1) {
                discountAmount = (discount.multiply(unitPrice)).divide(new BigDecimal(100));
                BigDecimal newUnitPrice = unitPrice.subtract(discountAmount);
                newUnitPrice = newUnitPrice.setScale(0, RoundingMode.HALF_UP);
                unitPrice = newUnitPrice;
            } else {
                // Without a discount the price keeps its decimals but loses trailing zeros, so
                // "120.00" shows as "120"; toPlainString avoids the "1.2E+2" form that
                // stripTrailingZeros can produce.
                unitPrice = unitPrice.stripTrailingZeros();
            }

            tvAmount.setText(unitPrice.toPlainString());

            Integer count;
            try {
                // Quantity is parsed through BigDecimal so "2.0" reads as 2; intValue drops any
                // fraction ("2.7" gives 2) and unparsable text gives 0.
                count = new BigDecimal(cartItem.quantity).intValue();
            } catch (Exception e) {
                count = 0;
            }
            tvCount.setText(count.toString());
            tvQuantity.setText(count.toString());

            // Each listener gets this row's count and ID views, not the CartItem2 itself.
            ivAdd.setOnClickListener(new IncrementQuantityListener(this, tvCount, tvProductID, tvProductDetailsID));
            ivRemove.setOnClickListener(new DecrementQuantityListener(this, tvCount, tvProductID, tvProductDetailsID));
            ivRemoveProduct.setOnClickListener(new CartItemClickListener(this, tvProductDetailsID));
            view.setOnClickListener(new OpenProductDetailsListener(this, tvProductID));

            // Only the last row hides its divider; for an empty cart the loop never runs.
            if (i == cartItems.size() - 1) {
                divider.setVisibility(View.GONE);
            }

            cartItemsLayout.addView(view);
        }

        BigDecimal totalAmount = BigDecimal.ZERO;
        // The total is read back from the rows just built, so it uses the rounded discounted price
        // and the parsed count: rows of 225 × 2 and 120 × 1 give 570. Unparsable text counts as
        // zero.
        for (int i = 0; i < cartItemsLayout.getChildCount(); i++) {
            View v = cartItemsLayout.getChildAt(i);
            TextView tvCount = v.findViewById(R.id.tvCount);
            TextView tvAmount = v.findViewById(R.id.tvAmount);

            BigDecimal count;
            try {
                count = new BigDecimal(tvCount.getText().toString().trim());
            } catch (Exception e) {
                count = BigDecimal.ZERO;
            }

            BigDecimal unitPrice;
            try {
                unitPrice = new BigDecimal(tvAmount.getText().toString().trim());
            } catch (Exception e) {
                unitPrice = BigDecimal.ZERO;
            }

            totalAmount = totalAmount.add((unitPrice.multiply(count)));
        }
        // This text is what the checkout button later parses, so its format decides whether
        // checkout proceeds.
        FormUtils.setStrippedDecimalText(totalAmount, totalAmountView);

        cartShimmer.setVisibility(View.GONE);
        cartItemsLayout.setVisibility(View.VISIBLE);

        // With no rows the scroll view is swapped for the empty view.
        if (cartItemsLayout.getChildCount() == 0) {
            cartScrollView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onVariantUpdated(Boolean status, String productId, String productDetailsID, String quantity) {
        // Only a true status triggers a reload; the product, details and quantity arguments are
        // not used here.
        if (status) {
            loadCart();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
