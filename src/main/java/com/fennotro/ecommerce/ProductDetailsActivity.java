/*
 * Shows one product's detail screen. onCreate binds the views and, when a "ProductID" extra is
 * present, sends three requests: the product page, the first page of reviews and the user's own
 * rating. Each answers through one of the listener methods this class implements. onProductsLoaded
 * fills the header from the first returned product, builds variant chips through populateVariants
 * and wires the cart and wishlist buttons. Those buttons read the ids held in the productId and
 * productDetailsId text views. Cart and wishlist replies come back in onVariantUpdated and
 * onWishlistUpdated, which read the cached product, so they rely on onProductsLoaded having set it
 * first.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.fennotro.patil_recharge.R;

import app.common.ApiEndpoints;
import app.common.AppUtils;
import app.shop.ui.ReviewDialog;
import app.ecommerce.product.WishlistChangeListener;
import app.ecommerce.product.CartItem;
import app.ecommerce.product.CartUpdateListener;
import app.ecommerce.product.CartUpdateRequest;
import app.ecommerce.product.HtmlImageGetter;
import app.ecommerce.product.ItemType;
import app.ecommerce.product.ProductItem;
import app.ecommerce.product.ProductListListener;
import app.ecommerce.product.ProductPageRequest;
import app.ecommerce.product.ProductRatingTask;
import app.ecommerce.product.RatingCallback;
import app.ecommerce.product.ReviewItem;
import app.ecommerce.product.ReviewListener;
import app.ecommerce.product.ReviewPageRequest;
import app.ecommerce.product.WishlistRequest;
import app.ui.text.FormUtils;
import app.common.HashUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Passes itself as both the screen and the listener to every request it sends, so each response
 * lands in one of the callback methods below.
 */
public class ProductDetailsActivity extends AppCompatActivity implements ProductListListener, CartUpdateListener, WishlistChangeListener, ReviewListener, RatingCallback {

    public ImageView addWishlistButton, removeWishlistButton;
    /**
     * productId and productDetailsId are text views used as id holders: populateVariants writes
     * the selected variant's details id into productDetailsId, and every cart or wishlist click
     * reads the ids back from them.
     */
    public TextView productName, amount, previousRupee, previousAmount, description, ratingText, brandName, productId, productDetailsId, discount, count;
    public LinearLayout previousAmountLayout, countLayout, reviewLayout, reviewContainer, yourReviewLayout;
    public RoundRectView removeButton, addButton, addToCartButton, discountView, viewAllButton, editReviewButton;
    public RatingBar ratingBar, customerRatingBar;
    public ImageView productImage;
    public ChipGroup variantGroup;
    /**
     * Null until onProductsLoaded receives a non-empty list, and then the first product of that
     * list.
     */
    public ProductItem product;
    /**
     * Holds the "ProductID" extra and stays "" when the extra is absent. The view-all button and
     * the review dialog use it.
     */
    public String selectedProductId = "";
    public TextView reviewText, ratingId;

    /**
     * Fills the screen from the first product in the list and ignores any further items.
     */
    @Override
    public void onProductsLoaded(ArrayList<ProductItem> items) {
        // An empty result closes the activity, so nothing below runs without a product.
        if(items.size() > 0) {
            product = items.get(0);
            productId.setText(product.productId);
            productName.setText(product.productName);

            // A brand id of "" or of the literal text "null" hides the brand label. Otherwise the
            // brand name is shown.
            if(product.brandId.equals("") || product.brandId.equals("null")) {
                brandName.setVisibility(View.GONE);
            } else {
                brandName.setText(product.brandName);
            }

            AppUtils.loadThumbnail(this, productImage, product.imageUrl);

            BigDecimal rating;
            // A rating that cannot be parsed, or is null, falls back to zero, and a zero rating
            // hides both the bar and its label.
            try {
                rating = new BigDecimal(product.rating);
            } catch (Exception e) {
                rating = BigDecimal.ZERO;
            }

            if(rating.compareTo(BigDecimal.ZERO) == 0) {
                ratingBar.setVisibility(View.GONE);
                ratingText.setVisibility(View.GONE);
            } else {
                ratingBar.setVisibility(View.VISIBLE);
                ratingText.setVisibility(View.VISIBLE);
                ratingBar.setRating(rating.floatValue());
                // Trailing zeros are dropped for the label, so a rating of "4.50" shows as "4.5"
                // followed by the ratings string.
                ratingText.setText(rating.stripTrailingZeros().toPlainString() + " " + getResources().getString(R.string.ratings));
            }

            updateWishlistButtons();

            // The getter is handed to Html.fromHtml as its ImageGetter for img tags in the
            // description, and it is bound to the description view.
            HtmlImageGetter getter = new HtmlImageGetter(this, description);
            // API level N and above uses the compact HTML mode. Older levels use the two-argument
            // fromHtml overload.
            description.setText((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? Html.fromHtml(product.description, Html.FROM_HTML_MODE_COMPACT, getter, null) : Html.fromHtml(product.description, getter, null));

            // Position 0 checks the first chip. Its listener then fills the price, the discount,
            // productDetailsId and the cart controls. With no variants, none of these are set.
            populateVariants(product.variants, 0);

            // Listeners are attached again on every onProductsLoaded call. They read the ids from the
            // hidden text views, so they always act on the currently selected variant.
            addToCartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The counter replaces the add button before any reply arrives, and the
                    // request always sends quantity "1" as an increment.
                    addToCartButton.setVisibility(View.INVISIBLE);
                    countLayout.setVisibility(View.VISIBLE);
                    new CartUpdateRequest(ProductDetailsActivity.this, ProductDetailsActivity.this, ApiEndpoints.CART_UPDATE, FormUtils.getTextViewString(productId), FormUtils.getTextViewString(productDetailsId), "1", ProductDetailsActivity.this, true, CartUpdateRequest.ACTION_INCREMENT).send();
                }
            });

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The quantity sent is the new absolute count, not a step. A count of "3"
                    // sends "4", and unreadable text counts as 0 and sends "1".
                    Integer quantity;
                    try {
                        quantity = Integer.parseInt(count.getText().toString().trim());
                    } catch (Exception e) {
                        quantity = 0;
                    }
                    quantity++;
                    new CartUpdateRequest(ProductDetailsActivity.this, ProductDetailsActivity.this, ApiEndpoints.CART_UPDATE, FormUtils.getTextViewString(productId), FormUtils.getTextViewString(productDetailsId), quantity.toString(), ProductDetailsActivity.this, true, CartUpdateRequest.ACTION_INCREMENT).send();
                }
            });

            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Integer quantity;
                    try {
                        quantity = Integer.parseInt(count.getText().toString().trim());
                    } catch (Exception e) {
                        quantity = 0;
                    }
                    // Only counts above 1 are decremented, so this button never takes a variant
                    // below 1. A count of "2" sends "1", and a count of "1" sends nothing.
                    if(quantity > 1) {
                        quantity--;
                        new CartUpdateRequest(ProductDetailsActivity.this, ProductDetailsActivity.this, ApiEndpoints.CART_UPDATE, FormUtils.getTextViewString(productId), FormUtils.getTextViewString(productDetailsId), quantity.toString(), ProductDetailsActivity.this, true, CartUpdateRequest.ACTION_DECREMENT).send();
                    }
                }
            });

            addWishlistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The wishlist icons do not change here. They switch only in onWishlistUpdated
                    // after the server confirms.
                    new WishlistRequest(ProductDetailsActivity.this, ProductDetailsActivity.this, ApiEndpoints.WISHLIST, FormUtils.getTextViewString(productId), ProductDetailsActivity.this, true, WishlistRequest.ADD_WISHLIST).send();
                }
            });

            removeWishlistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new WishlistRequest(ProductDetailsActivity.this, ProductDetailsActivity.this, ApiEndpoints.WISHLIST, FormUtils.getTextViewString(productId), ProductDetailsActivity.this, true, WishlistRequest.REMOVE_WISHLIST).send();
                }
            });

        } else {
            finish();
        }
    }

    /**
     * Rebuilds every chip from the list and checks the chip at selectedPosition. onProductsLoaded
     * calls it with 0, and onVariantUpdated calls it with the updated variant's index.
     */
    public final void populateVariants(ArrayList<CartItem> variants, int selectedPosition) {
        // Clearing first keeps repeated calls from stacking duplicate chips.
        variantGroup.removeAllViews();
        for(int i = 0; i < variants.size(); i++) {
            Chip chip = (Chip) LayoutInflater.from(this).inflate(R.layout.variant_view, null);

            CartItem item = variants.get(i);
            chip.setText(item.size + " " + HashUtils.formatUnit(item.unitName));
            // The listener is attached before setChecked below, so checking the selected chip runs
            // it at once and the price shows without a tap.
            chip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Only the chip that becomes checked updates the shared views. Unchecking does
                    // nothing.
                    if(isChecked) {
                        productDetailsId.setText(item.detailsId);

                        // An unparseable price becomes 0, and an unparseable discount becomes 0,
                        // which means no discount.
                        BigDecimal unitPrice;
                        try {
                            unitPrice = new BigDecimal(item.unitPrice);
                        } catch (Exception e) {
                            unitPrice = BigDecimal.ZERO;
                        }

                        BigDecimal discountPercentage;
                        try {
                            discountPercentage = new BigDecimal(item.discount);
                        } catch (Exception e) {
                            discountPercentage = BigDecimal.ZERO;
                        }

                        BigDecimal amt;
                        // compareTo returns 1 only for a strictly positive discount. A zero or
                        // negative discount takes the plain-price branch.
                        if(discountPercentage.compareTo(BigDecimal.ZERO) == 1) {
                            discountView.setVisibility(View.VISIBLE);
                            previousAmountLayout.setVisibility(View.VISIBLE);

                            FormUtils.setStrippedDecimalText(unitPrice, previousAmount);

                            discount.setText(FormUtils.newBuilderWith("-").append(discountPercentage.stripTrailingZeros().toPlainString()).append("%").toString());

                            // Discounted price, rounded to whole units
                            BigDecimal discountAmt = (discountPercentage.multiply(unitPrice)).divide(new BigDecimal(100));
                            amt = unitPrice.subtract(discountAmt);
                            amt = amt.setScale(0, RoundingMode.HALF_UP);
                        } else {
                            discountView.setVisibility(View.GONE);
                            previousAmountLayout.setVisibility(View.GONE);
                            // The strike-through price and the discount label are hidden here, but
                            // they are still reset so no stale values remain.
                            previousAmount.setText("0");
                            discount.setText("-0%");
                            // "250.00" becomes "250". For a value like 100, stripping gives 1E+2,
                            // which toPlainString below turns back into "100".
                            amt = unitPrice.stripTrailingZeros();
                        }
                        String formattedAmt = amt.toPlainString();
                        amount.setText(formattedAmt);

                        // item.quantity is this variant's cart count. A positive count shows the
                        // counter with that number. Zero or unreadable text shows the add button
                        // and resets the counter to "1".
                        Integer quantity;
                        try {
                            quantity = Integer.parseInt(item.quantity);
                        } catch (Exception e) {
                            quantity = 0;
                        }

                        if(quantity > 0) {
                            addToCartButton.setVisibility(View.GONE);
                            countLayout.setVisibility(View.VISIBLE);
                            count.setText(quantity.toString());
                        } else {
                            addToCartButton.setVisibility(View.VISIBLE);
                            countLayout.setVisibility(View.GONE);
                            count.setText("1");
                        }
                    }
                }
            });
            // If selectedPosition matches no chip, none is checked and the price and id views keep
            // the previous variant's values.
            if(i == selectedPosition) {
                chip.setChecked(true);
            }
            variantGroup.addView(chip);
        }
    }

    /**
     * Reads product, so it may only run after onProductsLoaded has stored one. The add icon
     * becomes INVISIBLE and keeps its space, while the remove icon becomes GONE.
     */
    public final void updateWishlistButtons() {
        if(product.inWishlist) {
            addWishlistButton.setVisibility(View.INVISIBLE);
            removeWishlistButton.setVisibility(View.VISIBLE);
        } else {
            addWishlistButton.setVisibility(View.VISIBLE);
            removeWishlistButton.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the inline review preview. An empty list hides the whole review section.
     */
    @Override
    public void showReviews(ArrayList<ReviewItem> items) {
        if(items.size() <= 0) {
            reviewLayout.setVisibility(View.GONE);
        } else {
            // Show at most three reviews here
            Integer size;
            // Takes the smaller of the list size and 3. Five reviews give 3 cards, and two reviews
            // give 2.
            if(items.size() < 3) {
                size = items.size();
            } else {
                size = 3;
            }

            // Clearing the container keeps a repeated call from appending to the earlier cards.
            reviewContainer.removeAllViews();

            for(int i = 0; i < size; i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.review_view, null);
                RatingBar userRatingBar = view.findViewById(R.id.ratingBar);
                TextView customerName = view.findViewById(R.id.tvCustomerName);
                TextView txtReview = view.findViewById(R.id.tvReview);
                TextView reviewDate = view.findViewById(R.id.tvReviewDate);
                View divider = view.findViewById(R.id.divider);

                ReviewItem reviewItem = items.get(i);
                customerName.setText(reviewItem.customerName);
                txtReview.setText(reviewItem.reviewText);

                BigDecimal rate;
                try {
                    // An unparseable rating shows as an empty bar (0).
                    rate = new BigDecimal(reviewItem.rating);
                } catch (Exception e) {
                    rate = BigDecimal.ZERO;
                }
                userRatingBar.setRating(rate.floatValue());

                String date = "";
                try {
                    // Converts the "yyyy-MM-dd HH:mm:ss" timestamp into day, short month name and
                    // year, using the device's default locale. If parsing fails, the label stays
                    // empty.
                    Date parsed = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(reviewItem.date);
                    date = new SimpleDateFormat("dd MMM yyyy").format(parsed);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                reviewDate.setText(date);

                // The divider is hidden only on the last card shown, so none trails the list.
                if(i == (size - 1)) {
                    divider.setVisibility(View.GONE);
                }

                reviewContainer.addView(view);
            }

        }
    }

    /**
     * Applies a confirmed cart change. It acts only when status is true and the reply is for the
     * product on screen, and it finds the variant whose detailsId matches.
     */
    @Override
    public void onVariantUpdated(Boolean status, String pid, String pDetId, String quantity) {
        if(status && product.productId.equals(pid)) {
            ArrayList<CartItem> variants = product.variants;
            for(int i = 0; i < variants.size(); i++) {
                CartItem item = variants.get(i);
                if(item.detailsId.equals(pDetId)) {
                    item.quantity = quantity;
                    variants.set(i, item);
                    product.variants = variants;
                    // Redrawing with index i re-checks the same chip. Its listener then redraws
                    // the counter from the new quantity and the price from the variant's data. If
                    // no variant matches, nothing changes.
                    populateVariants(variants, i);
                    break;
                }
            }
        }
    }

    @Override
    public void onWishlistUpdated(Boolean status, String pid, Integer action) {
        if(status && product.productId.equals(pid)) {
            // inWishlist becomes true only when the action equals ADD_WISHLIST. Any other action
            // clears it.
            Boolean wishlist = (action == WishlistRequest.ADD_WISHLIST);
            product.inWishlist = wishlist;
            updateWishlistButtons();
        }
    }

    /**
     * The view lookups must run before the requests are sent, because the callbacks write into
     * these views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        getSupportActionBar().setTitle(R.string.product_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        addWishlistButton = findViewById(R.id.ivAddWishlist);
        removeWishlistButton = findViewById(R.id.ivRemoveWishlist);
        productName = findViewById(R.id.tvProductName);
        amount = findViewById(R.id.tvAmount);
        previousAmountLayout = findViewById(R.id.llPreviousAmount);
        previousRupee = findViewById(R.id.tvPreviousRupee);
        previousAmount = findViewById(R.id.tvPreviousAmount);
        ratingBar = findViewById(R.id.ratingBar);
        productImage = findViewById(R.id.ivProductImage);
        variantGroup = findViewById(R.id.chipGroup);
        removeButton = findViewById(R.id.removeView);
        addButton = findViewById(R.id.addView);
        countLayout = findViewById(R.id.countLayout);
        addToCartButton = findViewById(R.id.addToCartView);
        description = findViewById(R.id.tvDescription);
        ratingText = findViewById(R.id.tvRating);
        brandName = findViewById(R.id.tvBrandName);
        productId = findViewById(R.id.tvProductID);
        productDetailsId = findViewById(R.id.tvProductDetailsID);
        discountView = findViewById(R.id.discountView);
        discount = findViewById(R.id.tvDiscount);
        count = findViewById(R.id.tvCount);
        reviewLayout = findViewById(R.id.reviewLayout);
        reviewContainer = findViewById(R.id.reviewView);
        viewAllButton = findViewById(R.id.viewAll);
        yourReviewLayout = findViewById(R.id.yourReviewView);
        editReviewButton = findViewById(R.id.editReview);
        customerRatingBar = findViewById(R.id.ratingBarCust);
        reviewText = findViewById(R.id.tvReview);
        ratingId = findViewById(R.id.tvRatingID);

        // Strike through the old price
        previousRupee.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        previousAmount.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        Intent intent = getIntent();
        // Without the extra, no request is sent, product stays null and the views keep their
        // layout defaults.
        if(intent.hasExtra("ProductID")) {
            selectedProductId = intent.getStringExtra("ProductID");
            HashMap<String, String> params = new HashMap<>();
            // Every parameter value goes through AppUtils.encrypt. Offset 0 asks for the first
            // page.
            params.put("id", AppUtils.encrypt(selectedProductId));
            params.put("type", AppUtils.encrypt(ItemType.PRODUCT.toString()));
            params.put("offset", AppUtils.encrypt(String.valueOf(0)));
            new ProductPageRequest(this, this, ApiEndpoints.PRODUCT_DETAILS, params, this, true).send();

            HashMap<String, String> reviewParams = new HashMap<>();
            reviewParams.put("product_id", AppUtils.encrypt(selectedProductId));
            reviewParams.put("offset", AppUtils.encrypt("0"));
            new ReviewPageRequest(this, this, ApiEndpoints.REVIEWS, reviewParams, this, false).send();

            // This activity is passed as the RatingCallback, so the result is delivered to
            // onRatingResult.
            new ProductRatingTask(this, this, ApiEndpoints.PRODUCT_RATING, selectedProductId, this, true).submitRating();
        }

        viewAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the full review list, passing the same "ProductID" extra that
                // ReviewActivity reads.
                Intent intent = new Intent(ProductDetailsActivity.this, ReviewActivity.class);
                intent.putExtra("ProductID", selectedProductId);
                startActivity(intent);
            }
        });

        editReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prefills the dialog with the bar's rating as text (for example "4.0"), the
                // current review text and the rating id that onRatingResult stored in ratingId.
                new ReviewDialog(ProductDetailsActivity.this, ProductDetailsActivity.this, true, String.valueOf(customerRatingBar.getRating()), FormUtils.getTextViewString(reviewText), selectedProductId, FormUtils.getTextViewString(ratingId)).showReviewDialog();
            }
        });
    }

    /**
     * Treats the toolbar's up arrow as a back press.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * An empty status hides the user's-review block. Otherwise status is kept in ratingId for the
     * edit dialog, and the rating and text are shown.
     */
    @Override
    public void onRatingResult(String status, String rating, String review, String rId) {
        if(status.equals("")) {
            yourReviewLayout.setVisibility(View.GONE);
        } else {
            ratingId.setText(status);
            BigDecimal rate;
            try {
                // An unparseable rating shows as 0 on the customer rating bar.
                rate = new BigDecimal(rating);
            } catch (Exception e) {
                rate = BigDecimal.ZERO;
            }
            customerRatingBar.setRating(rate.floatValue());
            reviewText.setText(review);
        }
    }
}
