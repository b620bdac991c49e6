/*
 * Follows the shop past browsing: its home, delivery addresses, checkout with wallet or gateway
 * payment, orders and their tracking, cancelling, returns and reviews, the wishlist and the
 * search. Every test starts on a fresh AppServer and reaches the shop through
 * ShopJobsTest.openShop; screens are entered with follow and, where a screen finishes with a
 * result, left with back, which hands that result to the screen that started it. The small steps
 * (openCart, checkout, fromDrawer, openOrder, fill, row) chain into longer paths, for example
 * checkout(openCart(openShop())) for the billing screen. Outcomes are checked on screen through
 * texts, on toasts and dialogs, and in the server's JSON state and logged requests.
 */
package com.fennotro;

import static com.fennotro.ShopJobsTest.follow;
import static com.fennotro.ShopJobsTest.openShop;
import static com.fennotro.TestSupport.text;
import static com.fennotro.TestSupport.string;
import static com.fennotro.TestSupport.withText;
import static com.fennotro.TestSupport.textView;
import static com.fennotro.TestSupport.asked;
import static com.fennotro.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import androidx.recyclerview.widget.RecyclerView;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.fennotro.ecommerce.EcommerceActivity;
import com.fennotro.ecommerce.OrdersActivity;
import com.fennotro.ecommerce.ProductDetailsActivity;
import com.fennotro.ecommerce.WishlistActivity;
import com.google.android.material.navigation.NavigationView;
import com.fennotro.patil_recharge.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.common.ApiEndpoints;
import app.common.ApiUrls;
import com.razorpay.Checkout;
import server.AppServer;
import server.ShopEndpoints;

/**
 * The shop beyond browsing and the cart: its home, delivery addresses, checkout and
 * payment, orders, the wishlist, the search and reviews.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopMoreJobsTest {
    /**
     * The account the tests read and change on the server (wallet balance); it is the mobile
     * number openShop signs in with.
     */
    private static final String MOBILE = "9876543210";

    private AppServer server;

    /**
     * A new server before each test, so wallet, stock, cart and order changes stay within the test
     * that made them.
     */
    @Before
    public void startServer() {
        server = TestSupport.startServerWithoutFingerprint();
    }

    /** The shop home shows its banners, the running flash sale and the cart count; a product's page its rating and reviews. */
    @Test
    public void shopHomeShowsBannersFlashSaleCartCountAndRatings() throws JSONException {
        Activity shop = openShop();
        assertEquals(View.VISIBLE, shop.findViewById(R.id.carouselView).getVisibility());
        ImageView banner = shop.findViewById(R.id.carouselView).findViewById(R.id.sliderImage);
        // The banner's image loads after the screen is up, so the looper runs until the drawable
        // is set rather than for a fixed time.
        TestSupport.runLooperUntil(() -> banner.getDrawable() != null);
        assertTrue(banner.getDrawable() instanceof BitmapDrawable);
        assertTrue(asked(server, ApiUrls.HOME_DETAILS));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.countdownView).getVisibility());
        assertEquals(List.of("Wired Earphones"), texts(shop.findViewById(R.id.flash_sale_content), R.id.tvProductName));
        // The menu title counts the cart's two lines (charger and tea), not the three pieces in
        // them.
        assertEquals("Cart (2)", shadowOf(shop).getOptionsMenu().findItem(R.id.miCart).getTitle().toString());

        // The plus on a product in the cart raises its quantity, on the server and on its cell.
        View charger = withText(shop.findViewById(R.id.gridTopProducts), "Fast Charger 20W");
        assertEquals("1", text(charger, R.id.tvCount));
        charger.findViewById(R.id.ivAdd).performClick();
        TestSupport.runLooper(1000);
        // The cell is found again by its name before reading the count, rather than through the
        // charger reference taken earlier.
        assertEquals("2", text(withText(shop.findViewById(R.id.gridTopProducts), "Fast Charger 20W"), R.id.tvCount));
        // The charger's variant 5011 is the first cart entry, and its quantity went from 1 to 2 by
        // the tap above.
        assertEquals("5011 2", server.state().getJSONArray("carts").getJSONObject(0).getString("product_details_id") + " "
                + server.state().getJSONArray("carts").getJSONObject(0).getString("quantity"));

        withText(shop.findViewById(R.id.gridTopProducts), "Fast Charger 20W").performClick();
        Activity product = follow(shop);
        assertTrue(product instanceof ProductDetailsActivity);
        // 5 and 4 stars.
        assertEquals("4.5 Ratings", text(product, R.id.tvRating));
        assertEquals(List.of("Meena Kulkarni", "Sunil Jadhav"), texts(product.findViewById(R.id.reviewView), R.id.tvCustomerName));
        // The member hasn't rated this product.
        assertEquals(View.GONE, product.findViewById(R.id.yourReviewView).getVisibility());
        assertTrue(asked(server, ApiEndpoints.PRODUCT_RATING));
    }

    /** The delivery addresses are listed from the checkout; one is added, one edited, one deleted, and the list shows each change. */
    @Test
    public void deliveryAddressesAreAddedEditedAndDeleted() throws JSONException {
        // The checkout screen is where the address list opens from, so the path runs shop, cart,
        // checkout, then editView.
        Activity billing = checkout(openCart(openShop()));
        billing.findViewById(R.id.editView).performClick();
        Activity list = follow(billing);
        ListView addresses = list.findViewById(R.id.lvAddress);
        // TestSupport.rows reads each row's text with that id, joined as a list string.
        assertEquals("[Ramesh Patil, Sunita Patil]", TestSupport.rows(addresses, R.id.tvName));

        list.findViewById(R.id.addNew).performClick();
        Activity add = follow(list);
        fill(add, "Anil Patil", "9822001122", "Shop 7, Market Yard", "411037", "Pune City", "Pune", "Maharashtra");
        add.findViewById(R.id.saveView).performClick();
        TestSupport.runLooper(1500);
        assertEquals(string(R.string.address_saved_successfully), ShadowToast.getTextOfLatestToast());
        // add has finished; its result goes back to the address list, which then shows the new
        // address.
        back(list, add);
        assertEquals("[Ramesh Patil, Sunita Patil, Anil Patil]", TestSupport.rows(addresses, R.id.tvName));
        // Each row joins street, taluka and district, then " - " and the pincode: the new one
        // reads "Shop 7, Market Yard, Pune City, Pune - 411037"; the state is not shown.
        assertEquals("[Main Road, near Bus Stand, Karad, Karad, Satara - 415110, Flat 4, Shivneri Apartments, FC Road, Pune City, Pune - 411001, "
                + "Shop 7, Market Yard, Pune City, Pune - 411037]", TestSupport.rows(addresses, R.id.tvAddress));

        // The row is made fresh by the adapter (see row), so its edit button is wired as on
        // screen.
        row(addresses, 1).findViewById(R.id.ivEdit).performClick();
        Activity edit = follow(list);
        assertEquals("Sunita Patil", ((EditText) edit.findViewById(R.id.txtName)).getText().toString());
        // Only the mobile number changes; the other fields keep what the edit form loaded.
        type(edit, R.id.txtMobileNumber, "9876509999");
        edit.findViewById(R.id.saveView).performClick();
        TestSupport.runLooper(1500);
        assertEquals(string(R.string.address_updated_successfully), ShadowToast.getTextOfLatestToast());
        back(list, edit);
        assertEquals("[9876543210, 9876509999, 9822001122]", TestSupport.rows(addresses, R.id.tvMobileNumber));

        // Deletes the third row, the address added above, after the confirmation dialog's positive
        // button.
        row(addresses, 2).findViewById(R.id.ivDelete).performClick();
        TestSupport.runLooper(500);
        ShadowDialog.getLatestDialog().findViewById(dev.shreyaspatil.MaterialDialog.R.id.button_positive).performClick();
        TestSupport.runLooper(1500);
        assertEquals(string(R.string.address_deleted_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("[Ramesh Patil, Sunita Patil]", TestSupport.rows(addresses, R.id.tvName));
        // The list still shows two names but the server's delivery_addresses holds one, the edited
        // one, so the first row does not come from that array.
        JSONArray saved = server.state().getJSONArray("delivery_addresses");
        assertEquals(1, saved.length());
        assertEquals("9876509999", saved.getJSONObject(0).getString("mobile_number"));
    }

    /** The checkout adds the delivery charge, takes the address picked and pays from the wallet; the order is recorded and the cart emptied. */
    @Test
    public void checkoutPaysFromTheWalletForThePickedAddress() throws JSONException {
        Activity cart = openCart(openShop());
        Activity billing = checkout(cart);
        // Ramesh Patil is the first address of the list.
        assertEquals("Ramesh Patil", text(billing, R.id.tvName));
        // 689 in the cart, and 40 for delivery below 1000.
        assertEquals(string(R.string.home_delivery) + " (" + string(R.string.rupee) + "40)", text(billing, R.id.rbHomeDelivery));
        assertEquals("729", text(billing, R.id.tvTotalAmount));
        billing.findViewById(R.id.editView).performClick();
        Activity list = follow(billing);
        // Tapping a row picks it for delivery; the list finishes and back returns the choice to
        // checkout.
        row(list.findViewById(R.id.lvAddress), 1).performClick();
        back(billing, list);
        assertEquals("Sunita Patil", text(billing, R.id.tvName));

        billing.findViewById(R.id.payView).performClick();
        Activity payment = follow(billing);
        // The wallet option shows the account's balance, 5000.00, before anything is paid.
        assertEquals(string(R.string.wallet) + " (" + string(R.string.rupee) + "5000.00)", text(payment, R.id.rbWallet));
        ((RadioButton) payment.findViewById(R.id.rbWallet)).setChecked(true);
        payment.findViewById(R.id.orderNowView).performClick();
        TestSupport.runLooper(2000);
        // Both screens finish in turn, so each result is handed back down the chain: payment to
        // checkout, then checkout to the cart.
        back(billing, payment);
        back(cart, billing);
        // The cart then shows a dialog whose view-orders button opens the orders list.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnViewOrders).performClick();
        Activity orders = follow(cart);
        assertTrue(orders instanceof OrdersActivity);
        // Newest first: ORD1002 is the order just placed, ORD1001 was already there.
        assertEquals(List.of("ORD1002", "ORD1001"), texts(orders.findViewById(R.id.rvOrders), R.id.tvOrderID));

        JSONObject order = TestSupport.last(server.state().getJSONArray("orders"));
        // The pincode 411001 is Sunita Patil's from the address list; the total is 689 + 40 = 729.
        assertEquals("Sunita Patil 411001 2 1 729.00", order.getString("name") + " " + order.getString("pincode") + " " + order.getString("payment_type")
                + " " + order.getString("order_status") + " " + order.getString("total_amount"));
        // 5000.00 − 729.00 = 4271.00, the wallet paid in full.
        assertEquals("4271.00", server.account(MOBILE).getString("wallet_balance"));
        JSONObject debit = TestSupport.last(server.state().getJSONArray("ledger"));
        // The ledger gets one debit row of the order's total.
        assertEquals("729.00 25", debit.getString("debit_amount") + " " + debit.getString("transaction_type"));
        assertEquals(0, server.state().getJSONArray("carts").length());
        // The stock of the charger's variant 5011 is lowered by the one bought.
        assertEquals("24", server.state().getJSONObject("stock").getString("5011"));
    }

    /**
     * An order paid by the gateway is listed from the shop's drawer, tracked and cancelled (the refund
     * less the charges reaches the wallet); an order the shop delivers has a line returned and one rated.
     */
    @Test
    public void ordersAreTrackedCancelledReturnedAndRated() throws JSONException {
        // Turned on before the shop opens so the payment screen offers the online option.
        server.state().getJSONObject("payment_options").put("pgw_status", "1");
        Activity shop = openShop();
        Activity cart = openCart(shop);
        Activity billing = checkout(cart);
        billing.findViewById(R.id.payView).performClick();
        Activity payment = follow(billing);
        ((RadioButton) payment.findViewById(R.id.rbOnline)).setChecked(true);
        // The next gateway checkout answers paid, with this payment id, without any payment
        // screen.
        Checkout.answerNextPaymentPaid("pay_Shop0001", "5c1e9a0b");
        payment.findViewById(R.id.orderNowView).performClick();
        TestSupport.runLooper(3000);
        back(billing, payment);
        back(cart, billing);
        OrdersActivity orders = (OrdersActivity) fromDrawer(shop, R.id.nav_orders);
        // Two pending orders: ORD1001, already there, and the new ORD1002.
        assertEquals(string(R.string.pending) + "(2)", orders.pendingChip.getText().toString());

        Activity details = openOrder(orders, "ORD1002");
        assertEquals("Processing Online Paid 729.00", text(details, R.id.tvStatus) + " " + text(details, R.id.tvPaymentMode) + " "
                + text(details, R.id.tvPaymentStatus) + " " + text(details, R.id.tvTotalPayable));
        // The tracking dialog fills a text per step reached; only the first is set for an order
        // still processing.
        details.findViewById(R.id.btnTrackOrder).performClick();
        TestSupport.runLooper(1500);
        Dialog track = ShadowDialog.getLatestDialog();
        // Placed, and not yet packed.
        assertFalse(text(track, R.id.textView22).isEmpty());
        assertEquals("", text(track, R.id.textView33));
        track.dismiss();

        // Cancelling asks first, naming the 2% charge; the positive button confirms.
        details.findViewById(R.id.btnCancelOrder).performClick();
        TestSupport.runLooper(1500);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("A cancellation charge of 2% applies. Are you sure you want to cancel this order?", text(confirm, dev.shreyaspatil.MaterialDialog.R.id.textView_message));
        confirm.findViewById(dev.shreyaspatil.MaterialDialog.R.id.button_positive).performClick();
        TestSupport.runLooper(1500);
        // The details screen finishes after the cancel and hands back to the orders list, which
        // refreshes its chips.
        back(orders, details);
        // The cancelled filter is now the one shown, and it lists ORD1002 only.
        assertEquals(string(R.string.cancelled) + "(1)", orders.cancelledChip.getText().toString());
        // The gateway paid, so the wallet still held 5000.00; the refund 729 × 0.98 = 714.42
        // brings it to 5714.42.
        assertEquals(List.of("ORD1002"), texts(orders.findViewById(R.id.rvOrders), R.id.tvOrderID));
        // 729 less 2%.
        assertEquals("5714.42", server.account(MOBILE).getString("wallet_balance"));

        // The server moves ORD1001 on so that it reads as delivered; the delivered chip then lists
        // it.
        ShopEndpoints.moveOrder(server, "ORD1001");
        orders.deliveredChip.setChecked(true);
        TestSupport.runLooper(1500);
        details = openOrder(orders, "ORD1001");
        assertEquals(string(R.string.delivered), text(details, R.id.tvStatus));
        ViewGroup lines = details.findViewById(R.id.products_layout);
        // Earphones may be returned, tea not.
        assertEquals(View.GONE, lines.getChildAt(1).findViewById(R.id.return_view).getVisibility());
        // The return is on the first line, the earphones: variant 5031 for 199.00.
        lines.getChildAt(0).findViewById(R.id.return_view).performClick();
        Dialog returning = ShadowDialog.getLatestDialog();
        ((EditText) returning.findViewById(R.id.txtReason)).setText("The left earpiece is silent.");
        returning.findViewById(R.id.submit).performClick();
        TestSupport.runLooper(2000);
        assertEquals(string(R.string.submitted), ShadowToast.getTextOfLatestToast());
        // Once submitted, the same line no longer offers a return.
        assertEquals(View.GONE, lines.getChildAt(0).findViewById(R.id.return_view).getVisibility());
        JSONObject returned = TestSupport.last(server.state().getJSONArray("returns"));
        assertEquals("5031 199.00 The left earpiece is silent.", returned.getString("product_details_id") + " " + returned.getString("amount") + " " + returned.getString("reason"));

        // The review is on the second line, the tea, whose product is 601; the name saved is the
        // member's, Ramesh Patil.
        lines.getChildAt(1).findViewById(R.id.review_view).performClick();
        TestSupport.runLooper(1500);
        Dialog review = ShadowDialog.getLatestDialog();
        ((RatingBar) review.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) review.findViewById(R.id.txtReview)).setText("Strong and fresh.");
        review.findViewById(R.id.saveView).performClick();
        TestSupport.runLooper(1500);
        assertEquals(string(R.string.submitted), ShadowToast.getTextOfLatestToast());
        JSONObject rated = TestSupport.last(server.state().getJSONArray("reviews"));
        assertEquals("601 Ramesh Patil 4 Strong and fresh.", rated.getString("product_id") + " " + rated.getString("customer_name") + " "
                + rated.getString("rating") + " " + rated.getString("review"));
    }

    /** The wishlist from the shop's drawer; a product taken off it there leaves the list, one added on its page joins it. */
    @Test
    public void wishlistDropsWhatIsRemovedAndKeepsWhatIsAdded() throws JSONException {
        Activity shop = openShop();
        Activity wishlist = fromDrawer(shop, R.id.nav_wishlist);
        assertTrue(wishlist instanceof WishlistActivity);
        RecyclerView products = wishlist.findViewById(R.id.rvProducts);
        // The member's wishlist starts with Assam Tea only.
        assertEquals(List.of("Assam Tea"), texts(products, R.id.tvProductName));
        products.getChildAt(0).findViewById(R.id.ivRemoveWishlist).performClick();
        TestSupport.runLooper(1500);
        // The list empties on screen and on the server.
        assertEquals(List.of(), texts(products, R.id.tvProductName));
        assertEquals(0, server.state().getJSONArray("wishlists").length());

        withText(shop.findViewById(R.id.gridTopProducts), "Fast Charger 20W").performClick();
        Activity product = follow(shop);
        // After adding, the page swaps to its remove button.
        product.findViewById(R.id.ivAddWishlist).performClick();
        TestSupport.runLooper(1500);
        assertEquals(View.VISIBLE, product.findViewById(R.id.ivRemoveWishlist).getVisibility());
        // A new wishlist screen from the drawer loads the list again and shows the product just
        // added.
        assertEquals(List.of("Fast Charger 20W"), texts(fromDrawer(shop, R.id.nav_wishlist).findViewById(R.id.rvProducts), R.id.tvProductName));
    }

    /** The search from the shop's drawer suggests what matches the text typed; a sub-category picked shows its products. */
    @Test
    public void searchSuggestsAndShowsThePickedItemsProducts() {
        Activity search = fromDrawer(openShop(), R.id.nav_search);
        FloatingSearchView bar = search.findViewById(R.id.floating_search_view);
        // Typing into the search field, found among the bar's text views as the one still empty,
        // asks for suggestions.
        textView(bar, "").setText("char");
        TestSupport.runLooper(1500);
        List<String> suggestions = new ArrayList<>();
        // Chaiwala doesn't contain "char", so its absence shows the suggestions are filtered by
        // the text typed.
        for (String name : List.of("Chargers", "Fast Charger 20W", "Car Charger Dual USB", "Chaiwala")) {
            if (textView(bar, name) != null) suggestions.add(name);
        }
        assertEquals(List.of("Chargers", "Fast Charger 20W", "Car Charger Dual USB"), suggestions);

        // Picking the sub-category shows its products on the search screen itself, counted through
        // PRODUCT_COUNT.
        withText(bar, "Chargers").performClick();
        TestSupport.runLooper(2000);
        assertEquals(List.of("Fast Charger 20W", "Car Charger Dual USB"), texts(search.findViewById(R.id.rvProducts), R.id.tvProductName));
        assertTrue(asked(server, ApiUrls.PRODUCT_COUNT));
    }

    /** The product page shows the member's own review; changed there, the new text heads all reviews and the rating follows. */
    @Test
    public void reviewsListAndTheMembersReviewChanges() throws JSONException {
        Activity shop = openShop();
        withText(shop.findViewById(R.id.gridTopProducts), "Car Charger Dual USB").performClick();
        Activity product = follow(shop);
        // Both existing reviews give 4 stars, an average of 4.
        assertEquals("4 Ratings", text(product, R.id.tvRating));
        View own = product.findViewById(R.id.yourReviewView);
        assertEquals("Works well in my car.", text(own, R.id.tvReview));

        product.findViewById(R.id.editReview).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RatingBar stars = dialog.findViewById(R.id.ratingBar);
        // The dialog opens with the member's current rating; a delta of 0 needs it exact.
        assertEquals(4f, stars.getRating(), 0f);
        stars.setRating(5);
        ((EditText) dialog.findViewById(R.id.txtReview)).setText("Still charging fast after a month.");
        dialog.findViewById(R.id.saveView).performClick();
        TestSupport.runLooper(1500);
        assertEquals(string(R.string.submitted), ShadowToast.getTextOfLatestToast());

        product.findViewById(R.id.viewAll).performClick();
        Activity reviews = follow(product);
        // The edited review heads the list, ahead of Sunil Jadhav's.
        assertEquals(List.of("Ramesh Patil", "Sunil Jadhav"), texts(reviews.findViewById(R.id.rvReview), R.id.tvCustomerName));
        assertEquals(List.of("Still charging fast after a month.", "Solid build."), texts(reviews.findViewById(R.id.rvReview), R.id.tvReview));
        assertTrue(asked(server, ApiEndpoints.REVIEW_DETAILS));

        // 5 and 4 stars now.
        withText(shop.findViewById(R.id.gridTopProducts), "Car Charger Dual USB").performClick();
        assertEquals("4.5 Ratings", text(follow(shop), R.id.tvRating));
    }

    /** The checks of these screens: an address without its street, a wallet below the order's total and a gateway payment not made. */
    @Test
    public void checkoutRefusesAnEmptyAddressFieldALowWalletAndAnUnpaidPayment() throws JSONException {
        // The gateway turned on and the wallet set to 500.00 before the app reads either.
        server.state().getJSONObject("payment_options").put("pgw_status", "1");
        server.account(MOBILE).put("wallet_balance", "500.00");
        Activity billing = checkout(openCart(openShop()));

        billing.findViewById(R.id.editView).performClick();
        Activity list = follow(billing);
        list.findViewById(R.id.addNew).performClick();
        Activity add = follow(list);
        // Every field filled except the street.
        fill(add, "Anil Patil", "9822001122", "", "411037", "Pune City", "Pune", "Maharashtra");
        add.findViewById(R.id.saveView).performClick();
        TestSupport.runLooper(500);
        // The form shows the error on the street field, stays open and sends nothing.
        assertEquals(string(R.string.please_enter_address), ((EditText) add.findViewById(R.id.txtAddress)).getError().toString());
        assertFalse(add.isFinishing());
        assertFalse(asked(server, ApiUrls.ADD_ADDRESS));
        // Both screens are left with back, so no result reaches checkout and its address stays the
        // first one.
        add.onBackPressed();
        list.onBackPressed();

        // 729 to pay, 500 in the wallet.
        billing.findViewById(R.id.payView).performClick();
        Activity payment = follow(billing);
        RadioButton wallet = payment.findViewById(R.id.rbWallet), online = payment.findViewById(R.id.rbOnline);
        wallet.setChecked(true);
        // 500 is below the 729 to pay, so the order is refused with a toast.
        payment.findViewById(R.id.orderNowView).performClick();
        TestSupport.runLooper(1000);
        assertEquals(string(R.string.your_wallet_balance_is_low), ShadowToast.getTextOfLatestToast());

        // The gateway's checkout answers that nothing was paid.
        wallet.setChecked(false);
        online.setChecked(true);
        payment.findViewById(R.id.orderNowView).performClick();
        TestSupport.runLooper(2500);
        assertEquals(string(R.string.error) + ": " + string(R.string.payment_cancelled), ShadowToast.getTextOfLatestToast());
        // The payment screen stays, and no order is placed.
        assertFalse(payment.isFinishing());
        assertFalse(asked(server, ApiUrls.PLACE_ORDER));
        // The server created a payment order for the gateway, which stays "created" as nothing was
        // paid.
        assertEquals("created", TestSupport.last(server.state().getJSONArray("payment_orders")).getString("status"));
        // Cart, both lines, and wallet are as they were.
        assertEquals(2, server.state().getJSONArray("carts").length());
        assertEquals("500.00", server.account(MOBILE).getString("wallet_balance"));
    }

    // Steps and checks.

    private static Activity openCart(Activity shop) {
        // The cart opens from the shop's options menu.
        shadowOf(shop).clickMenuItem(R.id.miCart);
        return follow(shop);
    }

    /**
     * From the cart's checkout button to the billing screen, with the default address and delivery
     * charge.
     */
    private static Activity checkout(Activity cart) {
        cart.findViewById(R.id.checkoutView).performClick();
        return follow(cart);
    }

    /** Opens an entry of the shop's drawer, as a swipe from the edge and a tap do. */
    private static Activity fromDrawer(Activity shop, int item) {
        EcommerceActivity.drawerLayout.openDrawer(GravityCompat.START);
        TestSupport.runLooper(500);
        ((NavigationView) shop.findViewById(R.id.nav_drawer_view)).getMenu().performIdentifierAction(item, 0);
        return follow(shop);
    }

    /** Opens the order with this number from the list. */
    private static Activity openOrder(Activity orders, String number) {
        RecyclerView list = orders.findViewById(R.id.rvOrders);
        // The result is thrown away; the call only lays the list out so that every order's row
        // exists for withText to find.
        texts(list, R.id.tvOrderID);
        withText(list, number).performClick();
        return follow(orders);
    }

    /**
     * The seven ids and values are paired by position, so both arrays must keep the same order.
     */
    private static void fill(Activity form, String name, String mobile, String address, String pincode, String taluka, String district, String state) {
        int[] ids = {R.id.txtName, R.id.txtMobileNumber, R.id.txtAddress, R.id.txtPincode, R.id.txtTaluka, R.id.txtDistrict, R.id.txtState};
        String[] values = {name, mobile, address, pincode, taluka, district, state};
        for (int i = 0; i < ids.length; i++) ((EditText) form.findViewById(ids[i])).setText(values[i]);
    }

    /** A row of an address list as its adapter makes it, with its buttons. */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** A screen that finished hands its result back to the one that started it. */
    private static void back(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        TestSupport.returnResult(caller, finished);
        TestSupport.runLooper(1500);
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
        // Only visible views count here, unlike ShopJobsTest.collect, so hidden cells don't add
        // texts.
        if (root.getId() == id && root instanceof TextView && root.getVisibility() == View.VISIBLE) out.add(((TextView) root).getText().toString());
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) collect(((ViewGroup) root).getChildAt(i), id, out);
    }
}
