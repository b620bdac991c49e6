/*
 * Drives the signed-in home screen under Robolectric against an in-process AppServer that is
 * replaced before every test. Each test signs in with the shared retail credentials through
 * TestSupport.signIn, optionally edits the server's account JSON first, and then checks three
 * things: the texts home shows, the requests the server recorded, and the intents Robolectric
 * queued when tiles, buttons, menu items and tabs are clicked. Intents are read with
 * getNextStartedActivity, which removes them from the queue, so each check sees only the starts
 * since the previous one. The helpers `opened` and `labels` wrap click-then-read-intent and text
 * collection.
 */
package com.fennotro;

import static com.fennotro.TestSupport.text;
import static com.fennotro.TestSupport.string;
import static com.fennotro.TestSupport.withText;
import static com.fennotro.TestSupport.asked;
import static com.fennotro.TestSupport.signIn;
import static com.fennotro.TestSupport.openTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fennotro.other_services.MyCommission;
import com.fennotro.patil_recharge.R;
import com.fennotro.profile.ChangePIN;
import com.fennotro.profile.ChangePassword;
import com.fennotro.profile.ProfileNew;
import com.fennotro.profile.ReferAndEarn;
import com.fennotro.recharge.Fastag;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.reports.TransactionReport;
import com.fennotro.settings.AppSettings;
import com.fennotro.settings.Support;
import com.fennotro.wallet.TransactionHistory;
import com.fennotro.wallet.money_transfer.MoneyTransferInstructions;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.common.ApiEndpoints;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.ui.listeners.AppConstants;
import server.AppServer;

/** Home: the dashboard, the shell around it and the profile, reports and settings tabs. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Credentials of the seeded retail account; signIn uses all three, and server.account looks
     * the account up by MOBILE.
     */
    private static final String MOBILE = "9876543210", PASSWORD = "Retail@2024", PIN = "4826";

    private AppServer server;

    @Before
    public void startServer() {
        server = TestSupport.startServerWithoutFingerprint();
    }

    /** The dashboard shows the member, the wallet and the open services; a tile and the banking button open their screens. */
    @Test
    public void dashboardShowsTheAccountAndOpensServices() throws JSONException {
        // Money transfer and AePS not yet activated for this member.
        server.account(MOBILE).put("money_transfer_status", "0").put("aeps_status", "0");
        // The status flags are put on the account before signing in, so home's first load already
        // reads them; the banking button's outcome at the end of the test depends on them.
        HomeActivity home = signIn(MOBILE, PASSWORD, PIN).get();

        assertEquals("Ramesh Patil", text(home, R.id.tvMemberName));
        // The expected balance is read back from the server's own account record, so the check
        // follows whatever balance the seed holds rather than a fixed figure.
        assertEquals(server.account(MOBILE).getString("wallet_balance"), text(home, R.id.tvWalletBalance));
        assertEquals("0.00", text(home, R.id.tvTodaysSale));
        assertTrue(text(home, R.id.tvNews).contains("commission"));
        // labels collects texts in child order, so this pins both which recharge tiles appear and
        // the order they appear in.
        assertEquals(List.of("Prepaid", "Postpaid", "DTH", "Landline"), labels(home.findViewById(R.id.glRecharge)));
        assertEquals(List.of("Electricity", "Gas", "Insurance", "Fastag"), labels(home.findViewById(R.id.glBillPayment)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.qr_layout).getVisibility());
        assertEquals("RT1001", AppUtils.userSession.customerDisplayId);
        assertEquals("Karad", AppUtils.userSession.taluka);
        // asked only checks that some request reached each endpoint during sign-in and home's
        // load; the order of the calls is not checked. The endpoint is passed as the assertion
        // message so a failure names it.
        for (String endpoint : new String[]{ApiUrls.balance, ApiUrls.dashboard, ApiEndpoints.customerDetails, ApiUrls.authServices, ApiUrls.paymentGatewayStatus}) {
            assertTrue(endpoint, asked(server, endpoint));
        }

        withText(home.findViewById(R.id.glRecharge), "Prepaid").performClick();
        Intent tile = shadowOf(home).getNextStartedActivity();
        assertEquals(MobileActivity.class.getName(), tile.getComponent().getClassName());
        assertEquals("Prepaid-Mobile", tile.getStringExtra("ServiceType"));
        // Home goes to the background as the tile's screen opens, and comes back.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        TestSupport.runLooper(1000);

        withText(home.findViewById(R.id.glBillPayment), "Fastag").performClick();
        assertEquals(Fastag.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // No money transfer request is waiting, so the banking button explains how to ask for one.
        home.findViewById(R.id.fabBanking).performClick();
        // The looper run lets the service-check request complete, because the next screen is
        // chosen from its answer.
        TestSupport.runLooper(1000);
        assertTrue(asked(server, ApiEndpoints.SERVICE_CHECK));
        assertEquals(MoneyTransferInstructions.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** No update is offered; support details, WhatsApp, the referral share with its link and the exit dialog. */
    @Test
    public void shellShowsSupportReferralAndExit() {
        // Installed from the Play Store, so home asks Play for an update; there is none.
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName(RuntimeEnvironment.getApplication().getPackageName(), "com.android.vending");
        HomeActivity home = signIn(MOBILE, PASSWORD, PIN).get();
        // A non-null update manager shows home went down the store-install path set up above.
        assertNotNull(home.appUpdateManager);
        Dialog shown = ShadowDialog.getLatestDialog();
        // getLatestDialog is null when no dialog was ever created, so both "none" and "created but
        // not showing" count as no update being offered.
        assertTrue(shown == null || !shown.isShowing());

        home.findViewById(R.id.fabSupport).performClick();
        TestSupport.runLooper(1000);
        // The support popup is read from the application's shadow, which records popups shown from
        // any window, rather than from the activity.
        PopupWindow support = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(support.isShowing());
        assertEquals("9876500001", text(support.getContentView(), R.id.tvCustomerSupport));
        assertEquals("support@example.com", text(support.getContentView(), R.id.tvSupportEmail));

        // clickMenuItem runs the options-menu handler for that item, the same as tapping it in the
        // toolbar.
        shadowOf(home).clickMenuItem(R.id.miWhatsappSupport);
        TestSupport.runLooper(1000);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real intent in EXTRA_INTENT, so the WhatsApp URL with its phone
        // number is checked on the inner intent.
        Intent whatsapp = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://api.whatsapp.com/send?phone=919876500003", whatsapp.getDataString());

        shadowOf(home).clickMenuItem(R.id.miShare);
        // The share starts once Picasso has fetched the referral image on its own thread.
        for (int i = 0; i < 150 && shadowOf(home).peekNextStartedActivity() == null; i++) TestSupport.runLooper(200);
        // A request to the refer-details endpoint shows the share text and link were built from
        // the server's answer.
        assertTrue(asked(server, ApiUrls.referDetailsUrl));
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // (?s) lets .* run across line breaks, and Pattern.quote makes the dots in the link domain
        // literal. The text must therefore end with a newline followed by the domain, a slash and
        // one or more word characters.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).matches("(?s).*\\n" + Pattern.quote(AppConstants.dynamicLinkDomain) + "/\\w+"));

        // Back does not finish home directly; it only opens the exit confirmation checked below.
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertNotNull(withText(exit.getWindow().getDecorView(), string(R.string.are_you_sure_you_want_to_exit)));
        // stoppingExit runs the Yes click and must return true. The two checks after it show what
        // the click left behind: home finishing, and a start of the home-category launcher.
        assertTrue(TestSupport.stoppingExit(() -> withText(exit.getWindow().getDecorView(), string(R.string.yes)).performClick()));
        assertTrue(home.isFinishing());
        assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    /** The profile tab shows the member's details; its rows open editing, PIN and password change and refer & earn. */
    @Test
    public void profileTabShowsTheMemberAndOpensItsScreens() {
        HomeActivity home = signIn(MOBILE, PASSWORD, PIN).get();
        // openTab switches the bottom navigation, so the profile views below exist in home's
        // hierarchy.
        openTab(home, R.id.navigation_profile);

        assertEquals("Ramesh Patil", text(home, R.id.tvCustomerName));
        assertEquals("RT1001", text(home, R.id.tvUserID));
        assertEquals(MOBILE, text(home, R.id.tvMobileNumber));
        assertEquals(ProfileNew.class.getName(), opened(home, R.id.fabEdit).getComponent().getClassName());
        assertEquals(ChangePassword.class.getName(), opened(home, R.id.change_password_layout).getComponent().getClassName());
        assertEquals(ChangePIN.class.getName(), opened(home, R.id.change_pin_layout).getComponent().getClassName());

        home.findViewById(R.id.refer_and_earn_layout).performClick();
        // followStarted returns the activity started from home, so the refer screen's own server
        // call can run in the following looper pass before its code is read.
        Activity refer = TestSupport.followStarted(home);
        assertTrue(refer instanceof ReferAndEarn);
        TestSupport.runLooper(1000);
        assertEquals("RAMESH1001", text(refer, R.id.tvReferCode));
    }

    /** The reports tab lists the ten reports of a retailer; a report opens its screen. */
    @Test
    public void reportsTabListsTheReports() {
        HomeActivity home = signIn(MOBILE, PASSWORD, PIN).get();
        openTab(home, R.id.navigation_reports);

        GridView grid = home.findViewById(R.id.gvMenu);
        // The retailer account gets exactly ten report entries from the grid's adapter.
        assertEquals(10, grid.getAdapter().getCount());
        // getView with a null convertView builds a fresh row, and its first text is the entry's
        // title.
        assertEquals(string(R.string.transaction_history), labels(grid.getAdapter().getView(0, null, grid)).get(0));

        // Position and id are both the row index: index 0 opens the transaction history and index
        // 7 the transaction report.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals(TransactionHistory.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        grid.performItemClick(grid.getAdapter().getView(7, null, grid), 7, 7);
        assertEquals(TransactionReport.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** The settings tab's services and settings rows open their screens. */
    @Test
    public void settingsTabOpensItsScreens() {
        HomeActivity home = signIn(MOBILE, PASSWORD, PIN).get();
        openTab(home, R.id.navigation_settings);

        // withText finds the clickable view carrying that label inside the given group, so rows
        // are picked by their shown text, not by position.
        withText(home.findViewById(R.id.glOtherServices), string(R.string.my_commission)).performClick();
        assertEquals(MyCommission.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        withText(home.findViewById(R.id.llSettings), string(R.string.support)).performClick();
        assertEquals(Support.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        withText(home.findViewById(R.id.llSettings), string(R.string.privacy_policy)).performClick();
        Intent privacy = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        // The privacy policy is not its own screen; it opens the web view screen with the policy
        // URL passed in the "Url" extra.
        assertEquals(AppConstants.privacyPolicyUrl, privacy.getStringExtra("Url"));
        withText(home.findViewById(R.id.llSettings), string(R.string.app_settings)).performClick();
        assertEquals(AppSettings.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Clicks the view and pops the next queued start. When nothing was started the result is null,
     * so a caller's getComponent() fails on it.
     */
    private static Intent opened(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The texts of the text views under a view, in order. */
    private static List<String> labels(View root) {
        // Walks the tree depth-first, pre-order, adding a view's own text before its children's
        // texts. Buttons are TextViews, so their labels are included too, and a group with no
        // children adds nothing.
        List<String> out = new ArrayList<>();
        if (root instanceof TextView) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(labels(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }
}
