/*
 * Binds ProductItem objects from a shared ListSection into product cards for a MultiViewAdapter
 * list. bindViewHolder fills each recycled card from its product and rebuilds the rating, the
 * wishlist icons and a variant popup every time. Each ProductViewHolder wires clicks that open
 * product details or send cart and wishlist requests, passing itself as the callback. When a
 * request succeeds, its callback edits the matching entries in items and calls
 * notifyDataSetChanged, so the cards are rebound from the updated data.
 */
package app.ecommerce.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.ecommerce.ProductDetailsActivity;
import com.fennotro.ecommerce.WishlistActivity;
import com.fennotro.patil_recharge.R;

import app.common.ApiUrls;
import app.common.AppUtils;
import app.ui.text.FormUtils;
import app.common.HashUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

import mva2.adapter.ItemBinder;
import mva2.adapter.ItemViewHolder;
import mva2.adapter.ListSection;
import mva2.adapter.MultiViewAdapter;

public class ProductAdapter extends ItemBinder {

    public Context context;
    public Activity activity;
    /**
     * The layout inflated for each card; it must contain the views the holder attaches click
     * listeners to.
     */
    public int layoutRes;
    public MultiViewAdapter recycler;
    /**
     * The same list the recycler shows; holder callbacks edit it in place.
     */
    public ListSection<ProductItem> items;

    @Override
    public boolean canBindData(Object viewType) {
        // Returns true only for ProductItem instances, which the casts in bindViewHolder depend
        // on.
        return viewType instanceof ProductItem;
    }

    @Override
    public ItemViewHolder createViewHolder(ViewGroup parent) {
        return new ProductViewHolder(inflate(parent, layoutRes));
    }

    @Override
    public void bindViewHolder(ItemViewHolder viewHolder, Object item) {
        ProductViewHolder holder = (ProductViewHolder) viewHolder;
        ProductItem product = (ProductItem) item;

        holder.previousRupee.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.previousAmount.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        holder.productId.setText(product.productId);
        holder.productName.setText(product.productName);

        AppUtils.loadThumbnail(context, holder.productImage, product.imageUrl);

        // An unparseable or zero rating hides the bar with INVISIBLE, which keeps its space in the
        // layout; e.g. "3.5" shows three and a half stars.
        BigDecimal rating;
        try {
            rating = new BigDecimal(product.rating);
        } catch (Exception e) {
            rating = BigDecimal.ZERO;
        }

        if(rating.compareTo(BigDecimal.ZERO) == 0) {
            holder.ratingBar.setVisibility(View.INVISIBLE);
        } else {
            holder.ratingBar.setVisibility(View.VISIBLE);
            holder.ratingBar.setRating(rating.floatValue());
        }

        // When the product is wishlisted, the add icon keeps its space (INVISIBLE) next to the
        // visible remove icon; otherwise the remove icon takes no space (GONE).
        if(product.inWishlist) {
            holder.addWishlistButton.setVisibility(View.INVISIBLE);
            holder.removeWishlistButton.setVisibility(View.VISIBLE);
        } else {
            holder.addWishlistButton.setVisibility(View.VISIBLE);
            holder.removeWishlistButton.setVisibility(View.GONE);
        }

        ArrayList<CartItem> variants = product.variants;

        // A new popup is built on every bind because the holder may have shown another product
        // before. Each item's menu id is the variant's details id, or 0 when that is not an
        // integer, and its order is the list position.
        PopupMenu variantPopup = new PopupMenu(context, holder.variantText);
        for (int i = 0; i < variants.size(); i++) {
            CartItem variant = variants.get(i);
            String value = variant.size + " " + HashUtils.formatUnit(variant.unitName);
            Integer id;
            try {
                id = Integer.parseInt(variant.detailsId);
            } catch (Exception e) {
                id = 0;
            }
            variantPopup.getMenu().add(Menu.NONE, id, i, value);
        }
        // The select listener is set before performIdentifierAction fires it for the first
        // variant, so each bind starts with that variant chosen.
        variantPopup.setOnMenuItemClickListener(new VariantSelectListener(this, variants, holder));
        Integer id;
        try {
            id = Integer.parseInt(variants.get(0).detailsId);
        } catch (Exception e) {
            id = 0;
        }
        // An empty variant list makes get(0) throw inside the try, and id 0 is used.
        variantPopup.getMenu().performIdentifierAction(id, 0);
        holder.variantText.setOnClickListener(new PopupMenuClickListener(this, variantPopup));
    }

    public ProductAdapter(Context context, Activity activity, int layoutRes, MultiViewAdapter recycler, ListSection<ProductItem> items) {
        this.context = context;
        this.activity = activity;
        this.layoutRes = layoutRes;
        this.recycler = recycler;
        this.items = items;
    }

    /**
     * An inner class, so its listeners and callbacks use the adapter's context, activity, items
     * and recycler; it receives cart and wishlist results through the two listener interfaces.
     */
    public class ProductViewHolder extends ItemViewHolder<ProductItem> implements CartUpdateListener, WishlistChangeListener {
        public RoundRectView discountView;
        public TextView discountText;
        public ImageView addWishlistButton, removeWishlistButton;
        public ImageView productImage;
        public TextView productName, amountText;
        public LinearLayout previousAmountLayout;
        public TextView previousRupee, previousAmount;
        public RatingBar ratingBar;
        public TextView variantText;
        public ImageView addToCartButton;
        public LinearLayout countLayout;
        public ImageView removeCountButton;
        public TextView countText;
        public ImageView addButton;
        /**
         * These two text views carry the ids that the click handlers read back when they build
         * requests.
         */
        public TextView productId;
        public TextView productDetailsId;

        public ProductViewHolder(View v) {
            super(v);
            discountView = v.findViewById(R.id.discountView);
            discountText = v.findViewById(R.id.tvDiscount);
            addWishlistButton = v.findViewById(R.id.ivAddWishlist);
            removeWishlistButton = v.findViewById(R.id.ivRemoveWishlist);
            productImage = v.findViewById(R.id.ivProductImage);
            productName = v.findViewById(R.id.tvProductName);
            amountText = v.findViewById(R.id.tvAmount);
            previousAmountLayout = v.findViewById(R.id.llPreviousAmount);
            previousRupee = v.findViewById(R.id.tvPreviousRupee);
            previousAmount = v.findViewById(R.id.tvPreviousAmount);
            addToCartButton = v.findViewById(R.id.ivAddToCart);
            countLayout = v.findViewById(R.id.countLayout);
            removeCountButton = v.findViewById(R.id.ivRemove);
            countText = v.findViewById(R.id.tvCount);
            addButton = v.findViewById(R.id.ivAdd);
            ratingBar = v.findViewById(R.id.ratingBar);
            variantText = v.findViewById(R.id.tvProductVariant);
            productId = v.findViewById(R.id.tvProductID);
            productDetailsId = v.findViewById(R.id.tvProductDetailsID);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens product details with the productId view's text as the ProductID extra.
                    Intent intent = new Intent(context, ProductDetailsActivity.class);
                    FormUtils.putTextViewExtra(productId, intent, "ProductID");
                    context.startActivity(intent);
                }
            });

            addToCartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The count controls appear right away, before the server answers, and the
                    // request asks for quantity 1.
                    addToCartButton.setVisibility(View.INVISIBLE);
                    countLayout.setVisibility(View.VISIBLE);

                    new CartUpdateRequest(outerAdapter().context, outerAdapter().activity, ApiUrls.UPDATE_CART, FormUtils.getTextViewString(productId), FormUtils.getTextViewString(productDetailsId), "1", ProductViewHolder.this, true, CartUpdateRequest.ACTION_ADD).send();
                }
            });

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The current count is read from the on-screen text; text that cannot be read
                    // counts as 0, so the request then asks for 1.
                    Integer c;
                    try {
                        c = Integer.parseInt(countText.getText().toString().trim());
                    } catch (Exception e) {
                        c = 0;
                    }

                    // The request sends the new total, not a step: a shown count of 3 sends 4.
                    Integer count = c + 1;

                    new CartUpdateRequest(outerAdapter().context, outerAdapter().activity, ApiUrls.UPDATE_CART, FormUtils.getTextViewString(productId), FormUtils.getTextViewString(productDetailsId), count.toString(), ProductViewHolder.this, true, CartUpdateRequest.ACTION_ADD).send();
                }
            });

            removeCountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Integer c;
                    try {
                        c = Integer.parseInt(countText.getText().toString().trim());
                    } catch (Exception e) {
                        c = 0;
                    }

                    // Decreasing stops at 1: a count of 1 sends nothing, while a count of 4 sends
                    // 3 with ACTION_REMOVE.
                    if (c > 1) {
                        Integer count = c - 1;

                        new CartUpdateRequest(outerAdapter().context, outerAdapter().activity, ApiUrls.UPDATE_CART, FormUtils.getTextViewString(productId), FormUtils.getTextViewString(productDetailsId), count.toString(), ProductViewHolder.this, true, CartUpdateRequest.ACTION_REMOVE).send();
                    }
                }
            });

            addWishlistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The icons change only after onWishlistUpdated reports success and the list
                    // is redrawn.
                    new WishlistRequest(outerAdapter().context, outerAdapter().activity, ApiUrls.UPDATE_WISHLIST, FormUtils.getTextViewString(productId), ProductViewHolder.this, true, WishlistRequest.ADD_WISHLIST).send();
                }
            });

            removeWishlistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new WishlistRequest(outerAdapter().context, outerAdapter().activity, ApiUrls.UPDATE_WISHLIST, FormUtils.getTextViewString(productId), ProductViewHolder.this, true, WishlistRequest.REMOVE_WISHLIST).send();
                }
            });
        }

        @Override
        public void onVariantUpdated(Boolean success, String productID, String productDetailsID, String quantity) {
            // Failures leave the data untouched. On success each product with a matching id is
            // scanned, and the first variant with the matching details id gets the reported
            // quantity; break ends only the inner loop.
            if (success) {
                for (int i = 0; i < items.size(); i++) {
                    ProductItem product = items.get(i);
                    if (product.productId.equals(productID)) {
                        ArrayList<CartItem> variants = product.variants;
                        for (int j = 0; j < variants.size(); j++) {
                            CartItem item = variants.get(j);
                            if (item.detailsId.equals(productDetailsID)) {
                                item.quantity = quantity;
                                variants.set(j, item);
                                product.variants = variants;
                                items.get(i);
                                items.set(i, product);
                                // Rebinds the cards from items, not just this one.
                                recycler.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onWishlistUpdated(Boolean success, String productID, Integer type) {
            if (success) {
                for (int i = 0; i < items.size(); i++) {
                    ProductItem product = items.get(i);
                    if (product.productId.equals(productID)) {
                        // Adding, or removing on any screen other than WishlistActivity, only
                        // flips the flag, and the card redraws with the other wishlist icon.
                        Boolean inWishlist = type == WishlistRequest.ADD_WISHLIST ? true : false;
                        if (inWishlist || !(activity instanceof WishlistActivity)) {
                            product.inWishlist = inWishlist;
                            items.get(i);
                            items.set(i, product);
                        } else {
                            // On the wishlist screen a removed product leaves the list
                            items.remove(i);
                        }
                        recycler.notifyDataSetChanged();
                    }
                }
            }
        }

        /**
         * Lets the anonymous click listeners reach the adapter, since inside them this refers to
         * the listener.
         */
        final ProductAdapter outerAdapter() {
            return ProductAdapter.this;
        }
    }
}
