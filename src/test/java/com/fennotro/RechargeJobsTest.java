package com.fennotro;

import static com.fennotro.TestSupport.last;
import static com.fennotro.TestSupport.row;
import static com.fennotro.TestSupport.rows;
import static com.fennotro.TestSupport.open;
import static com.fennotro.TestSupport.back;
import static com.fennotro.TestSupport.runningOnTop;
import static com.fennotro.TestSupport.deliver;
import static com.fennotro.TestSupport.text;
import static com.fennotro.TestSupport.string;
import static com.fennotro.TestSupport.payAfterPin;
import static com.fennotro.TestSupport.signInUpToHome;
import static com.fennotro.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fennotro.data.MyFirebaseMessagingService;
import com.fennotro.patil_recharge.R;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.recharge.MobilePlansActivity;
import com.fennotro.recharge.MobileRechargeConfirm;
import com.fennotro.recharge.PlansActivity;
import com.fennotro.recharge.SelectCircle;
import com.fennotro.recharge.SelectOperator;
import com.fennotro.recharge.SelectPromocode;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** A prepaid mobile recharge paid from the wallet, its result pushed as FCM delivers it; plans, commission, promocodes and a postpaid bill. */
@RunWith(RobolectricTestRunner.class)
public class RechargeJobsTest {
    private static final String MOBILE = "9876543210", PASSWORD = "Retail@2024", PIN = "4826";

    private AppServer server;

    @Before
    public void startServer() {
        server = TestSupport.startServerWithoutFingerprint();
        // The device's media player plays the status sounds that come with a pushed result.
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Operator and circle picked from the lists, paid after the PIN; the wallet is debited and the success pops up. */
    @Test
    public void rechargeIsDebitedAndItsResultPopsUp() throws JSONException {
        ActivityController<MobileActivity> screen = openPrepaidAfterSignIn();
        MobileActivity mobile = screen.get();
        // All wallet sums below start from this 5000.00.
        assertEquals("5000.00", text(mobile, R.id.tvWalletBalance));

        // A number of no known series: the operator check finds nothing, so the user picks both.
        type(mobile, R.id.txtMobileNumber, "9876501234");
        TestSupport.runLooper(1000);
        // An unknown series raises the not-found toast and leaves the operator and circle to be
        // picked.
        assertEquals(string(R.string.record_not_found), ShadowToast.getTextOfLatestToast());

        mobile.findViewById(R.id.txtOperator).performClick();
        ActivityController<SelectOperator> operators = open(screen, SelectOperator.class);
        ViewGroup grid = operators.get().findViewById(R.id.gvOperators);
        assertEquals("[Airtel, Jio, Vi, BSNL]", rows(grid, R.id.tvOperator));
        row(grid, R.id.tvOperator, "Airtel").performClick();
        // back() finishes the list and returns its pick to the recharge screen.
        back(screen, operators);

        mobile.findViewById(R.id.txtCircle).performClick();
        ActivityController<SelectCircle> circles = open(screen, SelectCircle.class);
        row(circles.get().findViewById(R.id.lvCircle), R.id.tvCircle, "Mumbai").performClick();
        back(screen, circles);
        assertEquals("Airtel", text(mobile, R.id.txtOperator));
        assertEquals("Mumbai", text(mobile, R.id.txtCircle));

        pay(screen, "199");
        Dialog submitted = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.recharge_request_submitted), text(submitted, R.id.tvTitle));
        assertEquals("Airtel, Mumbai", text(submitted, R.id.tvOperatorCircle));
        submitted.findViewById(R.id.btnOk).performClick();
        assertFalse(submitted.isShowing());

        // 5000.00 minus 199.00 plus 5.97 commission (3% of 199) gives 4806.97.
        assertEquals("4806.97", server.account(MOBILE).getString("wallet_balance"));
        JSONObject recharge = last(server.state().getJSONArray("transactions"));
        // Compared as one string, so a failure shows every field at once. The circle is kept by
        // its id.
        assertEquals("9876501234 Airtel 2 199.00 1", recharge.getString("number") + " " + recharge.getString("operator_name") + " "
                + recharge.getString("circle_id") + " " + recharge.getString("amount") + " " + recharge.getString("status"));

        // The app is in front, so the pushed result shows as the popup and is kept in the inbox.
        runningOnTop(new ComponentName(mobile, MobileActivity.class));
        deliver(last(server.state().getJSONArray("pushes")));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("RECHARGE SUCCESS", text(popup, R.id.tvTitle));
        assertTrue(text(popup, R.id.tvMessage).contains("9876501234"));
        popup.findViewById(R.id.btnOk).performClick();
        assertFalse(popup.isShowing());
        // The inbox is the JSON array kept in notif_pref; its last entry is the result just
        // pushed.
        JSONObject stored = last(new JSONArray(notifications()));
        assertEquals("RECHARGE SUCCESS", stored.getString("notif_title"));
        assertTrue(stored.getString("notif_body").contains("Airtel"));

        // Left and opened again, the screen shows the debited wallet and the recharge among the recent ones.
        screen.pause().stop().destroy();
        ActivityController<MobileActivity> again = openPrepaid();
        assertEquals("4806.97", text(again.get(), R.id.tvWalletBalance));
        assertTrue(rows(again.get().findViewById(R.id.recent_recharge_layout), R.id.tvNumber).contains("9876501234"));
    }

    /** Above the wallet: nothing is debited or recorded and the refusal arrives as a notification. */
    @Test
    public void rechargeAboveTheWalletIsRefused() throws JSONException {
        ActivityController<MobileActivity> screen = openPrepaidAfterSignIn();
        MobileActivity mobile = screen.get();

        // A number of a known series: the operator check fills in the operator and circle.
        type(mobile, R.id.txtMobileNumber, "9822012345");
        TestSupport.runLooper(1000);
        assertEquals("Jio", text(mobile, R.id.txtOperator));
        assertEquals("Maharashtra & Goa", text(mobile, R.id.txtCircle));

        pay(screen, "6000");

        assertEquals("5000.00", server.account(MOBILE).getString("wallet_balance"));
        // The refusal leaves no transaction at all, not even a failed one.
        assertEquals(0, server.state().getJSONArray("transactions").length());

        // The app is in the background, so the pushed refusal is posted as a notification.
        runningOnTop(new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher"));
        deliver(last(server.state().getJSONArray("pushes")));
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // get(0) holds because this is the only notification posted in the test.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("LOW BALANCE", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The refused amount appears with two decimals: 6000 is shown as 6000.00.
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("6000.00"));
        assertEquals("LOW BALANCE", last(new JSONArray(notifications())).getString("notif_title"));
    }

    /** A plan picked from each plan list fills the amount; the commission is shown; a promocode lowers what the wallet is debited. */
    @Test
    public void planFillsTheAmountAndAPromocodeLowersTheDebit() throws JSONException {
        ActivityController<MobileActivity> screen = openPrepaidAfterSignIn();
        MobileActivity mobile = screen.get();
        type(mobile, R.id.txtMobileNumber, "9822012345");
        TestSupport.runLooper(1000);

        mobile.findViewById(R.id.btnPlans).performClick();
        TestSupport.runLooper(1000);
        ActivityController<PlansActivity> plans = open(screen, PlansActivity.class);
        // tap checks the listed amounts before choosing one: the plain list holds 239, 666 and 19.
        tap(plans.get().findViewById(R.id.lvPlans), R.id.tvPlanAmount, "239", "[239, 666, 19]");
        back(screen, plans);
        assertEquals("239", text(mobile, R.id.txtAmount));
        assertEquals("1.5GB/day, unlimited calls, 100 SMS/day", text(mobile, R.id.tvPlan));

        // View Plan: the plans of the operator and circle, a tab per category.
        mobile.findViewById(R.id.btnViewPlan).performClick();
        TestSupport.runLooper(1000);
        ActivityController<MobilePlansActivity> byCategory = open(screen, MobilePlansActivity.class);
        TabLayout tabs = byCategory.get().findViewById(R.id.tabLayout);
        assertEquals("Unlimited Data", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText());
        // The first category tab lists only 239 and 666, so 19 belongs to another category.
        tap(byCategory.get().findViewById(R.id.lvPlans), R.id.tvPlanAmount, "666", "[239, 666]");
        back(screen, byCategory);
        assertEquals("666", text(mobile, R.id.txtAmount));
        assertTrue(text(mobile, R.id.tvPlan).endsWith("Validity: 84 days"));

        mobile.findViewById(R.id.btnCashback).performClick();
        TestSupport.runLooper(1000);
        // The commission shown for 666 is 16.65.
        assertEquals(string(R.string.commission) + ": " + string(R.string.rupee) + " 16.65",
                text(ShadowDialog.getLatestDialog(), android.R.id.message));
        ShadowDialog.getLatestDialog().dismiss();

        mobile.findViewById(R.id.btnProceed).performClick();
        ActivityController<MobileRechargeConfirm> confirm = open(screen, MobileRechargeConfirm.class);
        applyPromocode(confirm, "MOBILE20");
        assertEquals("MOBILE20", text(confirm.get(), R.id.tvPromocode));
        payAfterPin(screen, confirm, R.id.btnConfirm, PIN);

        // 646 debited, then the commission of 16.65 credited.
        assertEquals("4370.65", server.account(MOBILE).getString("wallet_balance"));
        JSONObject recharge = last(server.state().getJSONArray("transactions"));
        // amount stays at the plan's 666.00, while debit_amount is 20.00 lower. The commission is
        // worked on 666.00, not on 646.00.
        assertEquals("666.00 1 646.00 16.65", recharge.getString("amount") + " " + recharge.getString("promocode_id") + " " + recharge.getString("debit_amount")
                + " " + recharge.getString("commission"));
    }

    /** Postpaid: the operator from the postpaid list, the bill fetched fills the amount and is paid after the PIN. */
    @Test
    public void postpaidBillIsFetchedAndPaid() throws JSONException {
        // Signs in by opening the prepaid screen once, then closes it so the postpaid screen opens
        // alone.
        openPrepaidAfterSignIn().pause().stop().destroy();
        ActivityController<MobileActivity> screen = TestSupport.openMobile("Postpaid-Mobile");
        MobileActivity mobile = screen.get();
        type(mobile, R.id.txtMobileNumber, "9876512345");
        mobile.findViewById(R.id.txtOperator).performClick();
        ActivityController<SelectOperator> operators = open(screen, SelectOperator.class);
        ViewGroup grid = operators.get().findViewById(R.id.gvOperators);
        assertEquals("[Airtel Postpaid, Jio Postpaid]", rows(grid, R.id.tvOperator));
        // The DTH cards stand only on the DTH list.
        assertFalse(operators.get().findViewById(R.id.cvHeavyRefresh).isShown() || operators.get().findViewById(R.id.cvDTHBooking).isShown());
        row(grid, R.id.tvOperator, "Airtel Postpaid").performClick();
        back(screen, operators);
        mobile.findViewById(R.id.txtCircle).performClick();
        ActivityController<SelectCircle> circles = open(screen, SelectCircle.class);
        row(circles.get().findViewById(R.id.lvCircle), R.id.tvCircle, "Mumbai").performClick();
        back(screen, circles);

        mobile.findViewById(R.id.btnViewPostpaidBill).performClick();
        TestSupport.runLooper(1000);
        ActivityController<MobileRechargeConfirm> confirm = open(screen, MobileRechargeConfirm.class);
        assertEquals("Anil Shinde 649.00", text(confirm.get(), R.id.tvName) + " " + text(confirm.get(), R.id.txtAmount));
        payAfterPin(screen, confirm, R.id.btnConfirm, PIN);
        // 5000.00 minus 649.00 gives 4351.00, so no commission is credited on this bill.
        assertEquals("4351.00", server.account(MOBILE).getString("wallet_balance"));
        JSONObject bill = last(server.state().getJSONArray("transactions"));
        assertEquals("2 9876512345 Airtel Postpaid 649.00", bill.getString("service_type") + " " + bill.getString("number") + " "
                + bill.getString("operator_name") + " " + bill.getString("amount"));

        mobile.findViewById(R.id.btnViewPostpaidBill).performClick();
        TestSupport.runLooper(1000);
        // A second fetch of a bill already paid is refused with a toast.
        assertEquals("The bill is already paid.", ShadowToast.getTextOfLatestToast());
    }

    /** A promocode below its least amount is refused; an operator whose slab pays nothing shows why. */
    @Test
    public void promocodeAndCommissionRulesAreChecked() {
        ActivityController<MobileActivity> screen = openPrepaidAfterSignIn();
        MobileActivity mobile = screen.get();
        type(mobile, R.id.txtMobileNumber, "9822012345");
        TestSupport.runLooper(1000);
        type(mobile, R.id.txtAmount, "99");
        mobile.findViewById(R.id.btnProceed).performClick();
        ActivityController<MobileRechargeConfirm> confirm = open(screen, MobileRechargeConfirm.class);
        applyPromocode(confirm, "MOBILE20");
        assertEquals(string(R.string.this_promocode_is_not_applicable_for_this_transaction), ShadowToast.getTextOfLatestToast());
        // The refused code must leave the promocode field empty.
        assertEquals("", text(confirm.get(), R.id.tvPromocode));

        // The confirm screen is left by Back, and back() then returns control to the recharge
        // screen.
        confirm.get().onBackPressed();
        back(screen, confirm);
        mobile.findViewById(R.id.txtOperator).performClick();
        ActivityController<SelectOperator> operators = open(screen, SelectOperator.class);
        row(operators.get().findViewById(R.id.gvOperators), R.id.tvOperator, "Vi").performClick();
        back(screen, operators);
        mobile.findViewById(R.id.btnCashback).performClick();
        TestSupport.runLooper(1000);
        // For this operator the commission button gives a toast instead of an amount dialog.
        assertEquals("No commission on this operator.", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the row of a list whose given view shows this text, after checking the list's texts. */
    private static void tap(ListView list, int id, String text, String expected) {
        assertEquals(expected, rows(list, id));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, id).equals(text)) {
                row.performClick();
                TestSupport.runLooper(1000);
                return;
            }
        }
        // Fails with the missing text, not quietly, when no row matches.
        throw new AssertionError("No row " + text);
    }

    /** Opens the promocode list from a confirm screen and taps the code; a valid one comes back to the screen. */
    static void applyPromocode(ActivityController<? extends Activity> confirm, String code) {
        confirm.get().findViewById(R.id.tvApplyPromocode).performClick();
        ActivityController<SelectPromocode> promocodes = open(confirm, SelectPromocode.class);
        tap(promocodes.get().findViewById(R.id.lvPromocode), R.id.tvPromocode, code, "[MOBILE20, BILL5]");
        // A refused code leaves the list open, so back() is called only when the list finished
        // with a valid code.
        if (promocodes.get().isFinishing()) back(confirm, promocodes);
    }

    /** Signs in with the stored login and the PIN, then opens the prepaid screen as the home tile does. */
    private static ActivityController<MobileActivity> openPrepaidAfterSignIn() {
        signInUpToHome(MOBILE, PASSWORD, PIN);
        return openPrepaid();
    }

    private static ActivityController<MobileActivity> openPrepaid() {
        return TestSupport.openMobile("Prepaid-Mobile");
    }

    /** Enters the amount, proceeds, confirms, gives the PIN and comes back to the recharge screen. */
    private static void pay(ActivityController<MobileActivity> screen, String amount) {
        type(screen.get(), R.id.txtAmount, amount);
        screen.get().findViewById(R.id.btnProceed).performClick();
        ActivityController<MobileRechargeConfirm> confirm = open(screen, MobileRechargeConfirm.class);
        // The confirm screen must carry the typed amount unchanged.
        assertEquals(amount, text(confirm.get(), R.id.txtAmount));

        payAfterPin(screen, confirm, R.id.btnConfirm, PIN);
    }

    private static String notifications() {
        // "[]" is the default so that new JSONArray(...) still parses when nothing has been stored
        // yet.
        return RuntimeEnvironment.getApplication().getSharedPreferences("notif_pref", Context.MODE_PRIVATE).getString("notif", "[]");
    }
}
