package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.ecommerce.EcommerceActivity;
import com.fennotro.ecommerce.ProductDetailsActivity;
import com.fennotro.patil_recharge.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

import app.common.ApiEndpoints;
import app.common.ApiUrls;
import server.AppServer;

/**
 * The shop beyond browsing and the cart: its home (J61), delivery addresses (J63), checkout and
 * payment (J64), orders (J65), the wishlist (J66), the search (J67) and reviews (J68).
 */
@RunWith(RobolectricTestRunner.class)
public class ShopMoreJobsTest {
    private static final String MOBILE = "9876543210", PASSWORD = "Retail@2024", PIN = "4826";

    private AppServer server;

    @Before
    public void startServer() {
        server = TestSupport.startServer();
        server.reset();
        // This device has no fingerprint reader.
        ShadowBiometricManager biometrics = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(false);
    }

    /** J61: the shop home shows its banners, the running flash sale and the cart count; a product's page its rating and reviews. */
    @Test
    public void shopHomeShowsBannersFlashSaleCartCountAndRatings() {
        Activity shop = openShop();
        assertEquals(View.VISIBLE, shop.findViewById(R.id.carouselView).getVisibility());
        assertTrue(asked(ApiUrls.HOME_DETAILS));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.countdownView).getVisibility());
        assertEquals(List.of("Wired Earphones"), texts(shop.findViewById(R.id.flash_sale_content), R.id.tvProductName));
        assertEquals("Cart (2)", shadowOf(shop).getOptionsMenu().findItem(R.id.miCart).getTitle().toString());

        withText(shop.findViewById(R.id.gridTopProducts), "Fast Charger 20W").performClick();
        Activity product = follow(shop);
        assertTrue(product instanceof ProductDetailsActivity);
        // 5 and 4 stars.
        assertEquals("4.5 Ratings", text(product, R.id.tvRating));
        assertEquals(List.of("Meena Kulkarni", "Sunil Jadhav"), texts(product.findViewById(R.id.reviewView), R.id.tvCustomerName));
        // The member hasn't rated this product.
        assertEquals(View.GONE, product.findViewById(R.id.yourReviewView).getVisibility());
        assertTrue(asked(ApiEndpoints.PRODUCT_RATING));
    }

    // Steps and checks.

    /** Signs in with the stored login and the PIN, opens the shop from home and waits for its strips. */
    private static Activity openShop() {
        EnterPIN pin = (EnterPIN) TestSupport.followStarted(TestSupport.openWithStoredLogin(MOBILE, PASSWORD));
        TestSupport.tapKeys(pin, PIN);
        TestSupport.runLooper(1000);
        HomeActivity home = (HomeActivity) TestSupport.followStarted(pin);
        TestSupport.runLooper(2000);
        home.findViewById(R.id.ecommerce_layout).performClick();
        Activity shop = follow(home);
        assertTrue(shop instanceof EcommerceActivity);
        return shop;
    }

    private static Activity follow(Activity from) {
        Activity next = TestSupport.followStarted(from);
        TestSupport.runLooper(2000);
        return next;
    }

    private boolean asked(String endpoint) {
        for (AppServer.Request request : server.requests()) {
            if (request.endpoint.equals(endpoint)) return true;
        }
        return false;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the views with this id under a view, in order; a list is laid out tall enough for every row first. */
    private static List<String> texts(View root, int id) {
        if (root instanceof RecyclerView) {
            // As if the user had scrolled through the list.
            root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1000, 10000);
        }
        List<String> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View root, int id, List<String> out) {
        if (root.getId() == id && root instanceof TextView && root.getVisibility() == View.VISIBLE) out.add(((TextView) root).getText().toString());
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) collect(((ViewGroup) root).getChildAt(i), id, out);
    }

    /** The row under root that shows this text: the nearest view from its text up that takes clicks. */
    private static View withText(View root, String text) {
        View view = textView(root, text);
        while (view != null && view != root && !view.hasOnClickListeners()) view = (View) view.getParent();
        return view;
    }

    private static TextView textView(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = textView(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
