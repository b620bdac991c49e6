/*
 * Robolectric tests of the reports tab, each signed in as the seeded distributor on a server
 * started by startServerWithoutFingerprint. openReport finds a tile in the reports grid by its
 * label, clicks it and returns the report activity that was started. Most tests first make a
 * recharge with the PIN so that today's view has an entry. They then move the from-date back to
 * the first of the month and search again, which brings in the seeded transfers, top-up and member
 * recharges. last() returns the newest request the server recorded, so a test can check the
 * parameters a search sent. Shown values are read from rows through TestSupport's rows and text
 * helpers.
 */
package com.fennotro;

import static com.fennotro.TestSupport.back;
import static com.fennotro.TestSupport.rows;
import static com.fennotro.TestSupport.text;
import static com.fennotro.TestSupport.string;
import static com.fennotro.TestSupport.pickDate;
import static com.fennotro.TestSupport.recharge;
import static com.fennotro.TestSupport.openTab;
import static com.fennotro.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.patil_recharge.R;
import com.fennotro.reports.CommissionReport;
import com.fennotro.reports.MemberCreditDebit;
import com.fennotro.reports.MemberCreditDebitDetails;
import com.fennotro.reports.MemberProfitReport;
import com.fennotro.reports.MemberReport;
import com.fennotro.reports.MemberTransactionHistory;
import com.fennotro.reports.MemberTransactionHistoryDetails;
import com.fennotro.reports.MyEarning;
import com.fennotro.reports.MyEarningDetails;
import com.fennotro.reports.QRCollectionReport;
import com.fennotro.reports.QRCollectionReportDetails;
import com.fennotro.reports.RechargeReport;
import com.fennotro.reports.TodaysSalesReport;
import com.fennotro.reports.TransactionReport;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/**
 * Reports of the reports tab, signed in as the seeded distributor (DT2001, members RT2002 and RT2003):
 * the transaction report, the recharge report, today's sales, my earning, the
 * commission report, the QR collections and the member reports.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {
    /**
     * The distributor's credentials; the PIN is also the one the distributor's recharges are
     * confirmed with.
     */
    private static final String MOBILE = "9890011223", PASSWORD = "Dist@2024", PIN = "2468";

    private AppServer server;
    private HomeActivity home;

    @Before
    public void signIn() {
        server = TestSupport.startServerWithoutFingerprint();
        // home is the activity openReport works from; one test replaces it by signing in as a
        // member.
        home = TestSupport.signIn(MOBILE, PASSWORD, PIN).get();
    }

    /** The report opens on today's recharge; from the 1st it lists the transfers to members and the gateway top-up too; a number finds its entry. */
    @Test
    public void transactionReportListsEachKind() throws JSONException {
        recharge("9822012345", "199", PIN);
        TransactionReport report = (TransactionReport) openReport(R.string.transaction_report);
        ListView list = report.findViewById(R.id.lvReport);
        String cashback = string(R.string.cashback);
        // The list is newest first, so the commission credit sits above the recharge it was paid
        // on.
        assertEquals("[" + cashback + ", Jio]", rows(list, R.id.tvOperator));
        assertEquals("[9822012345]", rows(list, R.id.tvNumber));
        // The recharge's commission, credited as the cashback above it.
        assertEquals("[5.97, 199]", rows(list, R.id.tvRechargeAmount));
        // Row 1 is the recharge; its cashback column repeats the commission, 3% of 199 = 5.97.
        assertEquals("5.97", text(list.getAdapter().getView(1, null, list), R.id.tvCashback));

        // pickDate's month is zero-based: 11 is sent as month 12, as the from_date check below
        // shows.
        pickDate(report, R.id.txtFromDate, 2026, 11, 1);
        report.findViewById(R.id.btnSearch).performClick();
        TestSupport.runLooper(1000);
        assertEquals("2026-12-01", last().fields.getString("from_date"));
        String transfer = string(R.string.fund_transfer);
        assertEquals("[" + cashback + ", Jio, " + transfer + ", " + transfer + ", " + transfer + ", " + string(R.string.online_payment) + "]", rows(list, R.id.tvOperator));
        assertEquals("[9822012345, Meena Kulkarni, Meena Kulkarni, Kiran Pawar, ]", rows(list, R.id.tvNumber));
        assertEquals("[" + string(R.string.credit) + ", " + string(R.string.success) + ", " + string(R.string.debit) + ", " + string(R.string.credit) + ", " + string(R.string.credit) + ", " + string(R.string.credit) + "]",
                rows(list, R.id.tvStatus));
        // Balances after each entry, newest first. Oldest first: the 20000.00 top-up, then 1500.00
        // and 800.00 out to members (18500.00, 17700.00), then 200.00 back (17900.00). The
        // recharge then gives 17900.00 - 199 + 5.97 = 17706.97.
        assertEquals("[17706.97, 17706.97, 17900.00, 17700.00, 18500.00, 20000.00]", rows(list, R.id.tvClosingBalance));

        // The number filter is applied on top of the widened dates and narrows the list to the one
        // recharge.
        type(report, R.id.txtNumber, "9822012345");
        report.findViewById(R.id.btnSearch).performClick();
        TestSupport.runLooper(1000);
        assertEquals("[9822012345]", rows(list, R.id.tvNumber));
    }

    /** Today's and this month's recharges are the one just made; the commission is the distributor's 3% of it. */
    @Test
    public void rechargeReportSumsTheRecharges() {
        recharge("9822012345", "199", PIN);
        RechargeReport report = (RechargeReport) openReport(R.string.recharge_report);
        // Amount and count are joined into one string so a single assert checks both.
        assertEquals("199.00 1", text(report, R.id.tvTodaysRechargeAmount) + " " + text(report, R.id.tvTodaysTotalRecharge));
        assertEquals("0.00 0", text(report, R.id.tvYesterdaysRechargeAmount) + " " + text(report, R.id.tvYesterdaysTotalRecharge));
        assertEquals("199.00 1", text(report, R.id.tvThisMonthRechargeAmount) + " " + text(report, R.id.tvThisMonthTotalRecharge));
        assertEquals("0.00 0", text(report, R.id.tvLastMonthRechargeAmount) + " " + text(report, R.id.tvLastMonthTotalRecharge));
        // The distributor's 3% of the 199 recharge.
        assertEquals("5.97", text(report, R.id.tvCommissionEarned));
    }

    /** Today's balances and recharge; from the 1st, the gateway top-up and the transfers to members. */
    @Test
    public void todaysSalesReportShowsTheDaysTotals() {
        recharge("9822012345", "199", PIN);
        TodaysSalesReport report = (TodaysSalesReport) openReport(R.string.todays_sales_report);
        assertEquals("DT2001", text(report, R.id.tvUserID));
        ViewGroup grid = report.findViewById(R.id.grid_layout);
        // The tile titles in their fixed order; the amounts below are matched to them position by
        // position.
        assertEquals("[" + string(R.string.opening_balance) + ", " + string(R.string.closing_balance) + ", " + string(R.string.add_balance) + ", "
                + string(R.string.balance_transfer) + ", " + string(R.string.total_recharge) + ", " + string(R.string.add_old_refund) + ", "
                + string(R.string.commission) + ", " + string(R.string.surcharge) + "]", rows(grid, R.id.tvTitle));
        // The opening balance is the balance before today's recharge; closing = 17900.00 - 199.00
        // + 5.97 = 17706.97.
        assertEquals("[17900.00, 17706.97, 0.00, 0.00, 199.00, 0.00, 5.97, 0.00]", rows(grid, R.id.tvAmount));

        pickDate(report, R.id.txtFromDate, 2026, 11, 1);
        report.findViewById(R.id.btnSearch).performClick();
        TestSupport.runLooper(1000);
        // From the first of the month the opening balance is 0.00 and add balance is the 20000.00
        // top-up. Balance transfer is 1500.00 + 800.00 = 2300.00 sent to the two members.
        assertEquals("[0.00, 17706.97, 20000.00, 2300.00, 199.00, 0.00, 5.97, 0.00]", rows(grid, R.id.tvAmount));
    }

    /** The commission of the recharge, its detail, and the totals. */
    @Test
    public void myEarningListsTheCommissionOfEachRecharge() {
        recharge("9822012345", "199", PIN);
        MyEarning earning = (MyEarning) openReport(R.string.my_earning);
        ListView list = earning.findViewById(R.id.lvEarning);
        assertEquals("[9822012345]", rows(list, R.id.tvNumber));
        // Each row's commission carries the rupee sign; the totals below are checked only by their
        // endings.
        assertEquals("[₹ 5.97]", rows(list, R.id.tvCommission));
        assertTrue(text(earning, R.id.tvTotalCommission).endsWith("5.97"));
        assertTrue(text(earning, R.id.tvTotalAmount).endsWith("199"));

        // The click is made on a freshly built row view with its position, so it reaches the
        // list's item click listener.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        MyEarningDetails details = (MyEarningDetails) TestSupport.followStarted(earning);
        assertEquals("9822012345", text(details, R.id.tvNumber));
        assertEquals("Vijay Shinde", text(details, R.id.tvCustomerName));
        assertTrue(text(details, R.id.tvCommission).contains("5.97"));
    }

    /**
     * After a package change: a member's recharge report, today's sales and earnings keep the
     * commission credited on its recharge when the distributor later raises its package's rate.
     */
    @Test
    public void earningsKeepTheCreditedCommissionAfterAPackageChange() throws JSONException {
        // Signs in as member RT2003, whose number matches the call intent checked in
        // memberReportsShowTheDownline; openReport then works from this member's home.
        home = TestSupport.signIn("9890033445", "Meena@2024", "3344").get();
        // At the member's 2% rate this recharge earns 149 × 0.02 = 2.98.
        recharge("9822012345", "149", "3344");
        // Jio in the member's package (Retailer Basic) from 2% to 2.75%, as the distributor's package screens change it (MemberJobsTest).
        server.state().getJSONArray("packages").getJSONObject(1).getJSONArray("details").getJSONObject(1).put("commission_surcharge", "2.75");

        // 5.96 is two commissions of 2.98: a seeded recharge and today's. At the raised 2.75% each
        // would be about 4.10, so the figure shows the credited amounts are kept.
        assertEquals("5.96", text(openReport(R.string.recharge_report), R.id.tvCommissionEarned));
        ViewGroup grid = openReport(R.string.todays_sales_report).findViewById(R.id.grid_layout);
        // Opening 451.00 is the member's balance shown in the member report; closing = 451.00 -
        // 149.00 + 2.98 = 304.98.
        assertEquals("[451.00, 304.98, 0.00, 0.00, 149.00, 0.00, 2.98, 0.00]", rows(grid, R.id.tvAmount));
        MyEarning earning = (MyEarning) openReport(R.string.my_earning);
        assertEquals("[₹ 2.98, ₹ 2.98]", rows(earning.findViewById(R.id.lvEarning), R.id.tvCommission));
    }

    /** Today only the distributor's recharge; from the 1st, each member's recharges, commission and wallet credits and debits. */
    @Test
    public void commissionReportShowsEachMember() {
        // Without a date search only today's data shows, so the one row is the distributor's own
        // recharge.
        recharge("9822012345", "199", PIN);
        CommissionReport report = (CommissionReport) openReport(R.string.commission_report);
        ViewGroup rows = report.findViewById(R.id.linear);
        assertEquals("[Vijay Shinde (DT2001)]", rows(rows, R.id.tvUserID));

        pickDate(report, R.id.txtFromDate, 2026, 11, 1);
        report.findViewById(R.id.btnSearch).performClick();
        TestSupport.runLooper(1000);
        assertEquals("[Vijay Shinde (DT2001), Kiran Pawar (RT2002), Meena Kulkarni (RT2003)]", rows(rows, R.id.tvUserID));
        // The member RT2002 has two recharges this month; the member RT2003 has the seeded one,
        // 149 at 2% = 2.98.
        assertEquals("[1, 2, 1]", rows(rows, R.id.tvTotalRecharges));
        String rupee = string(R.string.rupee) + " ";
        assertEquals("[" + rupee + "5.97, " + rupee + "9.98, " + rupee + "2.98]", rows(rows, R.id.tvTotalCommission));
        // The distributor's credits are 20000.00 + 200.00 taken back + 5.97 commission = 20205.97;
        // each member's credit is the transfer it received.
        assertEquals("[" + rupee + "20205.97, " + rupee + "1500.00, " + rupee + "800.00]", rows(rows, R.id.tvCreditAmount));
        // The distributor's debits are 199.00 + 1500.00 + 800.00 = 2499.00; for RT2003, 149.00 +
        // 200.00 taken back = 349.00.
        assertEquals("[" + rupee + "2499.00, " + rupee + "498.00, " + rupee + "349.00]", rows(rows, R.id.tvDebitAmount));
    }

    /** The collections of the distributor's QR code, newest first, and one in detail. */
    @Test
    public void qrCollectionReportListsTheCollections() {
        QRCollectionReport report = (QRCollectionReport) openReport(R.string.qr_collection_report);
        // totalCount is read directly from the report and must equal the three seeded collections.
        assertEquals(3, report.totalCount);
        RecyclerView list = report.findViewById(R.id.rvReport);
        // A RecyclerView creates its row views only when it is measured and laid out; without this
        // the rows helper would find no children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("[Rahul Gaikwad, Sneha Joshi, Anil Deshmukh]", rows(list, R.id.tvCustomerName));

        // TestSupport.row finds the row whose name field has this text; clicking it opens that
        // collection's details.
        TestSupport.row(list, R.id.tvCustomerName, "Sneha Joshi").performClick();
        QRCollectionReportDetails details = (QRCollectionReportDetails) TestSupport.followStarted(report);
        assertEquals("QR10002", text(details, R.id.tvTransactionID));
        assertEquals("434512011245", text(details, R.id.tvUPIReferenceNumber));
        assertEquals("DT2001", text(details, R.id.tvDisplayID));
        assertTrue(text(details, R.id.tvAmount).contains("1200"));
    }

    /**
     * The members with their balances (a search narrows them, a tap calls one); a member's
     * recharges; what the distributor earned on them; its credits and debits to members.
     */
    @Test
    public void memberReportsShowTheDownline() throws JSONException {
        MemberReport members = (MemberReport) openReport(R.string.member_report);
        ListView list = members.findViewById(R.id.lvMembers);
        assertEquals("[Kiran Pawar, Meena Kulkarni]", rows(list, R.id.tvMemberName));
        assertEquals("[1002.00, 451.00]", rows(list, R.id.tvBalance));
        ((SearchView) members.findViewById(R.id.txtSearch)).setQuery("meena", false);
        TestSupport.runLooper(500);
        assertEquals("[Meena Kulkarni]", rows(list, R.id.tvMemberName));
        // CALL_PHONE is granted before the tap so the row starts an ACTION_CALL intent. The number
        // gets the +91 prefix: 9890033445 becomes tel:+919890033445.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        list.getAdapter().getView(0, null, list).performClick();
        Intent call = shadowOf(members).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:+919890033445", call.getAction() + " " + call.getDataString());

        MemberTransactionHistory history = (MemberTransactionHistory) openReport(R.string.member_transaction_history);
        ListView memberList = history.findViewById(R.id.lvMembers);
        assertEquals("[RT2002, RT2003]", rows(memberList, R.id.tvDisplayID));
        // The click goes to a freshly built row view, so it reaches a listener set on the row view
        // itself.
        memberList.getAdapter().getView(0, null, memberList).performClick();
        MemberTransactionHistoryDetails recharges = (MemberTransactionHistoryDetails) TestSupport.followStarted(history);
        // The details screen loads once on opening; the looper is run before the date is changed,
        // so the later search is the newest request.
        TestSupport.runLooper(1000);
        pickDate(recharges, R.id.txtFromDate, 2026, 11, 1);
        recharges.findViewById(R.id.btnSearch).performClick();
        TestSupport.runLooper(1000);
        // The search for RT2002 sends only the numeric part of its display ID, 2002.
        assertEquals("2002", last().fields.getString("id"));
        ListView rechargeList = recharges.findViewById(R.id.lvReport);
        assertEquals("[1023456789, 9822098765]", rows(rechargeList, R.id.tvNumber));

        // The profit report opens the same member picker class and leads to MemberProfitReport for
        // the member chosen.
        MemberTransactionHistory profitMembers = (MemberTransactionHistory) openReport(R.string.member_profit_report);
        ListView profitMemberList = profitMembers.findViewById(R.id.lvMembers);
        profitMemberList.getAdapter().getView(0, null, profitMemberList).performClick();
        MemberProfitReport profit = (MemberProfitReport) TestSupport.followStarted(profitMembers);
        TestSupport.runLooper(1000);
        pickDate(profit, R.id.txtFromDate, 2026, 11, 1);
        profit.findViewById(R.id.btnSearch).performClick();
        TestSupport.runLooper(1000);
        ListView profits = profit.findViewById(R.id.lvReport);
        assertEquals("[1023456789, 9822098765]", rows(profits, R.id.tvNumber));
        // What the distributor earned on each of RT2002's two recharges.
        assertEquals("[₹ 1.00, ₹ 0.99]", rows(profits, R.id.tvCommission));

        MemberCreditDebit transfers = (MemberCreditDebit) openReport(R.string.member_credit_debit_report);
        pickDate(transfers, R.id.txtFromDate, 2026, 11, 1);
        transfers.findViewById(R.id.btnSearch).performClick();
        TestSupport.runLooper(1000);
        ListView transferList = transfers.findViewById(R.id.lvReport);
        // Newest first: the 200.00 taken back from RT2003, then the two transfers out.
        assertEquals("[Meena Kulkarni, Meena Kulkarni, Kiran Pawar]", rows(transferList, R.id.tvMemberName));
        assertEquals("[" + string(R.string.debit) + ", " + string(R.string.credit) + ", " + string(R.string.credit) + "]", rows(transferList, R.id.tvStatus));
        transferList.getAdapter().getView(0, null, transferList).performClick();
        MemberCreditDebitDetails details = (MemberCreditDebitDetails) TestSupport.followStarted(transfers);
        // The details of the first row, the debit, belong to RT2003.
        assertEquals("RT2003", text(details, R.id.tvMemberID));
        assertEquals("Excess credit taken back", text(details, R.id.tvRemark));
    }

    /** The reports' error paths: a from-date after the to-date, and a number or days with nothing recorded. */
    @Test
    public void reportsWithNothingFound() {
        // The from-date stays on today, so a to-date on the first of the month puts the range
        // backwards.
        TodaysSalesReport sales = (TodaysSalesReport) openReport(R.string.todays_sales_report);
        pickDate(sales, R.id.txtToDate, 2026, 11, 1);
        sales.findViewById(R.id.btnSearch).performClick();
        TestSupport.runLooper(1000);
        assertEquals(string(R.string.failed_to_get_data), ShadowToast.getTextOfLatestToast());

        CommissionReport commission = (CommissionReport) openReport(R.string.commission_report);
        pickDate(commission, R.id.txtToDate, 2026, 11, 1);
        commission.findViewById(R.id.btnSearch).performClick();
        TestSupport.runLooper(1000);
        // The commission report clears its rows and reports no record.
        assertEquals(0, ((ViewGroup) commission.findViewById(R.id.linear)).getChildCount());
        assertEquals(string(R.string.record_not_found), ShadowToast.getTextOfLatestToast());

        TransactionReport report = (TransactionReport) openReport(R.string.transaction_report);
        pickDate(report, R.id.txtToDate, 2026, 11, 1);
        report.findViewById(R.id.btnSearch).performClick();
        TestSupport.runLooper(1000);
        // The transaction report shows an empty list and its empty view instead of a toast.
        assertEquals(0, ((ListView) report.findViewById(R.id.lvReport)).getAdapter().getCount());
        assertEquals(View.VISIBLE, report.findViewById(R.id.empty_view).getVisibility());

        MyEarning earning = (MyEarning) openReport(R.string.my_earning);
        // A number that has no recharges gives an empty earning list.
        type(earning, R.id.txtNumber, "9000000000");
        earning.findViewById(R.id.btnSearch).performClick();
        TestSupport.runLooper(1000);
        assertEquals(0, ((ListView) earning.findViewById(R.id.lvEarning)).getAdapter().getCount());
        assertEquals(View.VISIBLE, earning.findViewById(R.id.empty_view).getVisibility());
    }

    /** Opens a report from the reports tab of home, by its label. */
    private Activity openReport(int label) {
        openTab(home, R.id.navigation_reports);
        GridView grid = home.findViewById(R.id.gvMenu);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (text(item, R.id.textView).equals(string(label))) {
                grid.performItemClick(item, i, i);
                Activity report = TestSupport.followStarted(home);
                TestSupport.runLooper(1500);
                return report;
            }
        }
        throw new AssertionError("No report " + string(label));
    }

    /**
     * The newest request the server recorded; callers use it only after a search, so the list is
     * never empty when read.
     */
    private AppServer.Request last() {
        return server.requests().get(server.requests().size() - 1);
    }
}
