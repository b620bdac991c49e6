/*
 * Builds product cards into a container view and keeps them in step with cart and wishlist
 * changes. renderItems inflates one card per position and fills it from a ProductItem. It also
 * wires a variant menu and the cart and wishlist buttons, whose requests name this adapter as
 * their listener. When a request reports success, onVariantUpdated or onWishlistUpdated edits the
 * shared items list and calls renderItems again, which discards every card and rebuilds it. Each
 * card holds its product id and chosen variant id in its own TextViews, and the click handlers
 * read those views rather than the list.
 */
package app.ecommerce.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.ecommerce.ProductDetailsActivity;
import com.fennotro.patil_recharge.R;

import app.common.ApiUrls;
import app.common.AppUtils;
import app.ui.text.FormUtils;
import app.common.HashUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class ProductListAdapter implements CartUpdateListener, WishlistChangeListener {

    public Context context;
    public Activity activity;
    public ViewGroup container;
    /**
     * itemCount is the number of cards to draw. It must not exceed items.size(), because
     * renderItems indexes items by card position.
     */
    public int layoutId, itemCount;
    /**
     * The caller's list is edited in place by the update callbacks. Null entries render as
     * invisible spacer cards.
     */
    public ArrayList<ProductItem> items;

    /**
     * The container is cleared first, so a second call replaces the cards instead of appending
     * duplicates.
     */
    public void renderItems() {
        container.removeAllViews();
        for(int i = 0; i < itemCount; i++) {

            View view = LayoutInflater.from(context).inflate(layoutId, null);
            RoundRectView discountView = view.findViewById(R.id.discountView);
            ImageView addWishlist = view.findViewById(R.id.ivAddWishlist);
            ImageView removeWishlist = view.findViewById(R.id.ivRemoveWishlist);
            ImageView productImage = view.findViewById(R.id.ivProductImage);
            TextView productTitle = view.findViewById(R.id.tvProductName);
            TextView amount = view.findViewById(R.id.tvAmount);
            LinearLayout previousAmountLayout = view.findViewById(R.id.llPreviousAmount);
            TextView rupee = view.findViewById(R.id.tvPreviousRupee);
            TextView previousAmount = view.findViewById(R.id.tvPreviousAmount);
            ImageView addToCart = view.findViewById(R.id.ivAddToCart);
            LinearLayout countLayout = view.findViewById(R.id.countLayout);
            ImageView removeCount = view.findViewById(R.id.ivRemove);
            TextView tvCount = view.findViewById(R.id.tvCount);
            ImageView addCount = view.findViewById(R.id.ivAdd);
            RatingBar ratingBar = view.findViewById(R.id.ratingBar);
            TextView variantText = view.findViewById(R.id.tvProductVariant);
            TextView productId = view.findViewById(R.id.tvProductID);
            TextView productDetailsId = view.findViewById(R.id.tvProductDetailsID);
            TextView discountText = view.findViewById(R.id.tvDiscount);

            // Crossed-out styling marks the price before discount.
            rupee.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            previousAmount.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            ProductItem item = items.get(i);
            // A null entry keeps its slot in the layout but is not visible, so the grid positions
            // stay aligned.
            if(item == null) {
                view.setVisibility(View.INVISIBLE);
            } else {
                productId.setText(item.productId);
                productTitle.setText(item.productName);
                AppUtils.loadThumbnail(context, productImage, item.imageUrl);

                BigDecimal r;
                try {
                    // A null or unparseable rating counts as zero, and zero hides the bar, so a
                    // product without a rating shows no stars.
                    r = new BigDecimal(item.rating);
                } catch (Exception e) {
                    r = BigDecimal.ZERO;
                }
                if (r.compareTo(BigDecimal.ZERO) == 0) {
                    ratingBar.setVisibility(View.INVISIBLE);
                } else {
                    ratingBar.setVisibility(View.VISIBLE);
                    ratingBar.setRating(r.floatValue());
                }

                // inWishlist is unboxed here, so the field must be non-null.
                if (item.inWishlist) {
                    addWishlist.setVisibility(View.INVISIBLE);
                    removeWishlist.setVisibility(View.VISIBLE);
                } else {
                    addWishlist.setVisibility(View.VISIBLE);
                    removeWishlist.setVisibility(View.GONE);
                }

                ArrayList<CartItem> variants = item.variants;
                // Each card gets one popup listing every variant. It is anchored to the variant
                // label, and clicking the label opens it.
                PopupMenu popupMenu = new PopupMenu(context, variantText);
                for(int j = 0; j < variants.size(); j++) {
                    CartItem variant = variants.get(j);
                    String variantName = variant.size + " " + HashUtils.formatUnit(variant.unitName);
                    Integer detailsId;
                    try {
                        detailsId = Integer.parseInt(variant.detailsId);
                    } catch (Exception e) {
                        detailsId = 0;
                    }
                    // The parsed details id becomes the menu item id, and the list index j becomes
                    // the order. The click handler uses the order to find the variant, and the id
                    // only serves to trigger the first selection. An unparseable id becomes 0.
                    popupMenu.getMenu().add(0, detailsId, j, variantName);
                }
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // getOrder returns the index j used when the entry was added, so it maps
                        // straight to the variant.
                        CartItem selectedVariant = variants.get(menuItem.getOrder());

                        // Stores the chosen variant id in the card, where the add, plus and minus
                        // buttons read it when they send cart updates.
                        productDetailsId.setText(selectedVariant.detailsId);

                        String selectedVariantName = selectedVariant.size + " " + HashUtils.formatUnit(selectedVariant.unitName);
                        variantText.setText(selectedVariantName);

                        BigDecimal p;
                        try {
                            p = new BigDecimal(selectedVariant.unitPrice);
                        } catch (Exception e) {
                            p = BigDecimal.ZERO;
                        }
                        BigDecimal d;
                        try {
                            d = new BigDecimal(selectedVariant.discount);
                        } catch (Exception e) {
                            d = BigDecimal.ZERO;
                        }

                        // compareTo returns 1 only for a positive discount. A zero, negative or
                        // unparseable discount takes the plain-price branch.
                        if (d.compareTo(BigDecimal.ZERO) == 1) {
                            discountView.setVisibility(View.VISIBLE);
                            previousAmountLayout.setVisibility(View.VISIBLE);
                            FormUtils.setStrippedDecimalText(p, previousAmount);
                            String discountString = FormUtils.newBuilderWith("-").append(d.stripTrailingZeros().toPlainString()).append("%").toString();
                            discountText.setText(discountString);

                            // Subtracts the percentage and rounds to whole units, half up. For
                            // example, price 250 with discount 15 gives 250 - 37.5 = 212.5, which
                            // shows as 213. Dividing by 100 always ends in a finite decimal, so
                            // divide needs no rounding mode.
                            p = p.subtract(d.multiply(p).divide(new BigDecimal(100)));
                            p = p.setScale(0, RoundingMode.HALF_UP);
                        } else {
                            discountView.setVisibility(View.INVISIBLE);
                            previousAmountLayout.setVisibility(View.INVISIBLE);
                            // The old-price views are hidden, but their text is still reset so
                            // that a value from an earlier variant in this card does not linger.
                            previousAmount.setText("0");

                            String discountString = "-0%";
                            discountText.setText(discountString);

                            // Only trailing zeros are removed, with no rounding, so 199.50 shows
                            // as 199.5. toPlainString below prints 200.00 as 200 rather than 2E+2.
                            p = p.stripTrailingZeros();
                        }

                        String finalPrice = p.toPlainString();
                        amount.setText(finalPrice);

                        Integer quantity;
                        try {
                            quantity = Integer.parseInt(selectedVariant.quantity);
                        } catch (Exception e) {
                            quantity = 0;
                        }

                        // If the variant is already in the cart, the card switches to the counter.
                        // Otherwise the add button shows, and the counter is preset to 1 for when
                        // it appears.
                        if (quantity > 0) {
                            addToCart.setVisibility(View.INVISIBLE);
                            countLayout.setVisibility(View.VISIBLE);
                            tvCount.setText(quantity.toString());
                        } else {
                            addToCart.setVisibility(View.VISIBLE);
                            countLayout.setVisibility(View.INVISIBLE);
                            tvCount.setText("1");
                        }

                        return true;
                    }
                });

                Integer firstElement;
                try {
                    firstElement = Integer.parseInt(variants.get(0).detailsId);
                } catch (Exception e) {
                    firstElement = 0;
                }
                // Selects the first variant by firing its menu action, which runs the click
                // handler above and fills in price, discount and count. If the list is empty,
                // get(0) throws and the id falls back to 0. If two entries share an id, the first
                // one added is selected.
                popupMenu.getMenu().performIdentifierAction(firstElement, 0);

                variantText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupMenu.show();
                    }
                });
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ProductDetailsActivity.class);
                    // Reads the product id back from the card's TextView and passes it on as the
                    // ProductID extra.
                    FormUtils.putTextViewExtra(productId, intent, "ProductID");
                    context.startActivity(intent);
                }
            });

            addToCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The counter appears before the server answers. Its number only changes when
                    // onVariantUpdated rebuilds the cards.
                    addToCart.setVisibility(View.INVISIBLE);
                    countLayout.setVisibility(View.VISIBLE);

                    // Sends quantity 1 for the variant currently shown in this card.
                    CartUpdateRequest apiRequest = new CartUpdateRequest(context, activity, ApiUrls.UPDATE_CART, FormUtils.getTextViewString(productId), FormUtils.getTextViewString(productDetailsId), "1", ProductListAdapter.this, true, CartUpdateRequest.ACTION_ADD);
                    apiRequest.send();
                }
            });

            addCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Integer quantity;
                    try {
                        quantity = Integer.parseInt(tvCount.getText().toString().trim());
                    } catch (Exception e) {
                        quantity = 0;
                    }
                    // Sends the new total, not an increment: a count of 2 sends 3. An unreadable
                    // count becomes 0, so the button sends 1.
                    quantity++;
                    // Passes the product id, like the add button, so onVariantUpdated matches
                    // the product.
                    CartUpdateRequest apiRequest = new CartUpdateRequest(context, activity, ApiUrls.UPDATE_CART, FormUtils.getTextViewString(productId), FormUtils.getTextViewString(productDetailsId), quantity.toString(), ProductListAdapter.this, true, CartUpdateRequest.ACTION_ADD);
                    apiRequest.send();
                }
            });

            removeCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Integer quantity;
                    try {
                        quantity = Integer.parseInt(tvCount.getText().toString().trim());
                    } catch (Exception e) {
                        quantity = 0;
                    }

                    // At a count of 1 the minus button does nothing, so it never sends a quantity
                    // below 1. A count of 3 sends 2.
                    if (quantity > 1) {
                        quantity--;
                        CartUpdateRequest apiRequest = new CartUpdateRequest(context, activity, ApiUrls.UPDATE_CART, FormUtils.getTextViewString(productId), FormUtils.getTextViewString(productDetailsId), quantity.toString(), ProductListAdapter.this, true, CartUpdateRequest.ACTION_REMOVE);
                        apiRequest.send();
                    }
                }
            });

            addWishlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The reply arrives in onWishlistUpdated, which switches the icons by
                    // rebuilding the cards.
                    WishlistRequest apiRequest = new WishlistRequest(context, activity, ApiUrls.UPDATE_WISHLIST, FormUtils.getTextViewString(productId), ProductListAdapter.this, true, WishlistRequest.ADD_WISHLIST);
                    apiRequest.send();
                }
            });

            removeWishlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WishlistRequest apiRequest = new WishlistRequest(context, activity, ApiUrls.UPDATE_WISHLIST, FormUtils.getTextViewString(productId), ProductListAdapter.this, true, WishlistRequest.REMOVE_WISHLIST);
                    apiRequest.send();
                }
            });

            // Cards are added in list order, so a child's index in the container matches its index
            // in items.
            container.addView(view);
        }
    }

    @Override
    public void onVariantUpdated(Boolean success, String productId, String productDetailsId, String quantity) {
        if(success) {
            for(int i = 0; i < items.size(); i++) {
                ProductItem item = items.get(i);
                if(item != null) {
                    if(item.productId.equals(productId)) {
                        ArrayList<CartItem> variants = item.variants;
                        for(int j = 0; j < variants.size(); j++) {
                            CartItem variant = variants.get(j);
                            // The break only leaves the variant loop. Every item with this product
                            // id is therefore updated, and each match triggers its own rebuild.
                            if(variant.detailsId.equals(productDetailsId)) {
                                variant.quantity = quantity;
                                variants.set(j, variant);
                                item.variants = variants;
                                items.set(i, item);
                                renderItems();
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onWishlistUpdated(Boolean success, String productId, Integer action) {
        if(success) {
            for(int i = 0; i < items.size(); i++) {
                ProductItem item = items.get(i);
                if(item != null) {
                    if(item.productId.equals(productId)) {
                        item.inWishlist = action == WishlistRequest.ADD_WISHLIST;
                        items.set(i, item);
                        renderItems();
                    }
                }
            }
        }
    }

    /**
     * Only stores references; nothing is drawn until renderItems is called.
     */
    public ProductListAdapter(Context context, Activity activity, ViewGroup container, int layoutId, int itemCount, ArrayList<ProductItem> items) {
        this.context = context;
        this.activity = activity;
        this.container = container;
        this.layoutId = layoutId;
        this.itemCount = itemCount;
        this.items = items;
    }
}
