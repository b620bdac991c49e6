/*
 * Runs a product search screen: text typed into the floating search bar is sent to the search
 * endpoint, and the JSON reply becomes SearchItem suggestions. The product grid is then filled
 * page by page for the chosen item. The search bar's listener objects built in onCreate are each
 * given this activity. Paging state lives in offset and totalCount. onTotalPages stores the total
 * and asks for the first page, onProductsLoaded appends each page and sets offset to the number of
 * products held, and the infinite-loading footer asks for more while fewer than totalCount are
 * shown.
 */
package com.fennotro.ecommerce;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.patil_recharge.R;

import app.common.AppUtils;
import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.ResponseListener;
import app.shop.ui.SearchFocusListener;
import app.shop.ui.SearchHomeListener;
import app.shop.ui.SearchMenuListener;
import app.shop.ui.SearchSuggestionListener;
import app.shop.ui.SearchActionListener;
import app.ecommerce.product.ProductItem;
import app.ecommerce.product.ProductAdapter;
import app.ecommerce.product.ItemType;
import app.ecommerce.product.ProductPageRequest;
import app.ecommerce.product.SearchItem;
import app.ecommerce.product.TotalPagesListener;
import app.ecommerce.product.ProductListListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import mva2.adapter.ItemBinder;
import mva2.adapter.ListSection;
import mva2.adapter.MultiViewAdapter;
import mva2.adapter.util.InfiniteLoadingHelper;

public class SearchActivity extends AppCompatActivity implements ResponseListener, TotalPagesListener, ProductListListener {

    public EmptyRecyclerView productsRecycler;
    public ShimmerFrameLayout loadingShimmer;
    public FloatingSearchView searchView;
    public RelativeLayout emptyView;

    /**
     * offset is the number of products already held and is sent as the next page's starting point.
     * totalCount is the server's total for the selected item and stays 0 until onTotalPages runs.
     * speechRequestCode is matched in onActivityResult to pick out voice results.
     */
    public int offset = 0, totalCount = 0, speechRequestCode = 3012;
    /**
     * onProductsLoaded treats an offset equal to this value as the first page and builds the grid
     * from scratch.
     */
    public static final int FIRST_PAGE = 0;
    public InfiniteLoadingHelper endlessScrollListener;
    public MultiViewAdapter productAdapter;
    /**
     * Id and type of the chosen suggestion; loadNextPage reads both, so this must be set before
     * any page is requested.
     */
    public SearchItem selectedItem;
    /**
     * Backing list of the grid: it is replaced on each first page and appended to on later pages,
     * and its size becomes offset.
     */
    public ListSection<ProductItem> productList = new ListSection<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        productsRecycler = findViewById(R.id.rvProducts);
        loadingShimmer = findViewById(R.id.shimmer_products_view);
        searchView = findViewById(R.id.floating_search_view);
        emptyView = findViewById(R.id.empty_view);

        // The empty view is registered before any adapter exists, so it can appear when the first
        // page comes back with no items.
        productsRecycler.setEmptyView(emptyView);
        // The grid stays hidden behind the shimmer placeholder until onProductsLoaded runs.
        productsRecycler.setVisibility(View.GONE);
        loadingShimmer.setVisibility(View.VISIBLE);

        searchView.setSearchFocused(true);

        searchView.setOnQueryChangeListener(new SearchSuggestionListener(this));

        searchView.setOnSearchListener(new SearchActionListener(this));

        searchView.setOnHomeActionClickListener(new SearchHomeListener(this));

        searchView.setOnMenuItemClickListener(new SearchMenuListener(this));

        searchView.setOnFocusChangeListener(new SearchFocusListener(this));
    }

    /**
     * Only queries of three or more characters are sent; shorter ones leave the current
     * suggestions as they are. The query is encrypted with AppUtils before going into the params
     * map, and this activity, which implements ResponseListener, is handed to the request.
     */
    public static void searchProducts(SearchActivity activity, String str) {
        if (str.length() >= 3) {
            // Swap the left icon for the progress indicator while suggestions load
            FloatingSearchView searchView = activity.searchView;
            searchView.showProgress();

            HashMap<String, String> params = new HashMap<>();
            params.put("string", AppUtils.encrypt(str));
            new ApiRequest(activity, activity, ApiUrls.SEARCH_URL, params, activity, false).send();
        }
    }

    @Override
    public void onResponse(String response, boolean isNetworkError) {
        // On a network error nothing below runs, so the suggestion list is left unchanged.
        if (!isNetworkError) {
            ArrayList<SearchItem> x = new ArrayList<>();
            // A parse failure is caught here. Items read before the bad element are still shown,
            // and the rest are dropped.
            try {
                JSONArray jsonArray = new JSONArray(response);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String id = jsonObject.getString("id"), name = jsonObject.getString("name"),
                            type = "";
                    String t = jsonObject.getString("type");

                    // The server's type text is mapped to ItemType names. Any other value leaves
                    // type empty, and the item is still added.
                    switch (t) {
                        case "CATEGORY":
                            type = ItemType.CATEGORY.toString();
                            break;
                        case "SUBCATEGORY":
                            type = ItemType.SUBCATEGORY.toString();
                            break;
                        case "BRAND":
                            type = ItemType.BRAND.toString();
                            break;
                        case "PRODUCT":
                            type = ItemType.PRODUCT.toString();
                            break;
                    }

                    x.add(new SearchItem(id, name, type));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The whole suggestion list is replaced, so an empty JSON array clears the earlier
            // suggestions.
            searchView.swapSuggestions(x);

            // Hide the progress indicator and bring the left icon back
            FloatingSearchView searchView = this.searchView;
            searchView.hideProgress();
        }
    }

    @Override
    public void onProductsLoaded(ArrayList<ProductItem> products) {
        // The first page builds a fresh adapter, two-column grid, item binder, paging helper and
        // empty-state observer. Later pages only append to the existing list.
        if (offset == FIRST_PAGE) {
            productAdapter = new MultiViewAdapter();
            productsRecycler.setAdapter(productAdapter);
            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            // The layout manager takes its span sizes from the adapter, and setSpanCount below
            // gives the adapter the same column count of 2, so both agree on the grid width.
            layoutManager.setSpanSizeLookup(productAdapter.getSpanSizeLookup());
            productsRecycler.setHasFixedSize(true);
            productsRecycler.setLayoutManager(layoutManager);

            productList = new ListSection<>();
            productList.addAll(products);
            // ProductAdapter receives both productList and the adapter, and binds each ProductItem
            // with the product_view_2 layout.
            productAdapter.registerItemBinders(new ItemBinder[]{new ProductAdapter(this, this, R.layout.product_view_2, productAdapter, productList)});
            productAdapter.setSpanCount(layoutManager.getSpanCount());
            productAdapter.addSection(productList);

            endlessScrollListener = new InfiniteLoadingHelper(productsRecycler, R.layout.item_loading) {
                // Called when the loading footer is reached
                @Override
                public void onLoadNextPage(int i) {
                    // While totalCount is still 0 this check fails, so the footer requests no
                    // further page.
                    if (productList.size() < totalCount) {
                        loadNextPage();
                    }
                }
            };
            productAdapter.setInfiniteLoadingHelper(endlessScrollListener);

            // Every change notification re-checks the empty state, so the empty view follows the
            // item count after inserts, removals and full refreshes.
            productAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    productsRecycler.updateEmptyState();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    productsRecycler.updateEmptyState();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    onItemRangeChanged(positionStart, itemCount);
                    productsRecycler.updateEmptyState();
                }

                @Override
                public void onItemRangeInserted(int fromPosition, int toPosition) {
                    productsRecycler.updateEmptyState();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    productsRecycler.updateEmptyState();
                }
            });
        } else {
            // Later pages reuse the existing section. markCurrentPageLoaded lets the helper ask
            // for another page when the footer is reached again.
            productList.addAll(products);
            endlessScrollListener.markCurrentPageLoaded();
            productAdapter.notifyDataSetChanged();
        }

        // Example: with totalCount 45 and pages of 20, offset goes 20, 40, 45, and at 45 the check
        // below marks paging finished.
        offset = productList.size();
        productsRecycler.setVisibility(View.VISIBLE);
        loadingShimmer.setVisibility(View.GONE);

        // Paging stops when a page comes back empty or the loaded count reaches totalCount.
        if (products.isEmpty() || (totalCount > 0 && offset >= totalCount)) {
            endlessScrollListener.markAllPagesLoaded();
        }
    }

    /**
     * Sends the encrypted id and type of selectedItem with the current offset, so each call asks
     * for the products after those already held. This activity, a ProductListListener, is handed
     * to the request.
     */
    public final void loadNextPage() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", AppUtils.encrypt(selectedItem.id));
        params.put("type", AppUtils.encrypt(selectedItem.type));
        params.put("offset", AppUtils.encrypt(String.valueOf(offset)));
        new ProductPageRequest(this, this, ApiUrls.PRODUCTS_URL, params, this, false).send();
    }

    @Override
    public void onTotalPages(Integer totalCount) {
        // The total is stored before the first page is requested, so the footer check and the
        // end-of-paging test in onProductsLoaded compare against it.
        this.totalCount = totalCount;
        loadNextPage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for speechRequestCode that finished with RESULT_OK and carry data are used.
        // The first recognised phrase becomes the search text, and the bar is focused again.
        if (requestCode == speechRequestCode && resultCode == RESULT_OK && data != null) {
            ArrayList<String> voiceSearchResults = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            searchView.setSearchText(voiceSearchResults.get(0));
            searchView.setSearchFocused(true);
        }
    }
}
