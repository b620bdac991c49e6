package com.fennotro;

import static com.fennotro.TestSupport.open;
import static com.fennotro.TestSupport.back;
import static com.fennotro.TestSupport.text;
import static com.fennotro.TestSupport.string;
import static com.fennotro.TestSupport.asked;
import static com.fennotro.TestSupport.last;
import static com.fennotro.TestSupport.pickDate;
import static com.fennotro.TestSupport.signIn;
import static com.fennotro.TestSupport.recharge;
import static com.fennotro.TestSupport.openReport;
import static com.fennotro.TestSupport.rows;
import static com.fennotro.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fennotro.patil_recharge.R;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.AddMoneyMenu;
import com.fennotro.wallet.AddMoneyPG;
import com.fennotro.wallet.SelectUPIApp;
import com.fennotro.wallet.TransactionHistory;
import com.fennotro.wallet.TransactionHistoryDetails;
import com.fennotro.wallet.WalletSummary;
import com.fennotro.wallet.WalletSummaryDetails;
import com.razorpay.Checkout;


import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.common.ApiEndpoints;
import server.AppServer;

/** Wallet: the add-money menu, adding money by a UPI app and by the payment gateway, the wallet ledger and the recharge history. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    /**
     * Every test signs in with these. The account starts at a wallet balance of 5000.00, as the
     * tests read it before any money is added.
     */
    private static final String MOBILE = "9876543210", PASSWORD = "Retail@2024", PIN = "4826";

    private AppServer server;

    @Before
    public void startServer() {
        // The server is shared across the JVM, so each test starts from its seed state here.
        server = TestSupport.startServerWithoutFingerprint();
    }

    /**
     * The menu shows the ways the server has open; by the gateway an unpaid checkout
     * credits nothing, a paid one credits the wallet, records the credit and home shows the new balance.
     */
    @Test
    public void addMoneyByPaymentGateway() throws JSONException {
        ActivityController<HomeActivity> screen = signIn(MOBILE, PASSWORD, PIN);
        HomeActivity home = screen.get();

        // The gateway is off: the menu offers UPI and UPI apps only, with the server's messages.
        AddMoneyMenu menu = openMenu(home);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.upi_layout).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.upi_apps_layout).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.payment_gateway_layout).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.icici_layout).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.collect_pay_request_layout).getVisibility());
        assertEquals("Add money instantly by UPI.", text(menu, R.id.tvUPIMsg));
        assertEquals("Pay with any UPI app on this phone.", text(menu, R.id.tvUPIAppMsg));

        // The server opens the gateway; the menu opened again offers it.
        server.state().getJSONObject("payment_options").put("pgw_status", "1").put("pgw_msg", "Pay by card or net banking.");
        // The menu reads the server's options as it opens, hence opening it again after the
        // change. The reset before the next test closes the gateway again.
        menu = openMenu(home);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.payment_gateway_layout).getVisibility());
        assertEquals("Pay by card or net banking.", text(menu, R.id.tvPaymentGatewayMsg));
        menu.findViewById(R.id.payment_gateway_layout).performClick();
        AddMoneyPG pg = (AddMoneyPG) TestSupport.followStarted(menu);
        TestSupport.runLooper(1000);
        // The gateway's least amount is ₹ 100, shown before anything is entered.
        assertEquals("Minimum amount is ₹ 100", text(pg, R.id.text1));

        // Below the minimum: refused on the screen, no order is made.
        EditText amount = pg.findViewById(R.id.txtUPIAmount);
        amount.setText("50");
        pg.findViewById(R.id.btnPayAmount).performClick();
        TestSupport.runLooper(1000);
        assertEquals("Minimum amount is ₹ 100", amount.getError().toString());
        // The amount check happens on the screen, and no payment order is asked for.
        assertFalse(asked(server, ApiEndpoints.CREATE_PAYMENT_ORDER));

        // The checkout answers unpaid: the failure shows and nothing is credited.
        amount.setText("500");
        pg.findViewById(R.id.btnPayAmount).performClick();
        TestSupport.runLooper(2000);
        // Nothing was set with answerNextPaymentPaid, so this checkout answers cancelled.
        assertEquals("Error: Payment cancelled", ShadowToast.getTextOfLatestToast());
        assertFalse(pg.isFinishing());
        assertFalse(asked(server, ApiEndpoints.ADD_MONEY_PG));
        assertEquals("5000.00", server.account(MOBILE).getString("wallet_balance"));
        // The order is made before the checkout and stays "created" when the checkout is not paid.
        assertEquals("created", server.state().getJSONArray("payment_orders").getJSONObject(0).getString("status"));

        // Paid this time: the app reports the payment, the server credits the wallet and records it.
        Checkout.answerNextPaymentPaid("pay_Nq4TestPaid01", "9f2c4e7d1b");
        pg.findViewById(R.id.btnPayAmount).performClick();
        TestSupport.runLooper(2000);
        assertEquals(string(R.string.amount_added_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(pg.isFinishing());
        // 5000.00 + 500.00 = 5500.00.
        assertEquals("5500.00", server.account(MOBILE).getString("wallet_balance"));
        JSONObject order = server.state().getJSONArray("payment_orders").getJSONObject(1);
        assertEquals("paid pay_Nq4TestPaid01 500.00", order.getString("status") + " " + order.getString("gateway_payment_id") + " " + order.getString("amount"));
        JSONObject credit = last(server.state().getJSONArray("ledger"));
        // The ledger's last entry is this credit. The type is checked as the server stores it.
        assertEquals("500.00 5500.00 24", credit.getString("credit_amount") + " " + credit.getString("wallet_balance") + " " + credit.getString("transaction_type"));

        // Back on home, the wallet shows the new balance.
        screen.pause().resume();
        TestSupport.runLooper(1500);
        assertEquals("5500.00", text(home, R.id.tvWalletBalance));
    }

    /** The UPI apps the server lists; none is installed here, so a tap opens the app's store page instead. */
    @Test
    public void upiAppNotInstalledOpensItsStorePage() {
        ActivityController<HomeActivity> home = signIn(MOBILE, PASSWORD, PIN);
        AddMoneyMenu menu = openMenu(home.get());
        menu.findViewById(R.id.upi_apps_layout).performClick();
        SelectUPIApp select = (SelectUPIApp) TestSupport.followStarted(menu);
        TestSupport.runLooper(1000);
        assertTrue(asked(server, ApiEndpoints.UPI_APPS));
        ListView apps = select.findViewById(R.id.lvUPIApps);
        assertEquals("[PhonePe, Google Pay]", rows(apps, R.id.tvAppName));

        // The first row is the first app the server lists. Nothing is installed, so the tap leads
        // to the store.
        apps.getAdapter().getView(0, null, apps).performClick();
        Intent store = shadowOf(select).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.phonepe.app", store.getDataString());
    }

    /** The UPI app picked pays with the server's remark; its answer of success with the reference is recorded, credited, and the status shows. */
    @Test
    public void addMoneyByUpiAppIsRecordedAndCredited() throws JSONException {
        ActivityController<HomeActivity> home = signIn(MOBILE, PASSWORD, PIN);
        // Installed before the menu opens, so the same first row now leads to the pay screen.
        installUpiApp("com.phonepe.app");
        AddMoneyMenu menu = openMenu(home.get());
        menu.findViewById(R.id.upi_apps_layout).performClick();
        SelectUPIApp select = (SelectUPIApp) TestSupport.followStarted(menu);
        TestSupport.runLooper(1000);
        ListView apps = select.findViewById(R.id.lvUPIApps);
        apps.getAdapter().getView(0, null, apps).performClick();
        AddMoney add = (AddMoney) TestSupport.followStarted(select);
        TestSupport.runLooper(1000);
        assertEquals("PhonePe", text(add, R.id.tvAppName));

        Intent pay = payInUpiApp(add, "500");
        assertEquals("com.phonepe.app", pay.getPackage());
        // The typed "500" goes out with two decimals, "500.00".
        assertEquals("patilrecharge@ybl 500.00", pay.getData().getQueryParameter("pa") + " " + pay.getData().getQueryParameter("am"));
        String remark = pay.getData().getQueryParameter("tn");
        // The remark must reach the server as it appeared in the link; the fund request below is
        // checked against it.
        assertTrue(remark, remark.startsWith("RT1001."));

        // PhonePe answers as UPI apps do: the payment went through, with its reference.
        answer(add, "txnId=PPX0042&responseCode=00&Status=SUCCESS&txnRef=" + pay.getData().getQueryParameter("tr") + "&ApprovalRefNo=434512345678");
        assertEquals(string(R.string.money_added_to_wallet_successfully), text(ShadowDialog.getLatestDialog(), R.id.tvMessage));
        // 5000.00 + 500.00 = 5500.00.
        assertEquals("5500.00", server.account(MOBILE).getString("wallet_balance"));
        JSONObject request = last(server.state().getJSONArray("fund_requests"));
        // payment_mode and status are checked as the server stores them: status is "1" here and
        // "3" for the failed payment in the next test.
        assertEquals("434512345678 500.00 8 1 " + remark, request.getString("utr_number") + " " + request.getString("amount") + " "
                + request.getString("payment_mode") + " " + request.getString("status") + " " + request.getString("remark"));
    }

    /** By the menu's plain UPI option: the payee found, an amount below the least refused, a failed payment recorded and nothing credited. */
    @Test
    public void plainUpiPaymentThatFailsCreditsNothing() throws JSONException {
        ActivityController<HomeActivity> home = signIn(MOBILE, PASSWORD, PIN);
        installUpiApp("com.google.android.apps.nbu.paisa.user");
        AddMoneyMenu menu = openMenu(home.get());
        menu.findViewById(R.id.upi_layout).performClick();
        AddMoney add = (AddMoney) TestSupport.followStarted(menu);
        TestSupport.runLooper(1000);
        type(add, R.id.txtUPIAmount, "50");
        add.findViewById(R.id.btnPayAmount).performClick();
        // The looper does not run before this check, so the least amount is checked on the tap
        // itself. The message is inst_1 filled in with the least amount, 100.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.inst_1, "100"), ((EditText) add.findViewById(R.id.txtUPIAmount)).getError().toString());

        Intent pay = payInUpiApp(add, "300");
        // The plain UPI option pays a different payee than the UPI app route.
        assertEquals("patilrecharge@sbi", pay.getData().getQueryParameter("pa"));
        answer(add, "txnId=GPX77&responseCode=U30&Status=FAILURE&txnRef=" + pay.getData().getQueryParameter("tr") + "&ApprovalRefNo=434500000001");
        assertEquals(string(R.string.txn_failed), text(ShadowDialog.getLatestDialog(), R.id.tvMessage));
        // A failed payment leaves the balance at 5000.00, yet a fund request is still recorded.
        assertEquals("5000.00", server.account(MOBILE).getString("wallet_balance"));
        assertEquals("3", last(server.state().getJSONArray("fund_requests")).getString("status"));
    }

    /** The wallet summary lists the recorded credit, the recharge's debit and its cashback, narrows by date and opens an entry. */
    @Test
    public void walletSummaryListsCreditsAndDebits() throws JSONException {
        ActivityController<HomeActivity> home = signIn(MOBILE, PASSWORD, PIN);
        recharge("9822012345", "199", PIN);
        // 199 debited, then its commission (2.5%) credited as a cashback.
        assertEquals("4805.98", server.account(MOBILE).getString("wallet_balance"));

        // Place 1 of the reports grid is the wallet summary; place 0 is the recharge history and
        // place 7 the transaction report.
        WalletSummary summary = (WalletSummary) openReport(home.get(), 1);
        assertTrue(text(summary, R.id.tvWalletBalance).contains("4805.98"));
        ListView list = summary.findViewById(R.id.lvWalletSummary);
        // Rows are newest first. Each balance is the one after that entry: 5000.00 after the fund
        // request, 4801.00 after the debit, and 4805.98 after the cashback.
        assertEquals("[+ ₹ 4.98, - ₹ 199.00, + ₹ 5000.00]", rows(list, R.id.tvAmount));
        assertEquals("[₹ 4805.98, ₹ 4801.00, ₹ 5000.00]", rows(list, R.id.tvBalance));
        assertEquals("[" + string(R.string.cashback) + ", " + string(R.string.recharge) + ", " + string(R.string.fund_request) + "]", rows(list, R.id.tvTransactionType));

        // The recharge's entry in detail.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Activity details = TestSupport.followStarted(summary);
        assertTrue(details instanceof WalletSummaryDetails);
        // "Dr" marks a debit.
        assertEquals("₹ 199.00 Dr", text(details, R.id.tvAmount));
        assertEquals("Recharge of 9822012345", text(details, R.id.tvNarration));
        assertEquals(string(R.string.recharge), text(details, R.id.tvTransactionID));
        assertEquals("9822012345", text(details, R.id.tvRechargeNumber));

        // Narrowed to the day of the fund request.
        pickDate(summary, R.id.txtFromDate, 2026, 11, 1);
        pickDate(summary, R.id.txtToDate, 2026, 11, 1);
        assertEquals("01/12/2026", text(summary, R.id.txtFromDate));
        summary.findViewById(R.id.btnSearch).performClick();
        TestSupport.runLooper(1000);
        // The field shows day/month/year, while the request sends year-month-day. The search is
        // the last request made.
        assertEquals("2026-12-01", last(server.requests()).fields.getString("from_date"));
        assertEquals("[+ ₹ 5000.00]", rows(list, R.id.tvAmount));
    }

    /** The recharge history lists the recorded recharge, searches by number, its detail shares, calls support and repeats it; the transaction report lists it. */
    @Test
    public void transactionHistoryListsRecharges() throws JSONException {
        ActivityController<HomeActivity> home = signIn(MOBILE, PASSWORD, PIN);
        recharge("9822012345", "199", PIN);

        TransactionHistory history = (TransactionHistory) openReport(home.get(), 0);
        ListView list = history.findViewById(R.id.lvTransactionList);
        assertEquals("[9822012345]", rows(list, R.id.tvNumber));
        assertEquals("[Jio]", rows(list, R.id.tvOperator));
        // The history shows the amount without decimals, "199", unlike the wallet summary's
        // "199.00".
        assertEquals("[" + string(R.string.rupee) + " 199]", rows(list, R.id.tvAmount));
        assertEquals("[" + string(R.string.success) + "]", rows(list, R.id.tvStatus));

        // A number with no recharge finds nothing; the recharged number finds it again.
        type(history, R.id.txtNumber, "9876501234");
        history.findViewById(R.id.btnSearch).performClick();
        TestSupport.runLooper(1000);
        // Counted through the adapter, not the child views, so rows out of sight would count too.
        assertEquals(0, list.getAdapter().getCount());
        type(history, R.id.txtNumber, "9822012345");
        history.findViewById(R.id.btnSearch).performClick();
        TestSupport.runLooper(1000);
        assertEquals(1, list.getAdapter().getCount());

        list.getAdapter().getView(0, null, list).performClick();
        Activity details = TestSupport.followStarted(history);
        assertTrue(details instanceof TransactionHistoryDetails);
        assertEquals("9822012345", text(details, R.id.tvNumber));
        assertEquals("Jio", text(details, R.id.tvOperator));
        assertEquals(string(R.string.success), text(details, R.id.tvStatus));
        String recorded = last(server.state().getJSONArray("transactions")).getString("recharge_id");
        // The id shown is the one the server recorded for the last transaction.
        assertEquals("Tx. ID " + recorded, text(details, R.id.tvTransactionID));

        details.findViewById(R.id.share_layout).performClick();
        Intent share = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the share intent, whose text is the shared message.
        String shared = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("Number: 9822012345") && shared.contains("Tx. ID.: " + recorded));

        // Call support: seen and tapped, with the call permission given, it dials the first support number.
        assertTrue(details.findViewById(R.id.support_call_layout).isShown() && details.findViewById(R.id.support_call_layout).getHeight() > 0);
        // The permission is given before the tap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        details.findViewById(R.id.support_call_layout).performClick();
        TestSupport.runLooper(1000);
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:+919876500001", call.getAction() + " " + call.getDataString());

        details.findViewById(R.id.btnRetry).performClick();
        Intent repeat = shadowOf(details).getNextStartedActivity();
        assertEquals(MobileActivity.class.getName(), repeat.getComponent().getClassName());
        // The retry carries the number, amount and operator into a new recharge screen.
        assertEquals("9822012345 199 2", repeat.getStringExtra("Number") + " " + repeat.getStringExtra("Amount") + " " + repeat.getStringExtra("OperatorID"));

        // The transaction report opens on today: the recharge's wallet entry and its commission's cashback, not the earlier fund request.
        TransactionReport report = (TransactionReport) openReport(home.get(), 7);
        ListView entries = report.findViewById(R.id.lvReport);
        assertEquals("[9822012345]", rows(entries, R.id.tvNumber));
        assertEquals("[" + string(R.string.cashback) + ", Jio]", rows(entries, R.id.tvOperator));
        // The cashback row comes first with 4.98, then the recharge with 199.
        assertEquals("[4.98, 199]", rows(entries, R.id.tvRechargeAmount));
        assertEquals("[4805.98, 4805.98]", rows(entries, R.id.tvClosingBalance));
    }

    /** This phone has the UPI app installed; Android's chooser offers it for a upi://pay link. */
    private static void installUpiApp(String packageName) {
        // Registers the package so that it counts as installed.
        PackageManager manager = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        shadowOf(manager).installPackage(app);
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "com.android.internal.app.ChooserActivity";
        // Makes a chooser intent resolve to the system chooser, so an activity is found to take
        // it.
        shadowOf(manager).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
    }

    /** Types the amount and pays: the remark is asked for and the upi://pay link goes to the chooser; answers the link. */
    private static Intent payInUpiApp(AddMoney add, String amount) {
        type(add, R.id.txtUPIAmount, amount);
        add.findViewById(R.id.btnPayAmount).performClick();
        TestSupport.runLooper(1000);
        // peek leaves the started-for-result record on the list for answer() to take.
        Intent chooser = shadowOf(add).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Hands the UPI app's answer back to the screen, as Android returns it from the chooser. */
    private static void answer(AddMoney add, String response) {
        // Takes the record peeked in payInUpiApp, so each payment is answered once.
        ShadowActivity.IntentForResult chooser = shadowOf(add).getNextStartedActivityForResult();
        // The answer comes as RESULT_OK with the query string in the "response" extra. Success or
        // failure is carried in the string itself.
        shadowOf(add).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("response", response));
        TestSupport.runLooper(1000);
    }

    /** Taps home's add-money tile and opens the menu, as far as the server has said what is open. */
    private static AddMoneyMenu openMenu(HomeActivity home) {
        home.findViewById(R.id.add_money_layout).performClick();
        AddMoneyMenu menu = (AddMoneyMenu) TestSupport.followStarted(home);
        TestSupport.runLooper(1000);
        return menu;
    }
}
