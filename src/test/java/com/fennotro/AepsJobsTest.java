package com.fennotro;

import static com.fennotro.TestSupport.back;
import static com.fennotro.TestSupport.open;
import static com.fennotro.TestSupport.rows;
import static com.fennotro.TestSupport.text;
import static com.fennotro.TestSupport.string;
import static com.fennotro.TestSupport.pickDate;
import static com.fennotro.TestSupport.type;
import static com.fennotro.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.patil_recharge.R;
import com.fennotro.wallet.money_transfer.MoneyTransferAEPS;
import com.fennotro.wallet.money_transfer.aeps.AEPSAddBeneficiary;
import com.fennotro.wallet.money_transfer.aeps.AEPSBeneficiaries;
import com.fennotro.wallet.money_transfer.aeps.AEPSFundTransfer;
import com.fennotro.wallet.money_transfer.aeps.AEPSReceipt;
import com.fennotro.wallet.money_transfer.aeps.AEPSTransactionHistory;
import com.fennotro.wallet.money_transfer.aeps.AEPSTransactionHistoryDetails;
import com.fennotro.wallet.money_transfer.aeps.AEPSWalletSummary;
import com.fennotro.wallet.money_transfer.aeps.SettlementTransfer;
import com.fennotro.wallet.money_transfer.aeps.instant_pay.AEPSActivity;
import com.fennotro.wallet.money_transfer.aeps.instant_pay.AEPSMenu;
import com.fennotro.wallet.money_transfer.aeps.instant_pay.AEPSSettlement;
import com.fennotro.wallet.money_transfer.aeps.instant_pay.BarcodeScanner;
import com.fennotro.wallet.money_transfer.aeps.instant_pay.SelectBank;
import com.fennotro.wallet.money_transfer.aeps.instant_pay.ViewStatement;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import in.co.eko.ekopay.EkoPayActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import app.common.ApiEndpoints;
import app.common.SettlementType;
import app.common.StatusCodes;
import rdservice.RdServiceDevice;
import server.AppServer;
import webview.bridge.RdServiceBridge;

/**
 * AePS: withdrawal, balance enquiry and mini statement with the fingerprint device, payout
 * beneficiaries and transfer, settlement, history, receipt and wallet summary and the
 * Eko web flow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfDocument.class, ShadowPrintManager.class})
public class AepsJobsTest {
    private static final String MOBILE = "9876543210", PASSWORD = "Retail@2024", PIN = "4826";
    // AADHAAR has the full 12 digits; aepsFormErrors types only eight of them to trip the length
    // check.
    private static final String AADHAAR = "234567891234", CUSTOMER_MOBILE = "9822098220", MANTRA = "com.mantra.rdservice";

    private AppServer server;

    @Before
    public void startServer() throws JSONException {
        server = TestSupport.startServerWithoutFingerprint();
        // The member's AePS service is active.
        server.account(MOBILE).put("aeps_status", "1");
        // The phone has a notification sound, which the capture plays.
        Context context = RuntimeEnvironment.getApplication();
        // The default notification sound points at a fixed media URI so the capture has something
        // to play.
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, Uri.parse("content://media/internal/audio/media/12"));
        // Robolectric's media player needs a MediaInfo registered for a source before it can play
        // it. This one lasts 500 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(500, 0));
        // Location is granted because the capture takes the position, and camera for the QR
        // scanner. Granting both up front keeps permission prompts out of the flows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
    }

    /**
     * From the hub's AePS tile, a cash withdrawal with the Aadhaar number read from its QR code and
     * the fingerprint from the Mantra device credits the AePS wallet; a balance enquiry shows the
     * account's new balance; the mini statement lists the withdrawal and is shared as a PDF. A device
     * whose app isn't installed opens its Play Store page.
     */
    @Test
    public void withdrawalBalanceEnquiryAndMiniStatement() throws JSONException {
        ActivityController<HomeActivity> home = signIn(MOBILE, PASSWORD, PIN);
        installDeviceApp(MANTRA);
        home.get().findViewById(R.id.fabBanking).performClick();
        ActivityController<MoneyTransferAEPS> hub = open(home, MoneyTransferAEPS.class);
        // The AePS wallet starts at 1200.00; the balance sums in these tests start from it.
        assertEquals("₹ 1200.00", text(hub.get(), R.id.tvAEPSWalletBalance));

        // Cash withdrawal: the bank from the list, the Aadhaar number from its QR code.
        ActivityController<AEPSActivity> withdrawal = openService(hub, R.id.cashWithdrawalFrame);
        assertEquals("Cash Withdrawal", withdrawal.get().getSupportActionBar().getTitle().toString());
        pickBank(withdrawal, "STATE BANK OF INDIA");
        EditText aadhaar = withdrawal.get().findViewById(R.id.txtAadhaarNumber);
        // The scanner opens from the field's right-hand icon.
        tapRightEdge(aadhaar);
        ActivityController<BarcodeScanner> scanner = open(withdrawal, BarcodeScanner.class);
        // Only the uid attribute matters here; it is what fills the Aadhaar field checked below.
        scanner.get().handleResult(new Result("<?xml version=\"1.0\" encoding=\"UTF-8\"?><PrintLetterBarcodeData uid=\"" + AADHAAR
                + "\" name=\"Sunil Jadhav\" gender=\"M\" yob=\"1985\" pc=\"415110\"/>", null, null, BarcodeFormat.QR_CODE));
        back(withdrawal, scanner);
        assertEquals(AADHAAR, aadhaar.getText().toString());
        type(withdrawal.get(), R.id.txtMobileNumber, CUSTOMER_MOBILE);
        withdrawal.get().findViewById(R.id.chip1000).performClick();
        assertEquals("1000", text(withdrawal.get(), R.id.txtAmount));

        // A device whose app is missing sends the user to its store page.
        withdrawal.get().findViewById(R.id.chipMorpho).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.scl.rdservice", started(withdrawal.get(), Intent.ACTION_VIEW).getDataString());
        withdrawal.get().findViewById(R.id.chipMantra).performClick();
        // The device app picked here is installed, so choosing it starts nothing. started() above
        // already consumed the store intent.
        assertNull(shadowOf(withdrawal.get()).getNextStartedActivity());

        capture(withdrawal.get());
        Dialog receipt = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.transaction_success), text(receipt, R.id.tvStatus));
        assertEquals("1000.00", text(receipt, R.id.tvAmount));
        // This is the bank account's balance read from the receipt, not the AePS wallet, which is
        // checked below.
        assertEquals("14230.50", text(receipt, R.id.tvBalance));
        JSONObject sent = lastRequest(ApiEndpoints.AEPS_TRANSACTION);
        assertEquals("3", sent.getString("service"));
        assertEquals("607094", sent.getString("bankiin"));
        // The request carries only the text inside the PID XML's <Data type="X"> element, not the
        // whole device answer.
        assertEquals(RdServiceDevice.lastPidData().split("<Data type=\"X\">")[1].split("<")[0], sent.getString("pidData"));
        assertEquals(CUSTOMER_MOBILE, sent.getString("mobile"));
        // Index 2 is the entry this withdrawal adds. The receipt's reference number must match its
        // rrn.
        assertEquals(text(receipt, R.id.tvBankReferenceNumber), server.state().getJSONArray("aeps_transactions").getJSONObject(2).getString("rrn"));
        // The wallet began at 1200.00 and is credited the 1000.00 withdrawn: 1200.00 + 1000.00 =
        // 2200.00.
        assertEquals("2200.00", server.account(MOBILE).getString("aeps_balance"));
        receipt.findViewById(R.id.btnOK).performClick();
        assertTrue(withdrawal.get().isFinishing());

        // Balance enquiry: the bank by its logo, the Aadhaar number typed.
        ActivityController<AEPSActivity> enquiry = openService(hub, R.id.balanceEnquiryFrame);
        // A balance enquiry has no amount, so its amount row is hidden.
        assertEquals(View.GONE, enquiry.get().findViewById(R.id.amountView).getVisibility());
        enquiry.get().findViewById(R.id.ivSBI).performClick();
        assertEquals("STATE BANK OF INDIA", text(enquiry.get(), R.id.txtBank));
        type(enquiry.get(), R.id.txtAadhaarNumber, AADHAAR);
        type(enquiry.get(), R.id.txtMobileNumber, CUSTOMER_MOBILE);
        enquiry.get().findViewById(R.id.chipMantra).performClick();
        capture(enquiry.get());
        Dialog balance = ShadowDialog.getLatestDialog();
        assertEquals("14230.50", text(balance, R.id.tvAccountBalance));
        // Only the last four digits of the account number show.
        assertEquals("XXXXXXXX4321", text(balance, R.id.tvAccountNumber));
        balance.findViewById(R.id.btnOK).performClick();
        assertTrue(enquiry.get().isFinishing());

        // Mini statement: the latest entries, the withdrawal last, shared as a PDF.
        ActivityController<AEPSActivity> statement = openService(hub, R.id.miniStatementFrame);
        pickBank(statement, "STATE BANK OF INDIA");
        type(statement.get(), R.id.txtAadhaarNumber, AADHAAR);
        type(statement.get(), R.id.txtMobileNumber, CUSTOMER_MOBILE);
        statement.get().findViewById(R.id.chipMantra).performClick();
        capture(statement.get());
        ActivityController<ViewStatement> view = open(statement, ViewStatement.class);
        assertEquals("₹ 14230.50", text(view.get(), R.id.tvAccountBalance));
        ListView list = view.get().findViewById(R.id.listView);
        // The first three dates are seeded on the server. The last is today's because the
        // withdrawal was just made. Both sides format with the default locale.
        assertEquals("[01 Dec, 03 Dec, 05 Dec, " + new SimpleDateFormat("dd MMM").format(new Date()) + "]", rows(list, R.id.tvDate));
        assertTrue(TestSupport.describe(view.get()).contains("AEPS CASH WDL " + text(receipt, R.id.tvBankReferenceNumber)));
        clickText(view.get().getWindow().getDecorView(), "Share PDF");
        // No storage permission is asked. The PDF goes in through MediaStore, as the insert
        // checked below shows.
        assertNull(shadowOf(view.get()).getLastRequestedPermission());
        Intent share = started(view.get(), Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        assertEquals(1, ShadowPdfDocument.writtenPages().size());
        ContentValues saved = shadowOf(view.get().getContentResolver()).getInsertStatements().get(0).getContentValues();
        // The name is the mini_statement string, a space, today's date as dd-MM-yyyy, then ".pdf".
        assertEquals(string(R.string.mini_statement) + " " + new SimpleDateFormat("dd-MM-yyyy").format(new Date()) + ".pdf",
                saved.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://media/external/file/"));
    }

    /**
     * The payout beneficiaries list the member's accounts; one is added with its bank picked from
     * the suggestions, and paid from the AePS wallet by IMPS after the PIN. Nothing in the app opens the
     * list (only HomeFragment1, which no tab shows), so it opens as its code reads it, with no extras.
     */
    @Test
    public void payoutBeneficiaryAndTransfer() throws JSONException {
        signIn(MOBILE, PASSWORD, PIN);
        ActivityController<AEPSBeneficiaries> list = Robolectric.buildActivity(AEPSBeneficiaries.class).setup();
        TestSupport.runLooper(1000);
        ListView beneficiaries = list.get().findViewById(R.id.lvBeneficiaries);
        assertEquals("[Ramesh Patil]", rows(beneficiaries, R.id.tvBeneficiaryName));

        list.get().findViewById(R.id.fabAdd).performClick();
        ActivityController<AEPSAddBeneficiary> add = open(list, AEPSAddBeneficiary.class);
        TestSupport.runLooper(1000);
        type(add.get(), R.id.txtBeneficiaryName, "Sunita Patil");
        // "ICI" must narrow the suggestions to exactly one bank, which choose() asserts.
        choose(add.get().findViewById(R.id.txtBeneficiaryBank), "ICI");
        assertEquals("ICICI Bank", text(add.get(), R.id.txtBeneficiaryBank));
        // This is typed in lower case; the server receives it upper-cased, as the check below
        // shows.
        type(add.get(), R.id.txtIFSCCode, "icic0001234");
        type(add.get(), R.id.txtAccountNumber, "123456789012");
        add.get().findViewById(R.id.btnAdd).performClick();
        TestSupport.runLooper(1000);
        assertEquals(string(R.string.beneficiary_added_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("ICIC0001234", TestSupport.last(server.state().getJSONArray("aeps_beneficiaries")).getString("ifsc"));
        back(list, add);
        // The list reloads on return, with the new beneficiary as the second row.
        assertEquals("[Ramesh Patil, Sunita Patil]", rows(beneficiaries, R.id.tvBeneficiaryName));

        // Row 1 is the beneficiary just added.
        beneficiaries.getAdapter().getView(1, null, beneficiaries).findViewById(R.id.btnTransfer).performClick();
        ActivityController<AEPSFundTransfer> transfer = open(list, AEPSFundTransfer.class);
        assertEquals("123456789012", text(transfer.get(), R.id.txtAccountNumber));
        AutoCompleteTextView mode = transfer.get().findViewById(R.id.txtMode);
        mode.performClick();
        assertTrue(mode.isPopupShowing());
        // Filtering is off so the full list stays. Item 0 must be IMPS, as the operator name
        // checked below requires.
        mode.setText(mode.getAdapter().getItem(0).toString(), false);
        mode.dismissDropDown();
        type(transfer.get(), R.id.txtAmount, "700");
        transfer.get().findViewById(R.id.btnTransfer).performClick();
        confirm();
        enterPin(transfer);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Transferred Rs 700.00 to Sunita Patil, UTR "));
        assertTrue(transfer.get().isFinishing());
        // 1200.00 − 700.00 = 500.00, so no charge is taken from the wallet.
        assertEquals("500.00", server.account(MOBILE).getString("aeps_balance"));
        JSONObject paid = TestSupport.last(server.state().getJSONArray("aeps_transactions"));
        assertEquals("AePS Payout (IMPS)", paid.getString("operator_name"));
        assertEquals("123456789012", paid.getString("account_number"));
    }

    /**
     * Part of the AePS wallet is moved to the recharge wallet, and part settled to the member's
     * bank by NEFT, each after the PIN. Both screens open as their code reads them: the wallet transfer
     * with its SettlementType (only HomeFragment1, which no tab shows, opens it), the bank settlement
     * with no extras (only the PIN screen's answer names it).
     */
    @Test
    public void settlementToWalletAndBank() throws JSONException {
        signIn(MOBILE, PASSWORD, PIN);
        Intent toWallet = new Intent(RuntimeEnvironment.getApplication(), SettlementTransfer.class).putExtra("SettlementType", SettlementType.RECHARGE);
        ActivityController<SettlementTransfer> transfer = Robolectric.buildActivity(SettlementTransfer.class, toWallet).setup();
        assertEquals(string(R.string.transfer_to_recharge_wallet), transfer.get().getSupportActionBar().getTitle().toString());
        type(transfer.get(), R.id.txtAmount, "500");
        transfer.get().findViewById(R.id.btnTransfer).performClick();
        confirm();
        enterPin(transfer);
        assertEquals("Rs 500.00 moved to your recharge wallet", ShadowToast.getTextOfLatestToast());
        assertTrue(transfer.get().isFinishing());
        assertEquals("1", lastRequest(ApiEndpoints.AEPS_SETTLEMENT_TRANSFER).getString("transfer_type"));
        // 1200.00 − 500.00 = 700.00 is left in the AePS wallet, and the recharge wallet grows by
        // the same 500.00.
        assertEquals("700.00", server.account(MOBILE).getString("aeps_balance"));
        assertEquals("5500.00", server.account(MOBILE).getString("wallet_balance"));
        assertEquals(StatusCodes.AEPS_CREDIT.toString(), TestSupport.last(server.state().getJSONArray("ledger")).getString("transaction_type"));

        ActivityController<AEPSSettlement> settlement = Robolectric.buildActivity(AEPSSettlement.class).setup();
        TestSupport.runLooper(1000);
        assertEquals("700.00", text(settlement.get(), R.id.tvAEPSBalance));
        type(settlement.get(), R.id.txtAmount, "200");
        settlement.get().findViewById(R.id.rbNEFT).performClick();
        settlement.get().findViewById(R.id.btnSettle).performClick();
        // This screen goes straight to the PIN with no confirmation dialog, so confirm() is not
        // called.
        TestSupport.runLooper(500);
        enterPin(settlement);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Rs 200.00 settled to Bank of Maharashtra - 60123456789, UTR "));
        assertTrue(settlement.get().isFinishing());
        assertEquals("NEFT", lastRequest(ApiEndpoints.AEPS_SETTLEMENT_TRANSFER).getString("mode"));
        // 700.00 − 200.00 = 500.00.
        assertEquals("500.00", server.account(MOBILE).getString("aeps_balance"));
    }

    /**
     * From the hub, the AePS history lists the transactions, settles a pending NEFT payout on
     * Check Status, shows one in detail and its receipt, saved as a PDF; the AePS wallet summary lists
     * the wallet's entries of the dates picked.
     */
    @Test
    public void historyReceiptAndWalletSummary() throws JSONException {
        ActivityController<HomeActivity> home = signIn(MOBILE, PASSWORD, PIN);
        home.get().findViewById(R.id.fabBanking).performClick();
        ActivityController<MoneyTransferAEPS> hub = open(home, MoneyTransferAEPS.class);

        hub.get().findViewById(R.id.aeps_transaction_history).performClick();
        ActivityController<AEPSTransactionHistory> history = open(hub, AEPSTransactionHistory.class);
        TestSupport.runLooper(1000);
        ListView list = history.get().findViewById(R.id.lvTransactionList);
        assertEquals("[AePS Payout (NEFT), Cash Withdrawal]", rows(list, R.id.tvOperator));
        assertEquals("[" + string(R.string.pending) + ", " + string(R.string.success) + "]", rows(list, R.id.tvStatus));
        assertEquals("[A/c No. 60123456789, STATE BANK OF INDIA]", rows(list, R.id.tvBankName));
        // Row 0 is the pending NEFT payout. Check Status asks the server, and the row turns
        // successful.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnCheckStatus).performClick();
        TestSupport.runLooper(1500);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Transaction AEPS1000002 is successful, UTR "));
        assertEquals("[" + string(R.string.success) + ", " + string(R.string.success) + "]", rows(list, R.id.tvStatus));

        // Row 1 is the cash withdrawal; tapping the row itself, not a button, opens its details.
        list.getAdapter().getView(1, null, list).performClick();
        ActivityController<AEPSTransactionHistoryDetails> details = open(history, AEPSTransactionHistoryDetails.class);
        assertEquals("634011203345", text(details.get(), R.id.tvRRN));
        assertEquals("XXXXXXXX1234", text(details.get(), R.id.tvAadhaarNumber));
        assertEquals("05/12/2026", text(details.get(), R.id.tvTransactionDate));
        details.get().findViewById(R.id.btnReceipt).performClick();
        ActivityController<AEPSReceipt> receipt = open(details, AEPSReceipt.class);
        assertEquals("AEPS1000001", text(receipt.get(), R.id.tvTransactionID));
        assertEquals("1500.00", text(receipt.get(), R.id.tvAmount));
        assertEquals(string(R.string.success), text(receipt.get(), R.id.tvStatus));
        // A cash withdrawal has no beneficiary, so that row is hidden.
        assertEquals(View.GONE, receipt.get().findViewById(R.id.bene_name_layout).getVisibility());
        shadowOf(receipt.get()).clickMenuItem(R.id.miDownloadReceipt);
        assertNull(shadowOf(receipt.get()).getLastRequestedPermission());
        Intent viewer = started(receipt.get(), Intent.ACTION_VIEW);
        assertEquals("application/pdf", viewer.getType());
        assertEquals(1, ShadowPdfDocument.writtenPages().size());
        // The receipt PDF is named after the transaction ID.
        assertEquals("AEPS1000001.pdf", shadowOf(receipt.get().getContentResolver()).getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.MediaColumns.DISPLAY_NAME));

        hub.get().findViewById(R.id.aeps_wallet_summary).performClick();
        ActivityController<AEPSWalletSummary> summary = open(hub, AEPSWalletSummary.class);
        TestSupport.runLooper(1000);
        ListView entries = summary.get().findViewById(R.id.lvWalletSummary);
        // The default date range holds none of the seeded entries; the earlier from-date picked
        // next brings in both.
        assertEquals("[]", rows(entries, R.id.tvAmount));
        pickDate(summary.get(), R.id.txtFromDate, 2026, 11, 1);
        summary.get().findViewById(R.id.btnSearch).performClick();
        TestSupport.runLooper(1000);
        assertEquals("[- ₹ 300.00, + ₹ 1500.00]", rows(entries, R.id.tvAmount));
        // Newest first: the 1500.00 credit gives 1500.00, and the 300.00 settlement leaves 1500.00
        // − 300.00 = 1200.00, the balance the hub shows.
        assertEquals("[₹ 1200.00, ₹ 1500.00]", rows(entries, R.id.tvBalance));
        assertEquals("[" + string(R.string.settlement) + ", " + string(R.string.cash_withdrawal) + "]", rows(entries, R.id.tvTransactionType));
    }

    /**
     * The Eko AePS web flow. Nothing in the app opens the Eko SDK's activity, so it opens with no
     * extras; the test is the page's script, calling the bridge as the page would: it finds the Mantra
     * device's app, has it capture a finger (both answers come back to the page), prints the page, keeps
     * the transaction's response and closes, handing the response back.
     */
    @Test
    public void ekoWebFlow() throws JSONException {
        installDeviceApp(MANTRA);
        ActivityController<EkoPayActivity> eko = Robolectric.buildActivity(EkoPayActivity.class).setup();
        ShadowWebView page = shadowOf(eko.get().webView);
        // The page reaches the app through the interface registered as "Android".
        RdServiceBridge bridge = (RdServiceBridge) page.getJavascriptInterface("Android");

        bridge.doAction("discover_rdservice", "");
        answerDevice(eko.get(), RdServiceDevice.ACTION_INFO);
        assertTrue(page.getLastEvaluatedJavascript().startsWith("javascript:callFromAndroid('rdservice_info', '<RDService status=\"READY\""));

        bridge.doAction("capture_rdservice", new JSONObject().put("package", MANTRA).put("pidopts", "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"2\" "
                + "format=\"0\" pidVer=\"2.0\" timeout=\"10000\" posh=\"UNKNOWN\" env=\"P\"/></PidOptions>").toString());
        answerDevice(eko.get(), RdServiceDevice.ACTION_CAPTURE);
        // The device's PID data is handed to the page unchanged.
        assertEquals("javascript:callFromAndroid('rdservice_capture', '" + RdServiceDevice.lastPidData() + "')", page.getLastEvaluatedJavascript());
        assertTrue(RdServiceDevice.lastPidData().contains("errCode=\"0\""));

        bridge.doAction("print_page", "AePS receipt 8841");
        TestSupport.runLooper(300);
        assertEquals("AePS receipt 8841", ShadowPrintManager.lastJob());

        bridge.doAction("transaction_response", "{\"tx_status\": \"0\", \"amount\": \"500\"}");
        bridge.doAction("close", "");
        assertTrue(eko.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(eko.get()).getResultCode());
        // The response kept by transaction_response is returned with RESULT_OK when the page
        // closes.
        assertEquals("{\"tx_status\": \"0\", \"amount\": \"500\"}", shadowOf(eko.get()).getResultIntent().getStringExtra("transaction_response"));
    }

    /** The checks of the AePS form: no bank picked, a short Aadhaar number, and a capture the device fails. */
    @Test
    public void aepsFormErrors() throws JSONException {
        ActivityController<HomeActivity> home = signIn(MOBILE, PASSWORD, PIN);
        installDeviceApp(MANTRA);
        home.get().findViewById(R.id.fabBanking).performClick();
        ActivityController<MoneyTransferAEPS> hub = open(home, MoneyTransferAEPS.class);
        ActivityController<AEPSActivity> enquiry = openService(hub, R.id.balanceEnquiryFrame);
        AEPSActivity screen = enquiry.get();
        // Eight digits is too short. The bank check still fails first, so validation reports the
        // bank before the Aadhaar number.
        type(screen, R.id.txtAadhaarNumber, "23456789");
        type(screen, R.id.txtMobileNumber, CUSTOMER_MOBILE);
        screen.findViewById(R.id.chipMantra).performClick();

        // No bank picked.
        screen.findViewById(R.id.btnCaptureFingerprint).performClick();
        assertEquals(string(R.string.please_enter_bank), ((EditText) screen.findViewById(R.id.txtBank)).getError().toString());

        // A short Aadhaar number.
        pickBank(enquiry, "STATE BANK OF INDIA");
        screen.findViewById(R.id.btnCaptureFingerprint).performClick();
        assertEquals(string(R.string.please_enter_valid_aadhar_number), ((EditText) screen.findViewById(R.id.txtAadhaarNumber)).getError().toString());

        // The device fails the capture: its error shows and nothing is sent.
        type(screen, R.id.txtAadhaarNumber, AADHAAR);
        // The device answers the next capture with this error code and message. The message is
        // shown, and no transaction request is made.
        RdServiceDevice.failNextCapture("700", "Capture timed out");
        capture(screen);
        assertEquals("Capture timed out", ShadowToast.getTextOfLatestToast());
        for (AppServer.Request request : server.requests()) assertFalse(request.endpoint.equals(ApiEndpoints.AEPS_TRANSACTION));
    }

    // Steps.

    /** Taps the confirmation dialog's positive button. */
    private static void confirm() {
        // Lets the dialog show before the tap.
        TestSupport.runLooper(300);
        // The id comes from the MaterialDialog library's layout.
        ShadowDialog.getLatestDialog().findViewById(dev.shreyaspatil.MaterialDialog.R.id.button_positive).performClick();
        // Lets the work started by the tap run.
        TestSupport.runLooper(300);
    }

    /** Enters the PIN on the PIN screen the given screen opened, which hands the answer back. */
    private static void enterPin(ActivityController<? extends Activity> screen) {
        TestSupport.enterPin(screen, PIN);
        TestSupport.runLooper(1500);
    }

    /**
     * Types the start of a name into a field with suggestions and taps the first one, which the field
     * takes as Android's drop-down does: its text, then the item-click listener.
     */
    private static void choose(AutoCompleteTextView field, String start) {
        field.requestFocus();
        // Typing while focused triggers filtering; the looper run lets the filter results arrive.
        field.setText(start);
        TestSupport.runLooper(500);
        assertEquals(1, field.getAdapter().getCount());
        // Filtering is off so that setting the full name does not refilter and reopen the list.
        field.setText(field.getAdapter().getItem(0).toString(), false);
        // setText alone does not fire the item-click listener, so it is called directly. A null
        // parent and view are passed, so the listener must work from the position and id.
        field.getOnItemClickListener().onItemClick(null, null, 0, field.getAdapter().getItemId(0));
        field.dismissDropDown();
    }

    /** Opens the AePS services from the hub's tile and one of them from the menu's cards. */
    private static ActivityController<AEPSActivity> openService(ActivityController<MoneyTransferAEPS> hub, int card) {
        hub.get().findViewById(R.id.aeps_services).performClick();
        ActivityController<AEPSMenu> menu = open(hub, AEPSMenu.class);
        menu.get().findViewById(card).performClick();
        ActivityController<AEPSActivity> service = open(menu, AEPSActivity.class);
        TestSupport.runLooper(1000);
        return service;
    }

    /** Taps the bank field and the bank in the list it opens. */
    private static void pickBank(ActivityController<AEPSActivity> screen, String bank) {
        screen.get().findViewById(R.id.txtBank).performClick();
        ActivityController<SelectBank> select = open(screen, SelectBank.class);
        ListView banks = select.get().findViewById(R.id.lvBank);
        for (int i = 0; i < banks.getAdapter().getCount(); i++) {
            View row = banks.getAdapter().getView(i, null, banks);
            // Matches on the row's tvCircle text; every row with exactly that text is tapped.
            if (text(row, R.id.tvCircle).equals(bank)) row.performClick();
        }
        // Closing the picker delivers the chosen bank back to the form.
        back(screen, select);
        assertEquals(bank, text(screen.get(), R.id.txtBank));
    }

    /**
     * Taps Capture: the screen takes the position and asks the device app for its info and then for a
     * capture; the device stand-in answers each request as the device app would.
     */
    private static void capture(AEPSActivity screen) {
        screen.findViewById(R.id.btnCaptureFingerprint).performClick();
        TestSupport.runLooper(500);
        // INFO is answered before CAPTURE, the order in which the screen asks.
        answerDevice(screen, RdServiceDevice.ACTION_INFO);
        answerDevice(screen, RdServiceDevice.ACTION_CAPTURE);
        TestSupport.runLooper(2000);
    }

    private static void answerDevice(Activity screen, String action) {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        while (request != null && !action.equals(request.intent.getAction())) request = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("the device app was not asked " + action, request);
        // The device answer is built from the request intent itself.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, RdServiceDevice.answer(request.intent));
        TestSupport.runLooper(500);
    }

    /** Installs the RD-service app of a fingerprint device, which answers the INFO and CAPTURE requests. */
    private static void installDeviceApp(String pkg) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        packages.installPackage(info);
        ComponentName activity = new ComponentName(pkg, pkg + ".RDServiceActivity");
        packages.addActivityIfNotPresent(activity);
        // With both filters, INFO and CAPTURE intents resolve to the installed app.
        packages.addIntentFilterForActivity(activity, new IntentFilter(RdServiceDevice.ACTION_INFO));
        packages.addIntentFilterForActivity(activity, new IntentFilter(RdServiceDevice.ACTION_CAPTURE));
    }

    /** Taps a field's right-hand icon. */
    private static void tapRightEdge(TextView field) {
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP is sent, 2 px inside the right edge at mid-height; no ACTION_DOWN
        // precedes it.
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, field.getRight() - 2, field.getHeight() / 2f, 0);
        field.dispatchTouchEvent(up);
        TestSupport.runLooper(200);
    }

    /** The next screen the activity started with this action, passing over the others. */
    private static Intent started(Activity activity, String action) {
        // Intents passed over are consumed, so later calls won't see them.
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            if (action.equals(next.getAction())) return next;
        }
        throw new AssertionError("nothing started with " + action);
    }

    /** Clicks the view that shows this text. */
    private static boolean clickText(View view, String text) {
        // The search is depth-first, and the first view whose whole text matches is clicked.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view.performClick();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickText(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private JSONObject lastRequest(String endpoint) {
        JSONObject found = null;
        for (AppServer.Request request : server.requests()) {
            // The last matching request wins, so a test sees the latest one sent.
            if (request.endpoint.equals(endpoint)) found = request.fields;
        }
        assertNotNull("no request to " + endpoint, found);
        return found;
    }
}
