/*
 * Drives the shop screens end to end against a local AppServer that starts fresh before each test.
 * Each test signs in through openShop, taps views as a user would and moves to the next screen
 * with follow, which catches the started activity and runs the looper so its server replies
 * arrive. Results are checked on screen (labels, productNames, text) and on the server, either
 * through the requests it logged (asked) or through its JSON state (cartQuantity). openShop and
 * follow are package-visible and ShopMoreJobsTest reuses both.
 */
package com.fennotro;

import static com.fennotro.TestSupport.text;
import static com.fennotro.TestSupport.withText;
import static com.fennotro.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennotro.ecommerce.BrandActivity;
import com.fennotro.ecommerce.CartActivity;
import com.fennotro.ecommerce.CategoryActivity;
import com.fennotro.ecommerce.EcommerceActivity;
import com.fennotro.ecommerce.ProductDetailsActivity;
import com.fennotro.ecommerce.ProductsActivity;
import com.fennotro.ecommerce.SubCategoryActivity;
import com.fennotro.patil_recharge.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.common.ApiEndpoints;
import app.common.ApiUrls;
import server.AppServer;

/** The shop: browsing categories, sub-categories and brands, products and the cart. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
    /**
     * The login that signIn is given in openShop; the PIN is the second step after the password.
     */
    private static final String MOBILE = "9876543210", PASSWORD = "Retail@2024", PIN = "4826";

    private AppServer server;

    /**
     * JUnit makes a new instance for each test and runs this first, so every test starts on the
     * server's initial data and cart changes in one test never reach another.
     */
    @Before
    public void startServer() {
        server = TestSupport.startServerWithoutFingerprint();
    }

    /** The shop lists the categories; a category shows its sub-categories and products, a sub-category its brands, a brand its products. */
    @Test
    public void browsesCategoriesSubCategoriesAndBrands() {
        Activity shop = openShop();
        assertEquals(List.of("Mobile Accessories", "Groceries"), labels(shop.findViewById(R.id.gridCategories)));

        withText(shop.findViewById(R.id.gridCategories), "Mobile Accessories").performClick();
        // The tap only asks for the new activity; follow picks it up and waits 2000 ms so its
        // sub-category and product requests are answered before the lists are read.
        Activity category = follow(shop);
        assertTrue(category instanceof CategoryActivity);
        assertEquals("Mobile Accessories", ((CategoryActivity) category).getSupportActionBar().getTitle().toString());
        assertEquals(List.of("Chargers", "Earphones"), labels(category.findViewById(R.id.llSubCategory)));
        assertEquals(List.of("Fast Charger 20W", "Car Charger Dual USB", "Wired Earphones"), productNames(category));
        // Proves the sub-categories came from the server for the category tapped, not from data
        // the shop screen already held.
        assertTrue(asked(ApiEndpoints.SUB_CATEGORIES_URL, "category_id", "1"));

        withText(category.findViewById(R.id.llSubCategory), "Chargers").performClick();
        Activity subCategory = follow(category);
        assertTrue(subCategory instanceof SubCategoryActivity);
        // The brands are those of the sub-category tapped ("Chargers"); the products below them
        // are that sub-category's only.
        assertEquals(List.of("Voltix", "Sonora"), labels(subCategory.findViewById(R.id.llBrands)));
        assertEquals(List.of("Fast Charger 20W", "Car Charger Dual USB"), productNames(subCategory));
        assertTrue(asked(ApiUrls.BRANDS_URL, "sub_category_id", "11"));

        withText(subCategory.findViewById(R.id.llBrands), "Sonora").performClick();
        Activity brand = follow(subCategory);
        assertTrue(brand instanceof BrandActivity);
        // The brand's products reach beyond the Chargers sub-category it was opened from, so the
        // brand screen lists by brand and not by sub-category.
        assertEquals(List.of("Car Charger Dual USB", "Wired Earphones"), productNames(brand));
        assertTrue(asked(ApiUrls.GET_PRODUCTS, "id", "102"));
    }

    /** A product strip's "view all" lists its products; a product's page shows it and puts it in the cart. */
    @Test
    public void listsProductsAndAddsOneToTheCart() throws JSONException {
        Activity shop = openShop();
        assertTrue(labels(shop.findViewById(R.id.gridTopProducts)).containsAll(List.of("Fast Charger 20W", "Car Charger Dual USB")));
        // The top-products strip is filled by a PRODUCTS_URL request with type top_products, which
        // the strip's "view all" screen also lists.
        assertTrue(asked(ApiEndpoints.PRODUCTS_URL, "type", "top_products"));

        shop.findViewById(R.id.tvTopProductsViewAll).performClick();
        Activity list = follow(shop);
        assertTrue(list instanceof ProductsActivity);
        assertEquals(List.of("Fast Charger 20W", "Car Charger Dual USB"), productNames(list));

        // Rows are matched by their product name, so the tap works whatever the order of the grid.
        withText(list.findViewById(R.id.rvProducts), "Car Charger Dual USB").performClick();
        Activity product = follow(list);
        assertTrue(product instanceof ProductDetailsActivity);
        assertEquals("Car Charger Dual USB", text(product, R.id.tvProductName));
        assertEquals("Sonora", text(product, R.id.tvBrandName));
        assertEquals("299", text(product, R.id.tvAmount));
        assertTrue(asked(ApiEndpoints.PRODUCT_DETAILS, "id", "502"));

        // The first tap puts one in the cart; each later tap on addView raises the count by one,
        // so after these two taps the count is 2.
        product.findViewById(R.id.addToCartView).performClick();
        TestSupport.runLooper(2000);
        assertEquals("1", text(product, R.id.tvCount));
        product.findViewById(R.id.addView).performClick();
        TestSupport.runLooper(2000);
        assertEquals("2", text(product, R.id.tvCount));
        // The app sends the new total quantity (2), not the step of one.
        assertTrue(asked(ApiEndpoints.CART_UPDATE, "quantity", "2"));
        // Variant 5021 is the one the cart holds for product 502; the server must keep the same
        // quantity the screen shows.
        assertEquals("2", cartQuantity("5021"));
    }

    /** The cart shows the member's lines and total; plus and minus change a quantity, the bin takes a line out. */
    @Test
    public void cartChangesQuantitiesAndRemovesLines() throws JSONException {
        Activity shop = openShop();
        // The cart opens from the options menu item, clicked through Robolectric's shadow rather
        // than through a drawn toolbar.
        shadowOf(shop).clickMenuItem(R.id.miCart);
        Activity cart = follow(shop);
        assertTrue(cart instanceof CartActivity);
        LinearLayout lines = cart.findViewById(R.id.llCart);
        assertEquals(2, lines.getChildCount());
        // Only the first five texts of a line are compared: name, unit, price, the count and one
        // more; the line holds further texts after them.
        assertEquals(List.of("Fast Charger 20W", "1 Pc", "449", "1", "1"), labels(line(lines, 0)).subList(0, 5));
        assertEquals(List.of("Assam Tea", "250 G", "120", "2", "2"), labels(line(lines, 1)).subList(0, 5));
        // 449 (499 less 10%) once and 120 twice.
        assertEquals("689", text(cart, R.id.tvTotalAmount));
        // The lines scroll, and the empty view stays away.
        assertEquals(R.id.scrollView, ((View) lines.getParent()).getId());
        assertEquals(View.GONE, cart.findViewById(R.id.empty_view).getVisibility());

        // Plus on the charger line: 449 × 2 + 120 × 2 = 1138.
        line(lines, 0).findViewById(R.id.ivAdd).performClick();
        TestSupport.runLooper(2000);
        assertEquals("2", ((TextView) line(lines, 0).findViewById(R.id.tvCount)).getText().toString());
        assertEquals("1138", text(cart, R.id.tvTotalAmount));
        assertEquals("2", cartQuantity("5011"));

        // Minus on the tea line takes it from 2 to 1: 898 + 120 = 1018.
        line(lines, 1).findViewById(R.id.ivRemove).performClick();
        TestSupport.runLooper(2000);
        assertEquals("1", cartQuantity("6011"));
        assertEquals("1018", text(cart, R.id.tvTotalAmount));

        // The bin removes the tea line outright, leaving the charger's 898 alone; the server loses
        // variant 6011 and logs a CART_REMOVE for it.
        line(lines, 1).findViewById(R.id.ivRemoveProduct).performClick();
        TestSupport.runLooper(2000);
        assertEquals(1, lines.getChildCount());
        assertEquals(null, cartQuantity("6011"));
        assertEquals("898", text(cart, R.id.tvTotalAmount));
        assertTrue(asked(ApiEndpoints.CART_REMOVE, "product_details_id", "6011"));

        // With the last line gone the empty view shows and the server's carts array is empty.
        line(lines, 0).findViewById(R.id.ivRemoveProduct).performClick();
        TestSupport.runLooper(2000);
        assertEquals(View.VISIBLE, cart.findViewById(R.id.empty_view).getVisibility());
        assertEquals(0, server.state().getJSONArray("carts").length());
    }

    /**
     * Reads a line afresh from the layout on each call, so the indexes follow removals: once the
     * tea line is gone the charger is still at 0.
     */
    private static View line(LinearLayout lines, int index) {
        return lines.getChildAt(index);
    }

    /** The quantity of this variant in the member's cart as the server keeps it, or null when it isn't there. */
    private String cartQuantity(String productDetailsId) throws JSONException {
        JSONArray carts = server.state().getJSONArray("carts");
        for (int i = 0; i < carts.length(); i++) {
            if (carts.getJSONObject(i).getString("product_details_id").equals(productDetailsId)) return carts.getJSONObject(i).getString("quantity");
        }
        return null;
    }

    /** Signs in with the stored login and the PIN, opens the shop from home and waits for its strips. */
    static Activity openShop() {
        HomeActivity home = signIn(MOBILE, PASSWORD, PIN).get();
        home.findViewById(R.id.ecommerce_layout).performClick();
        Activity shop = follow(home);
        assertTrue(shop instanceof EcommerceActivity);
        return shop;
    }

    /**
     * Every screen change goes through here: TestSupport.followStarted gives the activity that
     * from started, then 2000 ms of looper time lets its first requests come back.
     */
    static Activity follow(Activity from) {
        Activity next = TestSupport.followStarted(from);
        TestSupport.runLooper(2000);
        return next;
    }

    /** The product names the screen's product grid shows, in order. */
    private static List<String> productNames(Activity activity) {
        List<String> names = new ArrayList<>();
        View grid = activity.findViewById(R.id.rvProducts);
        // Laid out tall enough for every row, as if the user had scrolled through the grid.
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, grid.getWidth(), 10000);
        collect(grid, R.id.tvProductName, names);
        return names;
    }

    /**
     * Depth-first, so names come in layout order; visibility is not checked here.
     */
    private static void collect(View root, int id, List<String> out) {
        if (root.getId() == id && root instanceof TextView) out.add(((TextView) root).getText().toString());
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) collect(((ViewGroup) root).getChildAt(i), id, out);
    }

    /**
     * True when any logged request went to this endpoint with this value in the field; a request
     * with the field missing matches only the value optString then answers.
     */
    private boolean asked(String endpoint, String field, String value) {
        for (AppServer.Request request : server.requests()) {
            if (request.endpoint.equals(endpoint) && value.equals(request.fields.optString(field))) return true;
        }
        return false;
    }

    /** The texts of the text views under a view, in order. */
    private static List<String> labels(View root) {
        List<String> out = new ArrayList<>();
        if (root instanceof TextView && root.getVisibility() == View.VISIBLE && ((TextView) root).length() > 0) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(labels(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }
}
