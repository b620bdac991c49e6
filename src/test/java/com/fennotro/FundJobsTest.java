/*
 * Tests the wallet's fund-request screens under Robolectric against the test AppServer: a form
 * that sends a bank deposit's proof, the payment-history report and the deposit history. Tests
 * reach each screen by tapping from home and following the activities started. They give the
 * looper time for the server's answers, then check views, toasts and the server's recorded
 * fund_requests. The server's state already holds one approved request, so tests that send another
 * expect two, with the new one listed above the old. openFundRequest, fill and openReport hold the
 * shared navigation and form filling.
 */
package com.fennotro;

import static com.fennotro.TestSupport.text;
import static com.fennotro.TestSupport.string;
import static com.fennotro.TestSupport.asked;
import static com.fennotro.TestSupport.choose;
import static com.fennotro.TestSupport.last;
import static com.fennotro.TestSupport.signIn;
import static com.fennotro.TestSupport.openTab;
import static com.fennotro.TestSupport.rows;
import static com.fennotro.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.fennotro.patil_recharge.R;
import com.fennotro.reports.FundRequestDetails;
import com.fennotro.reports.FundRequestSummary;
import com.fennotro.wallet.AddMoneyMenu;
import com.fennotro.wallet.DepositHistory;
import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.SelectUPIApp;
import com.fennotro.wallet.money_transfer.MoneyTransferAEPS;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.common.ApiEndpoints;
import app.common.ApiUrls;
import server.AppServer;

/** Fund requests: asking the admin for funds with a bank deposit's proof, the payment history and the deposit history of the requests. */
@RunWith(RobolectricTestRunner.class)
public class FundJobsTest {
    /**
     * One retailer's sign-in details; server.account(MOBILE) reads and changes this retailer's
     * account on the server.
     */
    private static final String MOBILE = "9876543210", PASSWORD = "Retail@2024", PIN = "4826";

    private AppServer server;

    /**
     * Runs before each test, so each test works on the server this helper returns.
     */
    @Before
    public void startServer() {
        server = TestSupport.startServerWithoutFingerprint();
    }

    /**
     * The form lists the retailer's banks and the company's accounts and the minimum; an amount
     * below it is refused on the screen; a NEFT deposit is sent and recorded as pending; the same UTR
     * again is refused by the server.
     */
    @Test
    public void fundRequestIsRecordedAsPending() throws JSONException {
        HomeActivity home = signIn(MOBILE, PASSWORD, PIN).get();
        FundRequest form = openFundRequest(home);
        // The form shows the minimum of 100 as helper text and the retailer's own bank as the
        // first source. The company side has two accounts, and index 1 is the one used below.
        assertEquals("Minimum amount is ₹ 100", ((TextInputLayout) form.findViewById(R.id.ipAmount)).getHelperText().toString());
        assertEquals("Bank of Maharashtra - 60123456789", form.fromBankInput.getAdapter().getItem(0).toString());
        assertEquals(2, form.toBankInput.getAdapter().getCount());
        assertEquals("Axis Bank - Patil Recharge Services - 918020012345678", form.toBankInput.getAdapter().getItem(1).toString());

        // An amount of 50 is below the minimum of 100.
        fill(form, 1, "NEFT", "AXISN26348123456", "50", "Deposit at Karad branch");
        form.findViewById(R.id.btnSendRequest).performClick();
        TestSupport.runLooper(1000);
        // The refusal is shown on the amount field. asked(...) being false shows that FUND_REQUEST
        // never reached the server.
        assertEquals("Minimum amount is ₹ 100", ((EditText) form.findViewById(R.id.txtAmount)).getError().toString());
        assertFalse(asked(server, ApiUrls.FUND_REQUEST));

        // Only the amount is retyped; the banks, date, mode, UTR and remark stay as fill set them.
        type(form, R.id.txtAmount, "2500");
        form.findViewById(R.id.btnSendRequest).performClick();
        TestSupport.runLooper(1000);
        assertEquals(string(R.string.fund_request_sent_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        JSONArray recorded = server.state().getJSONArray("fund_requests");
        // Two entries: the one already held plus this one, appended at index 1.
        assertEquals(2, recorded.length());
        JSONObject request = recorded.getJSONObject(1);
        // Pending: DepositStatus.PROCESSING.
        assertEquals("1001 2500.00 3 AXISN26348123456 0", request.getString("customer_id") + " " + request.getString("amount") + " "
                + request.getString("payment_mode") + " " + request.getString("utr_number") + " " + request.getString("status"));
        assertEquals("Bank of Maharashtra - 60123456789", request.getString("from_bank"));
        assertEquals("Axis Bank - Patil Recharge Services - 918020012345678", request.getString("to_bank"));
        // fill confirms the picker without moving its date, so the expected payment date is
        // today's, in the yyyy-MM-dd form the server stores.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), request.getString("payment_date"));
        // The balance still reads 5000.00, so sending a pending request of 2500 does not credit
        // the wallet.
        assertEquals("5000.00", server.account(MOBILE).getString("wallet_balance"));

        // The same UTR a second time: the server refuses it and the form stays open.
        form = openFundRequest(home);
        // This time the other company account (index 0) is chosen, but the UTR is the same one.
        // The server refuses it and the count stays at 2.
        fill(form, 0, "NEFT", "AXISN26348123456", "2500", "Deposit at Karad branch");
        form.findViewById(R.id.btnSendRequest).performClick();
        TestSupport.runLooper(1000);
        assertEquals("A fund request with this " + string(R.string.bank_utr_number) + " already exists", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(2, server.state().getJSONArray("fund_requests").length());
    }

    /**
     * The payment history lists the new pending request above the approved one, finds one by
     * its transaction number, and opens a request's details.
     */
    @Test
    public void paymentHistoryListsRequestsWithStatus() throws JSONException {
        HomeActivity home = signIn(MOBILE, PASSWORD, PIN).get();
        FundRequest form = openFundRequest(home);
        fill(form, 1, "NEFT", "AXISN26348123456", "2500", "Deposit at Karad branch");
        form.findViewById(R.id.btnSendRequest).performClick();
        TestSupport.runLooper(1000);
        assertTrue(form.isFinishing());

        // The report is found on the reports tab by its label.
        FundRequestSummary summary = (FundRequestSummary) openReport(home, string(R.string.payment_history));
        ListView list = summary.findViewById(R.id.lvFundRequest);
        // The new pending 2500 request is listed above the approved 5000 one.
        assertEquals("[₹ 2500, ₹ 5000]", rows(list, R.id.tvAmount));
        assertEquals("[Tx. No. AXISN26348123456, Tx. No. 412345678901]", rows(list, R.id.tvTransactionNumber));
        assertEquals("[" + string(R.string.processing) + ", " + string(R.string.approved) + "]", rows(list, R.id.tvStatus));
        assertEquals("[Bank of Maharashtra - 60123456789, Bank of Maharashtra - 60123456789]", rows(list, R.id.tvFromBank));

        // By transaction number: only the approved one.
        type(summary, R.id.txtTransactionNumber, "412345678901");
        summary.findViewById(R.id.btnSearch).performClick();
        TestSupport.runLooper(1000);
        // The search sends the typed number as txn_id, and the list narrows to the single match.
        assertEquals("412345678901", last(server.requests()).fields.getString("txn_id"));
        assertEquals("[₹ 5000]", rows(list, R.id.tvAmount));

        // After the search, position 0 is the approved request, so its details are the ones
        // opened.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity details = TestSupport.followStarted(summary);
        assertTrue(details instanceof FundRequestDetails);
        assertEquals("₹ 5000", text(details, R.id.tvAmount));
        assertEquals("Tx. No. 412345678901", text(details, R.id.tvTransactionNumber));
        assertEquals(string(R.string.neft), text(details, R.id.tvPaymentMode));
        assertEquals(string(R.string.approved), text(details, R.id.tvStatus));
        assertEquals("01/12/2026", text(details, R.id.tvPaymentDate));
        assertEquals("01/12/2026 10:15:00 AM", text(details, R.id.tvApprovedDate));
        assertEquals("Opening deposit", text(details, R.id.tvRemark));
    }

    /**
     * The DMT wallet's add-money tile opens the sheet of the ways the server has open, each
     * option in DMT mode; the deposit history (opened as its screen is, with no extras: the sheet
     * keeps its option hidden) counts and lists the retailer's fund requests, newest first.
     */
    @Test
    public void depositHistoryListsFundRequests() throws JSONException {
        // Set on the account before sign-in, so that home's banking button opens the
        // money-transfer hub checked below.
        server.account(MOBILE).put("money_transfer_status", "1");
        ActivityController<HomeActivity> home = signIn(MOBILE, PASSWORD, PIN);
        home.get().findViewById(R.id.fabBanking).performClick();
        Activity hub = TestSupport.followStarted(home.get());
        assertTrue(hub instanceof MoneyTransferAEPS);
        hub.findViewById(R.id.add_money_layout).performClick();
        TestSupport.runLooper(1000);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        assertEquals("Pay with any UPI app on this phone.", text(sheet, R.id.tvUPIAppMsg));
        // The sheet keeps its deposit-history option hidden, so the history screen is opened
        // directly further down.
        assertEquals(View.GONE, sheet.findViewById(R.id.deposit_history_layout).getVisibility());
        sheet.findViewById(R.id.upi_apps_layout).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(SelectUPIApp.class.getName(), next.getComponent().getClassName());
        // The UPI option starts SelectUPIApp in DMT mode through the isDMT extra.
        assertTrue(next.getBooleanExtra("isDMT", false));

        // Copies the first request through a JSON string, so the copy is a separate object. It
        // then gets a new UTR, amount 1500, mode 5, pending status and a later request date, so
        // the history is expected to list it first.
        server.state().getJSONArray("fund_requests").put(new JSONObject(server.state().getJSONArray("fund_requests").getJSONObject(0).toString())
                .put("utr_number", "412345600002").put("amount", "1500.00").put("payment_mode", "5").put("status", "0").put("request_date", "2026-12-05 11:20:00"));
        // Built with a plain intent and no extras, as the screen would be started.
        DepositHistory history = Robolectric.buildActivity(DepositHistory.class, new Intent(hub, DepositHistory.class)).setup().get();
        TestSupport.runLooper(1500);
        // The history asks for the count as well as the list.
        assertTrue(asked(server, ApiEndpoints.DEPOSIT_COUNT) && asked(server, ApiEndpoints.DEPOSIT_LIST));
        ViewGroup list = history.findViewById(R.id.rvReport);
        assertEquals("[Tx. No. 412345600002, Tx. No. 412345678901]", TestSupport.rows(list, R.id.tvTransactionNumber));
        // Amounts here carry no rupee sign, unlike the payment history.
        assertEquals("[1500, 5000]", TestSupport.rows(list, R.id.tvAmount));
        // Payment mode 5 is shown as IMPS and mode 3 as NEFT.
        assertEquals("[" + string(R.string.imps) + ", " + string(R.string.neft) + "]", TestSupport.rows(list, R.id.tvPaymentMode));
    }

    /** From home's add-money tile, the menu's bank deposit entry, as far as the form's lists have loaded. */
    private static FundRequest openFundRequest(HomeActivity home) {
        home.findViewById(R.id.add_money_layout).performClick();
        AddMoneyMenu menu = (AddMoneyMenu) TestSupport.followStarted(home);
        TestSupport.runLooper(1000);
        menu.findViewById(R.id.bank_layout).performClick();
        FundRequest form = (FundRequest) TestSupport.followStarted(menu);
        TestSupport.runLooper(2000);
        return form;
    }

    /** Fills the form: the first own bank, the company account at toBank, today's date from the picker, the mode and the rest. */
    private static void fill(FundRequest form, int toBank, String mode, String utr, String amount, String remark) {
        choose(form.fromBankInput, 0);
        choose(form.toBankInput, toBank);
        form.findViewById(R.id.txtPaymentDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.runLooper(100);
        for (int i = 0; i < form.paymentModeInput.getAdapter().getCount(); i++) {
            if (form.paymentModeInput.getAdapter().getItem(i).toString().equals(mode)) choose(form.paymentModeInput, i);
        }
        type(form, R.id.txtTransactionNumber, utr);
        type(form, R.id.txtAmount, amount);
        type(form, R.id.txtRemark, remark);
    }

    /** Opens a report from the reports tab of home by its label. */
    private static Activity openReport(HomeActivity home, String label) {
        openTab(home, R.id.navigation_reports);
        GridView grid = home.findViewById(R.id.gvMenu);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            ArrayList<View> found = new ArrayList<>();
            tile.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) grid.performItemClick(tile, i, i);
        }
        Activity report = TestSupport.followStarted(home);
        TestSupport.runLooper(1500);
        return report;
    }
}
