/*
 * Tests the app's DTH screens under Robolectric against the test AppServer. Each test signs in,
 * taps its way from home to a screen and gives the main looper time for the server's answers. It
 * then checks views, dialogs and toasts, and what the server received or recorded. The lookup and
 * heavy-refresh tests share one route, through home's DTH tile to the operator chooser, before
 * each taps its own card. Requests are read back in order from server.requests(), so checks on the
 * last or next-to-last request depend on which calls a screen makes and in what order.
 */
package com.fennotro;

import static com.fennotro.TestSupport.last;
import static com.fennotro.TestSupport.open;
import static com.fennotro.TestSupport.row;
import static com.fennotro.TestSupport.rows;
import static com.fennotro.TestSupport.text;
import static com.fennotro.TestSupport.string;
import static com.fennotro.TestSupport.withText;
import static com.fennotro.TestSupport.signIn;
import static com.fennotro.TestSupport.openTab;
import static com.fennotro.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.other_services.DTHCustomerCare;
import com.fennotro.patil_recharge.R;
import com.fennotro.recharge.DTHActivity;
import com.fennotro.recharge.DTHWrongRechargeList;
import com.fennotro.recharge.HeavyRefresh;
import com.fennotro.recharge.MobileToDTHID;
import com.fennotro.recharge.SelectOperator;

import java.util.ArrayList;

import app.common.ApiEndpoints;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** DTH cashback, DTH id from a mobile number, heavy refresh, wrong-recharge complaints list, DTH customer care. */
@RunWith(RobolectricTestRunner.class)
public class DthJobsTest {
    /**
     * One retailer's sign-in mobile, password and PIN; every test reaches its screen through
     * signIn with these, directly or through openDthOperators.
     */
    private static final String MOBILE = "9876543210", PASSWORD = "Retail@2024", PIN = "4826";

    private AppServer server;

    /**
     * Runs before each test, so each test starts on the server this helper returns rather than one
     * carried over from an earlier test.
     */
    @Before
    public void startServer() {
        server = TestSupport.startServerWithoutFingerprint();
    }

    /**
     * Home's DTH tile, the mobile-number card, an operator and a registered mobile: the customer
     * id found opens the recharge with it, whose Cashback button shows the commission.
     */
    @Test
    public void dthIdIsFoundFromTheMobileNumber() throws JSONException {
        ActivityController<SelectOperator> operators = openDthOperators();
        // performClick would fire the listener even on a hidden view, so only this visibility
        // check shows that the card is actually offered.
        assertEquals(View.VISIBLE, operators.get().findViewById(R.id.cvMobileDTH).getVisibility());
        operators.get().findViewById(R.id.cvMobileDTH).performClick();
        ActivityController<MobileToDTHID> screen = open(operators, MobileToDTHID.class);
        // A second of looper time lets the screen fetch and show its operator grid before the rows
        // are read.
        TestSupport.runLooper(1000);
        ViewGroup grid = screen.get().findViewById(R.id.gvOperators);
        assertEquals("[Tata Play, Dish TV]", rows(grid, R.id.tvOperator));

        row(grid, R.id.tvOperator, "Tata Play").performClick();
        type(screen.get(), R.id.txtMobileNumber, "9822098765");
        screen.get().findViewById(R.id.btnProceed).performClick();
        TestSupport.runLooper(1000);
        // The lookup is the last request made: operator_id 11 belongs to the Tata Play row that
        // was tapped, and number is the mobile that was typed. Both are joined into one string so
        // a mismatch shows both values.
        JSONObject asked = lastRequest().fields;
        assertEquals("11 9822098765", asked.getString("operator_id") + " " + asked.getString("number"));
        Dialog found = ShadowDialog.getLatestDialog();
        assertEquals("1023456789", text(found, R.id.tvCustomerNumber));
        assertEquals("Ganesh More", text(found, R.id.tvCustomerName));
        assertEquals("Tata Play", text(found, R.id.tvOperator));

        // Proceeding from the found dialog finishes the lookup screen. The recharge screen it
        // starts has the found customer id, the operator name and the operator id filled in.
        found.findViewById(R.id.btnProceed).performClick();
        assertTrue(screen.get().isFinishing());
        ActivityController<DTHActivity> dth = open(screen, DTHActivity.class);
        TestSupport.runLooper(1000);
        assertEquals("1023456789", text(dth.get(), R.id.txtCustomerNumber));
        assertEquals("Tata Play", text(dth.get(), R.id.txtOperator));
        assertEquals("11", text(dth.get(), R.id.txtOperatorID));

        // The Cashback button shows the commission of the member's Tata Play slab (flat 5).
        type(dth.get(), R.id.txtAmount, "350");
        dth.get().findViewById(R.id.btnCashback).performClick();
        TestSupport.runLooper(1000);
        // The cashback request carries the typed amount. The dialog text is the commission label,
        // the rupee sign and the amount with two decimals, here a flat 5 on 350.
        assertEquals("350", lastRequest().fields.getString("amount"));
        assertEquals(string(R.string.commission) + ": " + string(R.string.rupee) + " 5.00", text(ShadowDialog.getLatestDialog(), android.R.id.message));
    }

    /** The heavy-refresh card, an operator and the customer id: the refresh is recorded and its answer shown. */
    @Test
    public void heavyRefreshIsSentToTheBox() throws JSONException {
        ActivityController<SelectOperator> operators = openDthOperators();
        operators.get().findViewById(R.id.cvHeavyRefresh).performClick();
        ActivityController<HeavyRefresh> screen = open(operators, HeavyRefresh.class);
        TestSupport.runLooper(1000);
        ViewGroup grid = screen.get().findViewById(R.id.gvOperators);
        assertEquals("[Tata Play, Dish TV]", rows(grid, R.id.tvOperator));

        row(grid, R.id.tvOperator, "Tata Play").performClick();
        type(screen.get(), R.id.txtCustomerNumber, "1023456789");
        screen.get().findViewById(R.id.btnProceed).performClick();
        TestSupport.runLooper(1000);
        // Read from the server's recorded state, first entry. customer_id 1001 is the id the
        // server records for the signed-in retailer, as in its fund requests, not the DTH customer
        // number that was typed.
        JSONObject refresh = server.state().getJSONArray("heavy_refreshes").getJSONObject(0);
        assertEquals("1001 11 1023456789", refresh.getString("customer_id") + " " + refresh.getString("operator_id") + " " + refresh.getString("number"));
        Dialog answer = ShadowDialog.getLatestDialog();
        assertEquals("Heavy refresh sent to the set-top box of 1023456789.", text(answer, R.id.tvDescription));
        assertEquals("Ganesh More", text(answer, R.id.tvCustomerName));
        assertEquals("1023456789", text(answer, R.id.tvCustomerNumber));

        // After a successful refresh, OK finishes the screen. Compare the unknown-subscriber case,
        // where the screen stays open.
        answer.findViewById(R.id.btnOk).performClick();
        assertTrue(screen.get().isFinishing());
    }

    /** The reports tab's wrong-recharge item lists the member's complaints, newest first, with their status. */
    @Test
    public void wrongRechargeComplaintsAreListed() {
        ActivityController<HomeActivity> home = signIn(MOBILE, PASSWORD, PIN);
        openTab(home.get(), R.id.navigation_reports);
        GridView grid = home.get().findViewById(R.id.gvMenu);
        // The wrong-recharge tile is taken to be the grid's last. Its label is checked before the
        // click, so a reordered menu fails here instead of opening another report.
        int position = grid.getAdapter().getCount() - 1;
        View tile = grid.getAdapter().getView(position, null, grid);
        ArrayList<View> label = new ArrayList<>();
        tile.findViewsWithText(label, string(R.string.dth_wrong_recharge), View.FIND_VIEWS_WITH_TEXT);
        assertFalse(label.isEmpty());
        // The position is passed as both the position and the row id.
        grid.performItemClick(tile, position, position);
        ActivityController<DTHWrongRechargeList> list = open(home, DTHWrongRechargeList.class);
        // 1500 ms rather than 1000, since this screen makes two requests.
        TestSupport.runLooper(1500);

        // The count request is the next-to-last request, so the list request is expected to come
        // after it as the last one.
        assertEquals(ApiEndpoints.wrongRechargeCount, server.requests().get(server.requests().size() - 2).endpoint);
        RecyclerView history = list.get().findViewById(R.id.rvHistory);
        assertEquals(View.VISIBLE, history.getVisibility());
        // Newest complaint first: the later reference is listed above the earlier one.
        assertEquals("[WR2612020002, WR2611150001]", recyclerRows(history, R.id.tvReferenceNumber));
        assertEquals("[" + string(R.string.processing) + ", " + string(R.string.approved) + "]", recyclerRows(history, R.id.tvStatus));
        assertEquals("[3012345678, 1023456798]", recyclerRows(history, R.id.tvWrongNumber));
        assertEquals("[3012345687, 1023456789]", recyclerRows(history, R.id.tvRightNumber));
        // Upper-casing the joined dates lets the check pass whether the formatter writes the AM/PM
        // marker in upper or lower case.
        assertEquals("[02-12-2026 05:05:00 PM, 15-11-2026 11:20:00 AM]", recyclerRows(history, R.id.tvDate).toUpperCase());
    }

    /** The settings tab's DTH customer care lists each operator's number; a tap asks for the call permission, then calls. */
    @Test
    public void customerCareNumberIsCalled() {
        ActivityController<HomeActivity> home = signIn(MOBILE, PASSWORD, PIN);
        openTab(home.get(), R.id.navigation_settings);
        // The customer-care entry is found by its text in the settings tab's other-services grid.
        withText(home.get().findViewById(R.id.glOtherServices), string(R.string.dth_customer_care)).performClick();
        ActivityController<DTHCustomerCare> care = open(home, DTHCustomerCare.class);
        TestSupport.runLooper(1000);
        ViewGroup list = care.get().findViewById(R.id.listView);
        assertEquals("[Tata Play, Dish TV]", rows(list, R.id.tvOperatorName));
        assertEquals("[18002086633, 18002749050]", rows(list, R.id.tvCustomerCare));

        // The call permission is not granted yet: the tap asks for it; granted, the call is placed.
        row(list, R.id.tvOperatorName, "Tata Play").performClick();
        // The tap only asks for CALL_PHONE, checked as the first permission requested.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(care.get()).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not answer permission requests by itself. The test grants the
        // permission on the application, then calls onRequestPermissionsResult by hand with the
        // request code the activity used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        care.get().onRequestPermissionsResult(shadowOf(care.get()).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once granted, the activity starts an ACTION_CALL intent for the number of the tapped
        // row.
        Intent call = shadowOf(care.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:18002086633", call.getDataString());
    }

    /** An empty or short mobile number and an unknown one; an empty customer id and an unknown one: nothing is looked up or refreshed. */
    @Test
    public void emptyShortOrUnknownNumbersAreRefused() throws JSONException {
        ActivityController<SelectOperator> operators = openDthOperators();
        operators.get().findViewById(R.id.cvMobileDTH).performClick();
        ActivityController<MobileToDTHID> lookup = open(operators, MobileToDTHID.class);
        TestSupport.runLooper(1000);
        EditText mobile = lookup.get().findViewById(R.id.txtMobileNumber);
        // Proceeding before any operator is chosen is stopped by a toast before the number is
        // looked at.
        lookup.get().findViewById(R.id.btnProceed).performClick();
        assertEquals(string(R.string.please_select_operator), ShadowToast.getTextOfLatestToast());
        row(lookup.get().findViewById(R.id.gvOperators), R.id.tvOperator, "Dish TV").performClick();
        lookup.get().findViewById(R.id.btnProceed).performClick();
        // With an operator chosen but no number, the field's error asks for a registered number. A
        // five-digit number then gets the separate "valid" error.
        assertEquals(string(R.string.please_enter_registered_mobile_number), mobile.getError().toString());
        mobile.setText("98220");
        lookup.get().findViewById(R.id.btnProceed).performClick();
        assertEquals(string(R.string.please_enter_valid_registered_mobile_number), mobile.getError().toString());
        // After these three refusals, the last request is still the operator list fetched when the
        // screen opened, so none of them reached the server.
        TestSupport.runLooper(500);
        assertEquals(ApiEndpoints.DTH_OPERATORS, lastRequest().endpoint);
        // A number no Dish TV connection is registered with.
        mobile.setText("9822098765");
        lookup.get().findViewById(R.id.btnProceed).performClick();
        TestSupport.runLooper(1000);
        // An unknown number is refused by the server with a toast, and the lookup screen stays
        // open.
        assertEquals("No DTH connection of this operator is registered with 9822098765.", ShadowToast.getTextOfLatestToast());
        assertFalse(lookup.get().isFinishing());
        // The lookup is torn down and the chooser resumed by hand, in place of pressing back, so
        // the heavy-refresh card can be tapped from it.
        lookup.pause().stop().destroy();
        operators.resume();

        operators.get().findViewById(R.id.cvHeavyRefresh).performClick();
        ActivityController<HeavyRefresh> refresh = open(operators, HeavyRefresh.class);
        TestSupport.runLooper(1000);
        EditText number = refresh.get().findViewById(R.id.txtCustomerNumber);
        row(refresh.get().findViewById(R.id.gvOperators), R.id.tvOperator, "Dish TV").performClick();
        refresh.get().findViewById(R.id.btnProceed).performClick();
        // An empty customer number is refused on the field before any request is made.
        assertEquals(string(R.string.please_enter_customer_number), number.getError().toString());
        number.setText("1023456789");
        refresh.get().findViewById(R.id.btnProceed).performClick();
        TestSupport.runLooper(1000);
        Dialog answer = ShadowDialog.getLatestDialog();
        // An unknown subscriber comes back in the same dialog as a success, with no customer name.
        assertEquals("No subscriber 1023456789 found at this operator.", text(answer, R.id.tvDescription));
        assertEquals("", text(answer, R.id.tvCustomerName));
        answer.findViewById(R.id.btnOk).performClick();
        // OK leaves the screen open, and the state has no heavy_refreshes key at all, so a refresh
        // the server refused is not recorded.
        assertFalse(refresh.get().isFinishing());
        assertFalse(server.state().has("heavy_refreshes"));
    }

    /** Signs in and taps home's DTH tile, as far as the operators have loaded. */
    private static ActivityController<SelectOperator> openDthOperators() {
        ActivityController<HomeActivity> home = signIn(MOBILE, PASSWORD, PIN);
        withText(home.get().findViewById(R.id.glRecharge), "DTH").performClick();
        ActivityController<SelectOperator> operators = open(home, SelectOperator.class);
        TestSupport.runLooper(1000);
        return operators;
    }

    /** The texts of the given view in each row of a recycler list, as its adapter binds them, scrolled or not. */
    @SuppressWarnings("unchecked")
    private static String recyclerRows(RecyclerView list, int id) {
        // The unchecked cast lets createViewHolder and bindViewHolder be called with the adapter's
        // own holder type.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // The view type is asked for each position, so each row gets the holder for its own
            // layout.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView text = holder.itemView.findViewById(id);
            // The separator is written only before entries after the first.
            if (text != null) texts.append(texts.length() == 0 ? "" : ", ").append(text.getText());
        }
        return "[" + texts + "]";
    }

    /**
     * The newest entry in server.requests(). Callers run the looper first so that the screen's
     * call has already been made.
     */
    private AppServer.Request lastRequest() {
        return server.requests().get(server.requests().size() - 1);
    }
}
