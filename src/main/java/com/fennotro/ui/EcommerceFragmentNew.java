/*
 * Builds the shop home page and keeps it filled from several independent server replies.
 * onCreateView finds the views, puts every strip into its shimmer state and calls loadPage, which
 * sends one request per strip plus the profile request; the banner reply comes back to onResponse
 * and the category list to showCategories, while the product strips and flash sale go to their own
 * loader objects. The context field, set in onAttach and cleared in onDetach, is the shared guard
 * each callback checks before touching views. The cart count is fetched on every onResume and
 * shown through the options menu title.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import cn.iwgang.countdownview.CountdownView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.fennotro.ecommerce.CartActivity;
import com.fennotro.ecommerce.EcommerceActivity;
import com.fennotro.ecommerce.OrdersActivity;
import com.fennotro.ecommerce.SearchActivity;
import com.fennotro.ecommerce.WishlistActivity;
import com.fennotro.patil_recharge.R;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.ResponseListener;
import app.common.ViewUtils;
import app.ecommerce.product.CartCountListener;
import app.ecommerce.product.CartCountLoader;
import app.ecommerce.product.CategoryItem;
import app.ecommerce.product.CategoryListener;
import app.ecommerce.product.CategoryLoader;
import app.ecommerce.product.FlashSaleHandler;
import app.ecommerce.product.FlashSaleHost;
import app.ecommerce.product.ProductGridListener;
import app.ecommerce.product.ProductGridLoader;
import app.ecommerce.product.ProductListCallback;
import app.ecommerce.product.ProductListListener2;
import app.ecommerce.product.ProductListLoader;
import app.ecommerce.product.ProductListResponse;
import app.ecommerce.product.ProfileListener;
import app.ecommerce.product.ProfileLoader;
import app.listeners.home.CategoriesClickListener;
import app.listeners.home.CategoryClickListener;
import app.listeners.home.EcommerceGridXLayoutListener;
import app.listeners.home.EcommerceSliderImageLoader;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shop home, hosted by EcommerceActivity and by the home screen's shop tab. It shows the banner
 * slider, the category grid, the running flash sale with its countdown and the top, featured and
 * weekly best-selling products. Each strip keeps its shimmer until its loader (ProductGridLoader,
 * ProductListResponse, ProductListLoader, FlashSaleHandler) has filled it. The cart count shows
 * in the options menu.
 */
public class EcommerceFragmentNew extends Fragment implements ResponseListener, CategoryListener, ProductGridListener,
        ProductListCallback, ProductListListener2, FlashSaleHost, CartCountListener, ProfileListener {

    /**
     * Set while the fragment is attached; the loaders check it before touching the views, so a
     * reply that arrives after the user left is dropped.
     */
    public Context context;

    public CarouselView carousel;
    public GridLayout categoriesGrid, topProductsGrid, featuredProductsGrid, weeklyBestSellersGrid;
    public ShimmerFrameLayout categoriesShimmer, flashSaleShimmer, topProductsShimmer, featuredProductsShimmer, weeklyBestSellersShimmer;
    public LinearLayout flashSaleLayout, flashSaleContent, topProductsLayout, featuredProductsLayout, weeklyBestSellersLayout;
    public TextView topProductsViewAll, featuredProductsViewAll, weeklyBestSellersViewAll;
    public CountdownView countdownView;

    /**
     * Last cart count received; it starts at 0, so the menu shows the plain cart title until a
     * count arrives. Being an Integer, it is unboxed in the comparison in onPrepareOptionsMenu.
     */
    public Integer cartCount = 0;

    /**
     * At most this many categories show on the grid; the last cell opens the full list.
     */
    private static final int CATEGORY_LIMIT = 7;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored so the async callbacks can tell the fragment is still attached.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing it makes every later callback in this class return before touching the views.
        context = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not
        // called, and the cart item does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ecommerce_new, container, false);

        carousel = view.findViewById(R.id.carouselView);
        categoriesGrid = view.findViewById(R.id.gridCategories);
        categoriesShimmer = view.findViewById(R.id.shimmer_categories);
        flashSaleLayout = view.findViewById(R.id.flash_sale_layout);
        flashSaleContent = view.findViewById(R.id.flash_sale_content);
        flashSaleShimmer = view.findViewById(R.id.shimmer_flash_sale);
        countdownView = view.findViewById(R.id.countdownView);
        topProductsLayout = view.findViewById(R.id.top_products_layout);
        topProductsGrid = view.findViewById(R.id.gridTopProducts);
        topProductsShimmer = view.findViewById(R.id.shimmer_top_products);
        topProductsViewAll = view.findViewById(R.id.tvTopProductsViewAll);
        featuredProductsLayout = view.findViewById(R.id.featured_products_layout);
        featuredProductsGrid = view.findViewById(R.id.gridFeaturedProducts);
        featuredProductsShimmer = view.findViewById(R.id.shimmer_featured_products);
        featuredProductsViewAll = view.findViewById(R.id.tvFeaturedProductsViewAll);
        weeklyBestSellersLayout = view.findViewById(R.id.weekly_best_sellers_layout);
        weeklyBestSellersGrid = view.findViewById(R.id.gridWeeklyBestSellers);
        weeklyBestSellersShimmer = view.findViewById(R.id.shimmer_weekly_best_sellers);
        weeklyBestSellersViewAll = view.findViewById(R.id.tvWeeklyBestSellersViewAll);

        // Every strip starts with its shimmer showing and its content hidden.
        showShimmer(categoriesShimmer, categoriesGrid);
        showShimmer(flashSaleShimmer, flashSaleContent);
        showShimmer(topProductsShimmer, topProductsGrid);
        showShimmer(featuredProductsShimmer, featuredProductsGrid);
        showShimmer(weeklyBestSellersShimmer, weeklyBestSellersGrid);
        // The countdown starts hidden along with the flash sale content.
        countdownView.setVisibility(View.GONE);

        ViewUtils.applyClickEffect(topProductsViewAll, featuredProductsViewAll, weeklyBestSellersViewAll);

        // loadPage runs after every strip is in its shimmer state, so a fast reply cannot be
        // overwritten by showShimmer.
        loadPage();
        // The shop's drawer, which EcommerceActivity keeps for its fragment, leads to the search, the wishlist and the orders.
        if (getActivity() instanceof EcommerceActivity) {
            // EcommerceActivity exposes navigationView and drawerLayout as static fields; the
            // instanceof check keeps this fragment off them when the home screen's tab hosts it.
            EcommerceActivity.navigationView.setNavigationItemSelectedListener(this::onDrawerItemSelected);
        }
        return view;
    }

    public final boolean onDrawerItemSelected(MenuItem item) {
        // The drawer is closed first for every item, including ones that match no branch.
        EcommerceActivity.drawerLayout.closeDrawer(GravityCompat.START);
        if (item.getItemId() == R.id.nav_search) {
            startActivity(new Intent(requireContext(), SearchActivity.class));
        } else if (item.getItemId() == R.id.nav_wishlist) {
            startActivity(new Intent(requireContext(), WishlistActivity.class));
        } else if (item.getItemId() == R.id.nav_orders) {
            startActivity(new Intent(requireContext(), OrdersActivity.class));
        }
        // Returning true for every item tells NavigationView the selection was handled.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cart may have changed on a product or cart screen.
        loadCartCount();
    }

    /**
     * Shows the shimmer and hides the content; each strip's loader does the reverse when its data
     * arrives, as showCategories does for the category grid.
     */
    public final void showShimmer(ShimmerFrameLayout shimmer, View content) {
        shimmer.setVisibility(View.VISIBLE);
        shimmer.startShimmer();
        content.setVisibility(View.GONE);
    }

    /**
     * Sends one request per strip; each reply fills its own strip, in whatever order they come.
     */
    public final void loadPage() {
        // The home details reply comes back to this fragment's onResponse, which builds the banner
        // slider.
        new ApiRequest(requireContext(), requireActivity(), ApiUrls.HOME_DETAILS, new HashMap<>(), this, false).send();
        // CategoryLoader reports to showCategories through the CategoryListener interface.
        new CategoryLoader(requireContext(), requireActivity(), ApiEndpoints.CATEGORIES_URL, new HashMap<>(), this, false).fetch();

        HashMap<String, String> flashParams = productParams("flash_sale");
        // Each product request uses the same params map for the ApiRequest and its loader, so the
        // loader sees exactly what was sent.
        new ApiRequest(requireContext(), requireActivity(), ApiEndpoints.PRODUCTS_URL, flashParams,
                new FlashSaleHandler(requireContext(), requireActivity(), ApiEndpoints.PRODUCTS_URL, flashParams, this, false), false).send();

        HashMap<String, String> topParams = productParams("top_products");
        new ApiRequest(requireContext(), requireActivity(), ApiEndpoints.PRODUCTS_URL, topParams,
                new ProductGridLoader(requireContext(), requireActivity(), ApiEndpoints.PRODUCTS_URL, topParams, this, false), false).send();

        HashMap<String, String> featuredParams = productParams("featured_products");
        new ApiRequest(requireContext(), requireActivity(), ApiEndpoints.PRODUCTS_URL, featuredParams,
                new ProductListResponse(requireContext(), requireActivity(), ApiEndpoints.PRODUCTS_URL, featuredParams, this, false), false).send();

        HashMap<String, String> weeklyParams = productParams("weekly_best_sellers");
        new ApiRequest(requireContext(), requireActivity(), ApiEndpoints.PRODUCTS_URL, weeklyParams,
                new ProductListLoader(requireContext(), requireActivity(), ApiEndpoints.PRODUCTS_URL, weeklyParams, this, false), false).send();

        // The drawer header of the home screen shows the member's name and photo.
        new ApiRequest(requireContext(), requireActivity(), ApiEndpoints.customerDetails, new HashMap<>(),
                new ProfileLoader(requireContext(), requireActivity(), this, false), false).send();
    }

    /**
     * A product strip is asked for by its list type, from the first product on.
     */
    public final HashMap<String, String> productParams(String listType) {
        HashMap<String, String> params = new HashMap<>();
        // Every value, the list type included, goes through AppUtils.encrypt before it is put in
        // the map.
        params.put("id", AppUtils.encrypt("0"));
        params.put("type", AppUtils.encrypt(listType));
        params.put("offset", AppUtils.encrypt("0"));
        return params;
    }

    public final void loadCartCount() {
        // requireContext() throws IllegalStateException once the fragment is detached, so the
        // request is skipped when context is null.
        if (context == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // The count is requested with type "CART"; CartCountLoader receives the reply with this
        // fragment as its listener.
        params.put("type", AppUtils.encrypt("CART"));
        new ApiRequest(requireContext(), requireActivity(), ApiUrls.ORDER_COUNT, params,
                new CartCountLoader(requireContext(), requireActivity(), this, false), false).send();
    }

    /**
     * The banner slider comes from the home details; an empty list leaves the slider hidden.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        // An error reply or a detached fragment leaves the slider as it is.
        if (isError || context == null) {
            return;
        }
        try {
            // A reply without a "sliders" array, or an entry without "slider_image", throws
            // JSONException and lands in the catch, which hides the slider.
            JSONArray sliders = new JSONObject(response).getJSONArray("sliders");
            ArrayList<String> images = new ArrayList<>();
            for (int i = 0; i < sliders.length(); i++) {
                images.add(sliders.getJSONObject(i).getString("slider_image"));
            }
            if (images.size() > 0) {
                carousel.setVisibility(View.VISIBLE);
                // The carousel is given its page layout, page count and image loader before
                // show(); for example three slider entries make a three-page carousel.
                carousel.setResource(R.layout.ecommerce_slider_view);
                carousel.setSize(images.size());
                carousel.setCarouselViewListener(new EcommerceSliderImageLoader(this, images));
                carousel.show();
            } else {
                carousel.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            carousel.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the category grid; when there are more categories than fit, the last cell is an
     * "all categories" entry (id "0") that opens the full list.
     */
    @Override
    public void showCategories(ArrayList<CategoryItem> categories) {
        if (context == null) {
            return;
        }
        // Existing cells are removed first, so a second category reply replaces the grid instead
        // of adding to it.
        categoriesGrid.removeAllViews();
        ArrayList<CategoryItem> shown = new ArrayList<>();
        // Takes at most CATEGORY_LIMIT entries in server order; for example with 10 categories the
        // first 7 are kept.
        for (int i = 0; i < categories.size() && i < CATEGORY_LIMIT; i++) {
            shown.add(categories.get(i));
        }
        // The extra cell is added only when something was cut: 10 categories give 8 cells (7 plus
        // "all"), while exactly 7 give 7 cells and no extra.
        if (categories.size() > CATEGORY_LIMIT) {
            shown.add(new CategoryItem("0", getResources().getString(R.string.all_categories), ""));
        }

        for (CategoryItem category : shown) {
            // Inflated without a parent; the GridLayout params are supplied by addView below.
            View view = LayoutInflater.from(requireContext()).inflate(R.layout.category_view_1, null);
            ImageView categoryImage = view.findViewById(R.id.ivCategoryImage);
            TextView categoryName = view.findViewById(R.id.tvCategoryName);
            categoryName.setText(category.categoryName);
            if (category.categoryId.equals("0")) {
                categoryImage.setImageResource(R.drawable.ic_image_placeholder);
                // The "all" cell gets the full category list, not only the shown ones.
                view.setOnClickListener(new CategoriesClickListener(this, categories));
            } else {
                AppUtils.loadImage(requireContext(), categoryImage, category.image);
                view.setOnClickListener(new CategoryClickListener(this, category));
            }
            ViewUtils.applyClickEffect(view);

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // A column weight of 1 with an undefined start lets the grid place each cell in the
            // next column and share the width evenly among columns.
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            categoriesGrid.addView(view, params);
        }

        // The shimmer is stopped before it is hidden; with an empty category list the grid stays
        // hidden too.
        categoriesShimmer.stopShimmer();
        categoriesShimmer.setVisibility(View.GONE);
        categoriesGrid.setVisibility(shown.size() > 0 ? View.VISIBLE : View.GONE);
        if (shown.size() > 0) {
            // EcommerceGridXLayoutListener is registered only when the grid has cells, so it runs
            // on a grid that has been laid out with content.
            categoriesGrid.getViewTreeObserver().addOnGlobalLayoutListener(new EcommerceGridXLayoutListener(this));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.ecommerce_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // findItem returns null if the menu lacks the cart item, and getResources() needs an
        // attached fragment, hence both checks.
        MenuItem cartItem = menu.findItem(R.id.miCart);
        if (cartItem != null && context != null) {
            // CartCountLoader stores the count and asks for the menu to be drawn again.
            cartItem.setTitle(cartCount > 0 ? getResources().getString(R.string.cart_with_count, cartCount) : getResources().getString(R.string.cart));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the cart item is handled here; other items go to super, which returns false.
        if (item.getItemId() == R.id.miCart) {
            startActivity(new Intent(requireContext(), CartActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Downloads one slider banner off the main thread; a failed download leaves the image empty.
     */
    public class ImageTask extends AsyncTask<String, Void, Bitmap> {

        public ImageView imageView;

        /**
         * Keeps the target view; the task downloads the first URL passed to execute.
         */
        public ImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public Bitmap doInBackground(String... urls) {
            try {
                // Only urls[0] is used; decodeStream returns null for data it cannot decode, and
                // any thrown exception also yields null.
                return BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(new URL(urls[0])));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // onPostExecute runs on the main thread; the context check skips the update once the
            // fragment is detached.
            if (bitmap != null && context != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
