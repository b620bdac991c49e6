/*
 * Drives the app's money-transfer screens end to end under Robolectric against an AppServer, then
 * checks both what each screen shows and what the server recorded in its accounts, transfers,
 * ledger, requests and sent messages. Each test signs in first, either directly or through openHub
 * or openMoneyTransfer, and moves from screen to screen by clicking views and opening the activity
 * each click started. After each call that reaches the server it runs the looper before looking at
 * the result. The private step helpers nest: openSeededBeneficiary goes through openSeededSender
 * and submitMobile, and pay goes through viewCharges, confirmTransfer and enterPin. OTPs are never
 * fixed values; lastOtp reads them from the server's sent messages, so the flows follow whatever
 * codes the server generated. The balance arithmetic in the tests assumes each one starts from the
 * retailer's seeded DMT balance of 2500.00.
 */
package com.fennotro;

import static com.fennotro.TestSupport.text;
import static com.fennotro.TestSupport.string;
import static com.fennotro.TestSupport.asked;
import static com.fennotro.TestSupport.choose;
import static com.fennotro.TestSupport.last;
import static com.fennotro.TestSupport.signIn;
import static com.fennotro.TestSupport.enterPin;
import static com.fennotro.TestSupport.openTab;
import static com.fennotro.TestSupport.pickDate;
import static com.fennotro.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import com.fennotro.patil_recharge.R;
import com.fennotro.profile.ProfileNew;
import com.fennotro.wallet.money_transfer.MoneyTransfer;
import com.fennotro.wallet.money_transfer.MoneyTransferAEPS;
import com.fennotro.wallet.money_transfer.MoneyTransferInstructions;
import com.fennotro.wallet.money_transfer.MoneyTransferRequest;
import com.fennotro.other_services.Dispute;
import com.fennotro.other_services.FundTransfer;
import com.fennotro.other_services.FundTransferRequest;
import com.fennotro.wallet.money_transfer.dmt.DMTAddBeneficiary;
import com.fennotro.wallet.money_transfer.dmt.DMTBeneficiaries;
import com.fennotro.wallet.money_transfer.dmt.DMTCharges;
import com.fennotro.wallet.money_transfer.dmt.DMTMobileVerification;
import com.fennotro.wallet.money_transfer.dmt.DMTMoneyTransfer;
import com.fennotro.wallet.money_transfer.dmt.DMTMyEarning;
import com.fennotro.wallet.money_transfer.dmt.DMTReceipt;
import com.fennotro.wallet.money_transfer.dmt.DMTSenderRegistration;
import com.fennotro.wallet.money_transfer.dmt.DMTTransactionHistory;
import com.fennotro.wallet.money_transfer.dmt.DMTTransactionHistoryDetails;
import com.fennotro.wallet.money_transfer.dmt.DMTVerificationCode;
import com.fennotro.wallet.money_transfer.dmt.DMTWalletSummary;
import com.fennotro.wallet.money_transfer.dmt.eko.EkoAddRecipient;
import com.fennotro.wallet.money_transfer.dmt.eko.EkoCustomerRegistration;
import com.fennotro.wallet.money_transfer.dmt.eko.EkoMobileVerification;
import com.fennotro.wallet.money_transfer.dmt.eko.EkoMoneyTransfer;
import com.fennotro.wallet.money_transfer.dmt.eko.EkoRecipients;
import com.fennotro.wallet.money_transfer.dmt.eko.EkoVerifyOTP;
import com.fennotro.wallet.money_transfer.dmt.go_processing.GPAddBeneficiary;
import com.fennotro.wallet.money_transfer.dmt.go_processing.GPAddBeneficiaryVerificationCode;
import com.fennotro.wallet.money_transfer.dmt.go_processing.GPBeneficiaries;
import com.fennotro.wallet.money_transfer.dmt.go_processing.GPMobileVerification;
import com.fennotro.wallet.money_transfer.dmt.go_processing.GPMoneyTransfer;
import com.fennotro.wallet.money_transfer.dmt.go_processing.GPSenderRegistration;
import com.fennotro.wallet.money_transfer.dmt.go_processing.GPTransferVerificationCode;
import com.fennotro.wallet.money_transfer.dmt.go_processing.GPVerificationCode;
import com.fennotro.wallet.money_transfer.dmt.instant_pay.INSTPayAddBeneficiary;
import com.fennotro.wallet.money_transfer.dmt.instant_pay.INSTPayBeneficiaries;
import com.fennotro.wallet.money_transfer.dmt.instant_pay.INSTPayMobileVerification;
import com.fennotro.wallet.money_transfer.dmt.instant_pay.INSTPayMoneyTransfer;
import com.fennotro.wallet.money_transfer.dmt.instant_pay.INSTPayRemitterRegistration;
import com.fennotro.wallet.money_transfer.dmt.instant_pay.INSTPayRemitterVerificationCode;
import com.google.android.gms.location.FusedLocationProviderClient;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.common.ApiEndpoints;
import app.common.ApiUrls;
import server.AppServer;

/**
 * Money transfer (DMT): the hub and its activation path, the generic provider's transfer,
 * charges, the DMT wallet's summary, history and earning, Eko, Go Processing, InstantPay and
 * fund transfer to a downline member.
 */
@RunWith(RobolectricTestRunner.class)
public class DmtJobsTest {
    /**
     * The retailer's sign-in credentials, used by signIn and enterPin; MOBILE is also the account
     * whose dmt_balance the tests check, and the number that receives the member OTP in the
     * InstantPay transfer.
     */
    private static final String MOBILE = "9876543210", PASSWORD = "Retail@2024", PIN = "4826";
    /** The generic provider's seeded sender, with one beneficiary. */
    private static final String SENDER = "9822011223";
    /** The seeded distributor whose downline the retailer is. */
    private static final String DISTRIBUTOR = "9890011223", MEMBER = "9890022334";

    /**
     * Set before every test by startServer and read by the instance helpers lastTransfer and
     * lastOtp; the static helpers never touch it.
     */
    private AppServer server;

    /**
     * JUnit runs this before each test, so every test talks to the server returned here and not to
     * one held from an earlier test.
     */
    @Before
    public void startServer() {
        server = TestSupport.startServerWithoutFingerprint();
    }

    /**
     * Home's money-transfer tile opens the hub with the DMT and AePS balances; while money
     * transfer is not active its start tile asks for the services, whose request is sent after the
     * KYC profile and then shown waiting; once active it opens the money transfer screen (DMT
     * balance, secure window).
     */
    @Test
    public void hubShowsBalancesAndOpensMoneyTransfer() throws JSONException {
        // signIn returns the home controller, which later steps use to reach the hub.
        ActivityController<HomeActivity> home = signIn(MOBILE, PASSWORD, PIN);
        ActivityController<MoneyTransferAEPS> hub = openHub(home);
        // Balances are shown with the rupee sign and two decimals; these are the seeded DMT and
        // AePS amounts.
        assertEquals("₹ 2500.00", text(hub.get(), R.id.tvDMTWalletBalance));
        assertEquals("₹ 1200.00", text(hub.get(), R.id.tvAEPSWalletBalance));
        // Checked before the server's money_transfer_status is changed, with the values the
        // account was seeded with.
        assertEquals(View.GONE, hub.get().findViewById(R.id.activate_layout).getVisibility());

        // Not active on the server: DMT and AePS are asked for, the KYC profile saved and the request sent.
        server.account(MOBILE).put("money_transfer_status", "0");
        // The status is changed on the server before the click, so the tile's request sees "0" and
        // the tile leads to the instructions screen rather than to money transfer.
        hub.get().findViewById(R.id.dmt_money_transfer).performClick();
        TestSupport.runLooper(1000);
        // TestSupport.open returns a controller for the activity the hub just started, so the
        // screen's own lifecycle can be driven from here.
        ActivityController<MoneyTransferInstructions> ask = TestSupport.open(hub, MoneyTransferInstructions.class);
        ask.get().findViewById(R.id.cbDMT).performClick();
        ask.get().findViewById(R.id.cbAEPS).performClick();
        ask.get().findViewById(R.id.btnProceed).performClick();
        // The proceed button starts the KYC profile screen; the cast holds only while that is the
        // next activity the instructions screen starts.
        ProfileNew profile = (ProfileNew) TestSupport.followStarted(ask.get());
        TestSupport.runLooper(1500);
        // Saving the profile is the step that sends the service request, so the submitted screen
        // appears only after this click and the looper run that follows.
        profile.findViewById(R.id.btnUpdate).performClick();
        TestSupport.runLooper(2000);
        Activity submitted = TestSupport.followStarted(profile);
        assertEquals(string(R.string.request_submitted), text(submitted, R.id.tvTitle));
        // Only the newest entry of the account's service_requests is read, so requests seeded
        // earlier cannot satisfy the check.
        assertEquals("3", last(server.account(MOBILE).getJSONArray("service_requests")).getString("request_type"));
        // Brings the hub back to resumed after the screens it started, so its tile click below
        // runs on a live activity.
        hub.resume();

        // The start tile now shows the request waiting.
        hub.get().findViewById(R.id.dmt_money_transfer).performClick();
        TestSupport.runLooper(1000);
        // With the request saved, the same tile now opens the pending-request screen instead of
        // the instructions.
        ActivityController<MoneyTransferRequest> request = TestSupport.open(hub, MoneyTransferRequest.class);
        assertEquals(string(R.string.request_pending), text(request.get(), R.id.tvTitle));
        assertEquals(string(R.string.money_transfer_and_aeps), text(request.get(), R.id.tvServices));
        // Like the other money-transfer screens checked here, the pending screen must have
        // FLAG_SECURE set on its window.
        assertSecure(request.get());
        // Tears the request screen down before the hub resumes, so the next click starts from the
        // hub alone.
        request.pause().stop().destroy();
        hub.resume();

        // With the status set to "1" the tile's check passes and the money transfer screen itself
        // opens.
        server.account(MOBILE).put("money_transfer_status", "1");
        hub.get().findViewById(R.id.dmt_money_transfer).performClick();
        TestSupport.runLooper(1000);
        ActivityController<MoneyTransfer> transfer = TestSupport.open(hub, MoneyTransfer.class);
        // A second looper run lets the money transfer screen load its balance and member name
        // before they are read.
        TestSupport.runLooper(1000);
        assertEquals("₹ 2500.00", text(transfer.get(), R.id.tvDMTWalletBalance));
        assertEquals("RAMESH PATIL", text(transfer.get(), R.id.tvMemberName)); // as the KYC profile above saved it
        assertSecure(transfer.get());
        transfer.get().findViewById(R.id.dmt_money_transfer).performClick();
        // Only the intent is checked here; the verification screen is not built in this test.
        assertEquals(DMTMobileVerification.class.getName(), shadowOf(transfer.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A new sender registers with the OTP sent to it, adds a verified beneficiary, sends money
     * by IMPS after the charges and the PIN, and gets the receipt; the DMT wallet is debited by the
     * amount and the CCF; then the beneficiary is deleted.
     */
    @Test
    public void genericTransferRegistersSenderAddsBeneficiaryAndPays() throws JSONException {
        // Signs in and reaches the money transfer screen with money transfer already active on the
        // seeded account.
        ActivityController<MoneyTransfer> hub = openMoneyTransfer();
        hub.get().findViewById(R.id.dmt_money_transfer).performClick();
        ActivityController<DMTMobileVerification> verify = TestSupport.open(hub, DMTMobileVerification.class);
        assertSecure(verify.get());
        // The number is not a seeded sender, so the dialog that follows leads to registration.
        submitMobile(verify, "9822033445");
        // getLatestDialog returns the dialog the mobile submission just showed; its Continue
        // button starts the next screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue).performClick();

        ActivityController<DMTSenderRegistration> register = TestSupport.open(verify, DMTSenderRegistration.class);
        // The registration screen is filled with the mobile entered on the keypad.
        assertEquals("9822033445", text(register.get(), R.id.txtMobileNumber));
        type(register.get(), R.id.txtSenderName, "Vijay Kale");
        register.get().findViewById(R.id.btnRegister).performClick();
        TestSupport.runLooper(1000);

        ActivityController<DMTVerificationCode> code = TestSupport.open(register, DMTVerificationCode.class);
        // The code typed is the six-digit code the server texted to this new sender, found by
        // lastOtp.
        TestSupport.tapKeys(code.get(), lastOtp("9822033445"));
        TestSupport.runLooper(1000);

        ActivityController<DMTBeneficiaries> beneficiaries = TestSupport.open(code, DMTBeneficiaries.class);
        assertEquals("Vijay Kale", text(beneficiaries.get(), R.id.tvSenderName));
        // 25000 is the sender's monthly limit left, the same figure the error test sees in its
        // refusal message.
        assertEquals("25000", text(beneficiaries.get(), R.id.tvAvailable));
        // A newly registered sender starts with no beneficiaries.
        assertEquals(0, ((ListView) beneficiaries.get().findViewById(R.id.lvBeneficiaries)).getAdapter().getCount());

        beneficiaries.get().findViewById(R.id.fabAdd).performClick();
        ActivityController<DMTAddBeneficiary> add = TestSupport.open(beneficiaries, DMTAddBeneficiary.class);
        // txtBank is read straight from the activity; index 1 is the second bank option.
        choose(add.get().txtBank, 1);
        type(add.get(), R.id.txtIFSCCode, "MAHB0000123");
        type(add.get(), R.id.txtAccountNumber, "60198765432");
        // Verification asks the server for the account holder, whose answer fills the name field
        // checked below.
        add.get().findViewById(R.id.btnVerify).performClick();
        TestSupport.runLooper(1000);
        assertEquals("Kavita Jadhav", text(add.get(), R.id.txtBeneficiaryName));
        type(add.get(), R.id.txtBeneficiaryMobile, "9822055667");
        add.get().findViewById(R.id.btnAdd).performClick();
        TestSupport.runLooper(1000);
        // Returning to the list lets it show the beneficiary just added.
        TestSupport.back(beneficiaries, add);
        ListView list = beneficiaries.get().findViewById(R.id.lvBeneficiaries);
        // rows joins the given field of every row into a bracketed list, so a single entry reads
        // "[Kavita Jadhav]".
        assertEquals("[Kavita Jadhav]", TestSupport.rows(list, R.id.tvBeneficiaryName));

        // getView builds the first row's view so its select button can be clicked; clicking it
        // starts the transfer screen for that beneficiary.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnSelect).performClick();
        ActivityController<DMTMoneyTransfer> transfer = TestSupport.open(beneficiaries, DMTMoneyTransfer.class);
        // Mode 0 is IMPS; 1000 with a CCF of 10.00 gives the 1010.00 total below.
        pay(transfer, 0, "1000");
        ActivityController<DMTReceipt> receipt = TestSupport.open(transfer, DMTReceipt.class);
        assertEquals("Kavita Jadhav", text(receipt.get(), R.id.tvBeneficiaryName));
        assertEquals("IMPS", text(receipt.get(), R.id.tvMode));
        assertEquals("10.00", text(receipt.get(), R.id.tvCCF));
        assertEquals("₹ 1010.00", text(receipt.get(), R.id.tvTotalAmount));
        assertEquals(string(R.string.success), text(receipt.get(), R.id.tvStatus));
        // The server's newest transfer must be the one the receipt shows, matched by its reference
        // number.
        JSONObject recorded = lastTransfer();
        assertEquals(recorded.getString("ref_no"), text(receipt.get(), R.id.tvReferenceNumber));
        assertEquals("9822033445 60198765432 1000.00", recorded.getString("sender") + " " + recorded.getString("account_number") + " " + recorded.getString("amount"));
        // 2500.00 less the 1010.00 total, amount and CCF together, leaves 1490.00.
        assertEquals("1490.00", server.account(MOBILE).getString("dmt_balance"));

        // Back on the list, the beneficiary is deleted.
        receipt.pause().stop().destroy();
        // The beneficiaries screen is resumed after the receipt is destroyed, so the delete click
        // runs on a live list.
        beneficiaries.resume();
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnDelete).performClick();
        TestSupport.runLooper(1000);
        assertEquals(0, list.getAdapter().getCount());
        // 25000 less the 1000 sent is 24000; the 10.00 CCF does not count against the sender's
        // limit.
        assertEquals("24000", text(beneficiaries.get(), R.id.tvAvailable));
    }

    /** The hub's charges tile lists each mode's CCF, commission and net charges for an amount. */
    @Test
    public void chargesListEachModeForAnAmount() {
        // Charges are reached from the hub directly, without opening the money transfer screen.
        ActivityController<MoneyTransferAEPS> hub = openHub(signIn(MOBILE, PASSWORD, PIN));
        hub.get().findViewById(R.id.dmt_charges).performClick();
        ActivityController<DMTCharges> charges = TestSupport.open(hub, DMTCharges.class);
        assertSecure(charges.get());
        type(charges.get(), R.id.txtAmount, "5000");
        charges.get().findViewById(R.id.btnSearch).performClick();
        // The search sends the amount to the server and fills the layout from its answer.
        TestSupport.runLooper(1000);
        ViewGroup rows = charges.get().findViewById(R.id.chargesLayout);
        assertEquals("[IMPS, NEFT]", TestSupport.rows(rows, R.id.tvMode));
        // For 5000 the CCF is 50.00 in both IMPS and NEFT.
        assertEquals("[50.00, 50.00]", TestSupport.rows(rows, R.id.tvCCF));
        assertEquals("[20.00, 15.00]", TestSupport.rows(rows, R.id.tvCommissionWithoutGST));
        // Net charges are the CCF less the commission: 50.00 - 20.00 = 30.00 for IMPS and 50.00 -
        // 15.00 = 35.00 for NEFT.
        assertEquals("[30.00, 35.00]", TestSupport.rows(rows, R.id.tvNetCharges));
        // The newest request sent to the server carries the amount exactly as typed.
        assertEquals("5000", last(server.requests()).fields.optString("amount"));
    }

    /**
     * After a transfer, the DMT screen's wallet summary shows today's debit, the transfer
     * history lists it and opens its details, receipt and dispute, and the earning shows the
     * commission.
     */
    @Test
    public void walletSummaryHistoryAndEarningShowTheTransfer() throws JSONException {
        ActivityController<MoneyTransfer> dmt = openMoneyTransfer();
        // The seeded sender's first beneficiary is the one the history later names as Sunil Pawar.
        ActivityController<DMTMoneyTransfer> transfer = openSeededBeneficiary(dmt);
        // 2000 by IMPS; its CCF of 20.00 makes the 2020.00 debit listed below.
        pay(transfer, 0, "2000");
        // Read right after paying, so its txn_id and ref_no can be compared with the history,
        // details, receipt and dispute.
        JSONObject recorded = lastTransfer();
        // Resumes the DMT screen so its summary, history and earning tiles can be clicked in turn.
        dmt.resume();

        dmt.get().findViewById(R.id.dmt_wallet_summary).performClick();
        ActivityController<DMTWalletSummary> summary = TestSupport.open(dmt, DMTWalletSummary.class);
        TestSupport.runLooper(1000);
        ListView entries = summary.get().findViewById(R.id.lvWalletSummary);
        assertEquals("[- ₹ 2020.00]", TestSupport.rows(entries, R.id.tvAmount));
        // The balance after the debit is 2500.00 - 2020.00 = 480.00.
        assertEquals("[₹ 480.00]", TestSupport.rows(entries, R.id.tvBalance));
        // The summary screen is destroyed before the next tile of the same DMT screen is clicked.
        summary.pause().stop().destroy();

        dmt.get().findViewById(R.id.dmt_transaction_history).performClick();
        ActivityController<DMTTransactionHistory> history = TestSupport.open(dmt, DMTTransactionHistory.class);
        TestSupport.runLooper(1000);
        ListView list = history.get().findViewById(R.id.lvTransactionList);
        assertEquals("[Sunil Pawar]", TestSupport.rows(list, R.id.tvReceiver));
        // The list shows the server's transaction ID with a "Tx. ID " prefix.
        assertEquals("[Tx. ID " + recorded.getString("txn_id") + "]", TestSupport.rows(list, R.id.tvTransactionID));
        assertEquals("[" + string(R.string.success) + "]", TestSupport.rows(list, R.id.tvStatus));
        // Clicking the row itself, not a button inside it, opens the transaction's details.
        list.getAdapter().getView(0, null, list).performClick();
        ActivityController<DMTTransactionHistoryDetails> details = TestSupport.open(history, DMTTransactionHistoryDetails.class);
        assertEquals("State Bank of India", text(details.get(), R.id.tvBank));
        // The details carry the same 20.00 CCF charged on 2000.
        assertEquals("20.00", text(details.get(), R.id.tvCCF));
        assertEquals(recorded.getString("ref_no"), text(details.get(), R.id.tvReferenceNumber));
        details.get().findViewById(R.id.btnReceipt).performClick();
        ActivityController<DMTReceipt> receipt = TestSupport.open(details, DMTReceipt.class);
        assertEquals("Sunil Pawar", text(receipt.get(), R.id.tvBeneficiaryName));
        // The receipt rebuilt from the history shows the full 2020.00, amount plus CCF.
        assertEquals("₹ 2020.00", text(receipt.get(), R.id.tvTotalAmount));
        receipt.pause().stop().destroy();
        // After the receipt is destroyed the details screen is resumed, so its dispute button can
        // be clicked.
        details.resume();
        details.get().findViewById(R.id.btnRaiseDispute).performClick();
        Intent dispute = shadowOf(details.get()).getNextStartedActivity();
        assertEquals(Dispute.class.getName(), dispute.getComponent().getClassName());
        // The dispute screen is given the transaction's ID in the "TransactionID" extra; the
        // dispute screen itself is not opened.
        assertEquals(recorded.getString("txn_id"), dispute.getStringExtra("TransactionID"));

        dmt.get().findViewById(R.id.dmt_my_earning).performClick();
        ActivityController<DMTMyEarning> earning = TestSupport.open(dmt, DMTMyEarning.class);
        TestSupport.runLooper(1000);
        // 0.4% commission on 2000, less 5% TDS.
        assertEquals("[₹ 7.60]", TestSupport.rows(earning.get().findViewById(R.id.lvEarning), R.id.tvCommission));
        // The total matches the single row, since this is the only transfer made in the test: 0.4%
        // of 2000 is 8.00, and 5% of that, 0.40, is taken off.
        assertEquals(string(R.string.commission) + ": ₹ 7.60", text(earning.get(), R.id.tvTotalCommission));
    }

    /**
     * The hub's Eko tile: a new customer registers with a birth date and the OTP sent to it, adds
     * a recipient whose account the bank verifies, and sends money by NEFT from the fixed location
     * after the PIN; the receipt shows it and the DMT wallet is debited.
     */
    @Test
    public void ekoTransferRegistersCustomerAddsRecipientAndPays() throws JSONException {
        // Fine location is granted before any screen opens, because the recorded transfer must
        // carry a location, checked at the end against the fixed coordinates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MoneyTransferAEPS> hub = openHub(signIn(MOBILE, PASSWORD, PIN));
        hub.get().findViewById(R.id.eko_money_transfer).performClick();
        ActivityController<EkoMobileVerification> verify = TestSupport.open(hub, EkoMobileVerification.class);
        assertSecure(verify.get());
        submitMobile(verify, "9822044556");

        ActivityController<EkoCustomerRegistration> register = TestSupport.open(verify, EkoCustomerRegistration.class);
        type(register.get(), R.id.txtName, "Meena Gaikwad");
        // The month argument is zero-based, so 5 is June: the field shows 15/06/1990 and the
        // request sends 1990-06-15.
        pickDate(register.get(), R.id.txtBirthDate, 1990, 5, 15);
        assertEquals("15/06/1990", text(register.get(), R.id.txtBirthDate));
        type(register.get(), R.id.txtAddress, "Shivaji Chowk, Karad");
        register.get().findViewById(R.id.btnRegister).performClick();
        TestSupport.runLooper(1000);
        // The server receives the birth date in year-month-day form, not in the form the field
        // shows.
        assertEquals("1990-06-15", last(server.requests()).fields.getString("dob"));

        ActivityController<EkoVerifyOTP> otp = TestSupport.open(register, EkoVerifyOTP.class);
        TestSupport.tapKeys(otp.get(), lastOtp("9822044556"));
        TestSupport.runLooper(1000);
        // Backing out of the OTP and registration screens returns to mobile verification, which
        // then starts the recipients screen.
        TestSupport.back(register, otp);
        TestSupport.back(verify, register);
        TestSupport.runLooper(1000);

        // The recipients list is opened from the verification screen, not from registration.
        ActivityController<EkoRecipients> recipients = TestSupport.open(verify, EkoRecipients.class);
        assertEquals("Meena Gaikwad", text(recipients.get(), R.id.tvSenderName));
        assertEquals("25000", text(recipients.get(), R.id.tvAvailable));
        recipients.get().findViewById(R.id.fabAdd).performClick();
        ActivityController<EkoAddRecipient> add = TestSupport.open(recipients, EkoAddRecipient.class);
        // Choosing the first bank fills its default IFSC, which is then overwritten with a branch
        // code.
        choose(add.get().bankInput, 0);
        assertEquals("SBIN0000001", text(add.get(), R.id.txtIFSCCode));
        type(add.get(), R.id.txtIFSCCode, "SBIN0000456");
        type(add.get(), R.id.txtAccountNumber, "30912345001");
        // The typed name "Sunil" is replaced by the holder name the bank returns, so the list
        // shows "Sunil Pawar".
        type(add.get(), R.id.txtBeneficiaryName, "Sunil");
        type(add.get(), R.id.txtBeneficiaryMobile, "9822099887");
        addVerified(recipients, add, "Sunil Pawar");
        ListView list = recipients.get().findViewById(R.id.lvBeneficiaries);
        assertEquals("[Sunil Pawar]", TestSupport.rows(list, R.id.tvBeneficiaryName));

        list.getAdapter().getView(0, null, list).findViewById(R.id.btnSelect).performClick();
        ActivityController<EkoMoneyTransfer> transfer = TestSupport.open(recipients, EkoMoneyTransfer.class);
        // Index 1 of the mode list is NEFT, as the receipt confirms.
        choose(transfer.get().modeInput, 1);
        type(transfer.get(), R.id.txtAmount, "1500");
        viewCharges(transfer);
        // For 1500 the CCF is 15.00, giving the 1515.00 total on the receipt.
        assertEquals("15.00", text(transfer.get(), R.id.tvCCF));
        confirmTransfer(transfer);
        // The confirmation's answer is awaited before the PIN is entered.
        TestSupport.runLooper(1000);
        enterPin(transfer, PIN);
        TestSupport.runLooper(1000);

        ActivityController<DMTReceipt> receipt = TestSupport.open(transfer, DMTReceipt.class);
        assertEquals("Sunil Pawar", text(receipt.get(), R.id.tvBeneficiaryName));
        assertEquals("NEFT", text(receipt.get(), R.id.tvMode));
        assertEquals("₹ 1515.00", text(receipt.get(), R.id.tvTotalAmount));
        JSONObject recorded = lastTransfer();
        assertEquals(recorded.getString("ref_no"), text(receipt.get(), R.id.tvReferenceNumber));
        assertEquals("eko 9822044556 30912345001", recorded.getString("provider") + " " + recorded.getString("sender") + " " + recorded.getString("account_number"));
        // The location is recorded as the fixed latitude and longitude joined by a single space.
        assertEquals(FusedLocationProviderClient.FIXED_LATITUDE + " " + FusedLocationProviderClient.FIXED_LONGITUDE, recorded.getString("location"));
        // 2500.00 less 1515.00 leaves 985.00.
        assertEquals("985.00", server.account(MOBILE).getString("dmt_balance"));
    }

    /**
     * Go Processing (nothing opens its first screen in the code; opened as its code reads it):
     * a new sender registers with its state, verifies its mobile by OTP, adds a beneficiary confirmed
     * by OTP, and sends money after the charges, the PIN and the transfer's OTP; the receipt shows it.
     */
    @Test
    public void goProcessingTransferConfirmsEachStepByOtp() throws JSONException {
        // Only the signed-in state is needed here; the returned home controller is not used.
        signIn(MOBILE, PASSWORD, PIN);
        // Built and set up directly, since the flow is not reached by clicking through from home.
        ActivityController<GPMobileVerification> verify = Robolectric.buildActivity(GPMobileVerification.class).setup();
        assertSecure(verify.get());
        submitMobile(verify, "9822066778");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue).performClick();

        ActivityController<GPSenderRegistration> register = TestSupport.open(verify, GPSenderRegistration.class);
        type(register.get(), R.id.txtCustomerName, "Rahul Deshmukh");
        type(register.get(), R.id.txtAddress, "Station Road");
        type(register.get(), R.id.txtCity, "Satara");
        // State index 1 is sent to the server as "MH", checked below.
        register.get().spState.setSelection(1);
        type(register.get(), R.id.txtPincode, "415001");
        register.get().findViewById(R.id.btnRegister).performClick();
        TestSupport.runLooper(1000);
        assertEquals("MH", last(server.requests()).fields.getString("state"));

        // Registration leads back to mobile verification; submitting the same number again, now
        // registered, leads to the OTP screen.
        verify = TestSupport.open(register, GPMobileVerification.class);
        submitMobile(verify, "9822066778");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue).performClick();
        // This OTP verifies the mobile of the sender who has just registered.
        ActivityController<GPVerificationCode> code = TestSupport.open(verify, GPVerificationCode.class);
        TestSupport.tapKeys(code.get(), lastOtp("9822066778"));
        TestSupport.runLooper(1000);

        ActivityController<GPBeneficiaries> beneficiaries = TestSupport.open(code, GPBeneficiaries.class);
        assertEquals("9822066778", text(beneficiaries.get(), R.id.tvMobileNumber));
        beneficiaries.get().findViewById(R.id.fabAdd).performClick();
        ActivityController<GPAddBeneficiary> add = TestSupport.open(beneficiaries, GPAddBeneficiary.class);
        choose(add.get().beneficiaryBank, 0);
        type(add.get(), R.id.txtBeneficiaryName, "Sunil Pawar");
        type(add.get(), R.id.txtAccountNumber, "30912345001");
        type(add.get(), R.id.txtIFSCCode, "SBIN0000456");
        add.get().findViewById(R.id.btnAdd).performClick();
        TestSupport.runLooper(1000);
        // Adding the beneficiary is confirmed by a further OTP, sent to the sender's mobile.
        ActivityController<GPAddBeneficiaryVerificationCode> addCode = TestSupport.open(add, GPAddBeneficiaryVerificationCode.class);
        TestSupport.tapKeys(addCode.get(), lastOtp("9822066778"));
        TestSupport.runLooper(1000);
        // Backing out of both the OTP and the add screen returns to the list, which then shows the
        // new beneficiary.
        TestSupport.back(add, addCode);
        TestSupport.back(beneficiaries, add);
        ListView list = beneficiaries.get().findViewById(R.id.lvBeneficiaries);
        assertEquals("[Sunil Pawar]", TestSupport.rows(list, R.id.tvBeneficiaryName));

        list.getAdapter().getView(0, null, list).findViewById(R.id.btnSelect).performClick();
        ActivityController<GPMoneyTransfer> transfer = TestSupport.open(beneficiaries, GPMoneyTransfer.class);
        // Mode 0 is IMPS, as the receipt confirms.
        choose(transfer.get().txtMode, 0);
        type(transfer.get(), R.id.txtAmount, "700");
        viewCharges(transfer);
        // 700 plus this 10.00 fee gives the 710.00 total on the receipt.
        assertEquals("10.00", text(transfer.get(), R.id.tvCustomerFee));
        confirmTransfer(transfer);
        // Unlike the Eko flow, the PIN is entered without running the looper after the
        // confirmation.
        enterPin(transfer, PIN);
        TestSupport.runLooper(1000);
        // Nothing is debited after the PIN; the balance changes only once the transfer's own OTP
        // is accepted.
        assertEquals("2500.00", server.account(MOBILE).getString("dmt_balance"));

        ActivityController<GPTransferVerificationCode> transferCode = TestSupport.open(transfer, GPTransferVerificationCode.class);
        TestSupport.tapKeys(transferCode.get(), lastOtp("9822066778"));
        TestSupport.runLooper(1000);
        // Leaving the OTP screen returns to the transfer screen, which has started the receipt.
        TestSupport.back(transfer, transferCode);
        ActivityController<DMTReceipt> receipt = TestSupport.open(transfer, DMTReceipt.class);
        assertEquals("Sunil Pawar", text(receipt.get(), R.id.tvBeneficiaryName));
        assertEquals("IMPS", text(receipt.get(), R.id.tvMode));
        assertEquals("₹ 710.00", text(receipt.get(), R.id.tvTotalAmount));
        JSONObject recorded = lastTransfer();
        assertEquals(recorded.getString("ref_no"), text(receipt.get(), R.id.tvReferenceNumber));
        assertEquals("gp 9822066778", recorded.getString("provider") + " " + recorded.getString("sender"));
        // 2500.00 less 710.00 leaves 1790.00.
        assertEquals("1790.00", server.account(MOBILE).getString("dmt_balance"));
    }

    /**
     * InstantPay (nothing opens its first screen in the code; opened as its code reads it): a
     * new remitter registers with the OTP sent to it, adds a beneficiary whose account is verified,
     * sends money with the OTP sent to the member after the charges and the PIN, and deletes the
     * beneficiary with the remitter's OTP.
     */
    @Test
    public void instantPayTransferWithMemberOtpAndDeleteWithRemitterOtp() throws JSONException {
        // Location permission is granted first, as in the Eko flow, before the InstantPay screens
        // open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        signIn(MOBILE, PASSWORD, PIN);
        // Built and set up directly, like the Go Processing verification screen.
        ActivityController<INSTPayMobileVerification> verify = Robolectric.buildActivity(INSTPayMobileVerification.class).setup();
        assertSecure(verify.get());
        submitMobile(verify, "9822077889");

        ActivityController<INSTPayRemitterRegistration> register = TestSupport.open(verify, INSTPayRemitterRegistration.class);
        type(register.get(), R.id.txtFirstName, "Sachin");
        type(register.get(), R.id.txtLastName, "Mane");
        type(register.get(), R.id.txtPincode, "415110");
        register.get().findViewById(R.id.btnRegister).performClick();
        TestSupport.runLooper(1000);
        ActivityController<INSTPayRemitterVerificationCode> code = TestSupport.open(register, INSTPayRemitterVerificationCode.class);
        TestSupport.tapKeys(code.get(), lastOtp("9822077889"));
        TestSupport.runLooper(1000);
        // Backing out of the code and registration screens returns to verification, which then
        // starts the beneficiaries list.
        TestSupport.back(register, code);
        TestSupport.back(verify, register);
        TestSupport.runLooper(1000);

        ActivityController<INSTPayBeneficiaries> beneficiaries = TestSupport.open(verify, INSTPayBeneficiaries.class);
        assertEquals("Sachin Mane", text(beneficiaries.get(), R.id.tvSenderName));
        beneficiaries.get().findViewById(R.id.fabAdd).performClick();
        ActivityController<INSTPayAddBeneficiary> add = TestSupport.open(beneficiaries, INSTPayAddBeneficiary.class);
        choose(add.get().beneficiaryBank, 1);
        type(add.get(), R.id.txtIFSCCode, "MAHB0000123");
        type(add.get(), R.id.txtAccountNumber, "60198765432");
        type(add.get(), R.id.txtBeneficiaryName, "Kavita");
        // The bank's holder name "Kavita Jadhav" replaces the typed "Kavita".
        addVerified(beneficiaries, add, "Kavita Jadhav");
        ListView list = beneficiaries.get().findViewById(R.id.lvBeneficiaries);
        assertEquals("[Kavita Jadhav]", TestSupport.rows(list, R.id.tvBeneficiaryName));

        list.getAdapter().getView(0, null, list).findViewById(R.id.btnSelect).performClick();
        ActivityController<INSTPayMoneyTransfer> transfer = TestSupport.open(beneficiaries, INSTPayMoneyTransfer.class);
        choose(transfer.get().modeField, 0);
        type(transfer.get(), R.id.txtAmount, "1200");
        viewCharges(transfer);
        // For 1200 the charges are 12.00, making the 1212.00 total.
        assertEquals("12.00", text(transfer.get(), R.id.tvCharges));
        // This OTP goes to the signed-in member's MOBILE, not to the remitter, as the next lastOtp
        // call shows.
        transfer.get().findViewById(R.id.btnSendOTP).performClick();
        TestSupport.runLooper(1000);
        // The member's OTP is typed into a field on the transfer screen itself, not on a separate
        // keypad screen.
        type(transfer.get(), R.id.txtOTP, lastOtp(MOBILE));
        type(transfer.get(), R.id.txtRemark, "Rent");
        confirmTransfer(transfer);
        TestSupport.runLooper(1000);
        enterPin(transfer, PIN);
        TestSupport.runLooper(1000);

        ActivityController<DMTReceipt> receipt = TestSupport.open(transfer, DMTReceipt.class);
        assertEquals("Kavita Jadhav", text(receipt.get(), R.id.tvBeneficiaryName));
        assertEquals("₹ 1212.00", text(receipt.get(), R.id.tvTotalAmount));
        JSONObject recorded = lastTransfer();
        assertEquals(recorded.getString("ref_no"), text(receipt.get(), R.id.tvReferenceNumber));
        assertEquals("instpay 9822077889 Rent", recorded.getString("provider") + " " + recorded.getString("sender") + " " + recorded.getString("remark"));
        // 2500.00 less 1212.00 leaves 1288.00.
        assertEquals("1288.00", server.account(MOBILE).getString("dmt_balance"));
        receipt.pause().stop().destroy();

        // Resumed after the receipt is destroyed, so the delete button works on the live list.
        beneficiaries.resume();
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnDelete).performClick();
        // Delete first asks for confirmation; its positive button starts the remitter's OTP
        // screen.
        ShadowDialog.getLatestDialog().findViewById(dev.shreyaspatil.MaterialDialog.R.id.button_positive).performClick();
        TestSupport.runLooper(1000);
        code = TestSupport.open(beneficiaries, INSTPayRemitterVerificationCode.class);
        // The deletion is confirmed with the remitter's OTP, not with the member's.
        TestSupport.tapKeys(code.get(), lastOtp("9822077889"));
        TestSupport.runLooper(1000);
        TestSupport.back(beneficiaries, code);
        TestSupport.runLooper(1000);
        // The list the test already holds is the one read, so after the OTP it must have been
        // reloaded with no rows.
        assertEquals(0, list.getAdapter().getCount());
    }

    /**
     * A distributor credits its downline retailer's DMT wallet from the hub's fund transfer
     * tile, and debits its recharge wallet from the settings tab; each amount moves between the
     * two accounts and shows in the member credit/debit report and the transaction report.
     */
    @Test
    public void distributorCreditsAndDebitsItsDownline() throws JSONException {
        // The distributor signs in with its own password and PIN.
        ActivityController<HomeActivity> home = signIn(DISTRIBUTOR, "Dist@2024", "2468");
        ActivityController<MoneyTransferAEPS> hub = openHub(home);
        // The fund transfer tile is checked to be visible when the distributor is signed in.
        assertEquals(View.VISIBLE, hub.get().findViewById(R.id.dmt_fund_transfer).getVisibility());
        hub.get().findViewById(R.id.dmt_fund_transfer).performClick();
        ActivityController<FundTransfer> members = TestSupport.open(hub, FundTransfer.class);
        TestSupport.runLooper(1000);
        assertEquals("[Kiran Pawar, Meena Kulkarni]", TestSupport.rows(members.get().listView, R.id.txtName));
        // Both downline members start with 0.00 in the DMT balance this list shows.
        assertEquals("[₹ 0.00, ₹ 0.00]", TestSupport.rows(members.get().listView, R.id.txtBalance));
        // Credits 1000 to the first member, Kiran Pawar.
        fundTransfer(members, string(R.string.add_funding), "1000");
        assertEquals(string(R.string.fund_transfer_successful), ShadowToast.getTextOfLatestToast());
        assertEquals("[₹ 1000.00, ₹ 0.00]", TestSupport.rows(members.get().listView, R.id.txtBalance));
        // The 1000 leaves the distributor's DMT wallet, now 9000.00, and reaches the member's, up
        // from 0.00 to 1000.00.
        assertEquals("9000.00 1000.00", server.account(DISTRIBUTOR).getString("dmt_balance") + " " + server.account(MEMBER).getString("dmt_balance"));
        members.pause().stop().destroy();
        // Both the member list and the hub are torn down so home can be resumed for the settings
        // tab.
        hub.pause().stop().destroy();

        home.resume();
        openTab(home.get(), R.id.navigation_settings);
        // The settings tab's other-services grid is searched for the row whose text is
        // add_debit_fund.
        TestSupport.row(home.get().findViewById(R.id.glOtherServices), R.id.textView, string(R.string.add_debit_fund)).performClick();
        members = TestSupport.open(home, FundTransfer.class);
        TestSupport.runLooper(1000);
        // This list shows the recharge wallet balances, not the DMT ones: the first member's
        // 1002.00 drops to 502.00 after the debit.
        assertEquals("[₹ 1002.00, ₹ 451.00]", TestSupport.rows(members.get().listView, R.id.txtBalance));
        // Debits 500 from the first member's recharge wallet.
        fundTransfer(members, string(R.string.deduct_funding), "500");
        assertEquals(string(R.string.fund_transfer_successful), ShadowToast.getTextOfLatestToast());
        // The member's 1002.00 falls to 502.00 and the 500 reaches the distributor, from 17900.00
        // to 18400.00.
        assertEquals("18400.00 502.00", server.account(DISTRIBUTOR).getString("wallet_balance") + " " + server.account(MEMBER).getString("wallet_balance"));
        JSONObject entry = TestSupport.last(server.state().getJSONArray("ledger"));
        // The ledger's newest entry is the credit side of the debit, 500.00 with its fund-transfer
        // remark.
        assertEquals("2001 500.00 Fund transfer from RT2002", entry.getString("customer_id") + " " + entry.getString("credit_amount") + " " + entry.getString("remark"));

        // Both show in the member credit/debit report, and the debit in the transaction report.
        ListView transfers = TestSupport.openReport(home.get(), 10).findViewById(R.id.lvReport);
        // Newest first: the 500 debit is listed above the earlier 1000 credit.
        assertEquals("[Kiran Pawar, Kiran Pawar]", TestSupport.rows(transfers, R.id.tvMemberName));
        assertEquals("[₹ 500, ₹ 1000]", TestSupport.rows(transfers, R.id.tvAmount));
        assertEquals("[" + string(R.string.debit) + ", " + string(R.string.credit) + "]", TestSupport.rows(transfers, R.id.tvStatus));
        // The transaction report lists only the debit, since only it moved the recharge wallet.
        ListView entries = TestSupport.openReport(home.get(), 7).findViewById(R.id.lvReport);
        assertEquals("[Kiran Pawar]", TestSupport.rows(entries, R.id.tvNumber));
        assertEquals("[500]", TestSupport.rows(entries, R.id.tvRechargeAmount));
        assertEquals("[" + string(R.string.debit) + "]", TestSupport.rows(entries, R.id.tvStatus));
        // The opening balance is the distributor's 17900.00 before the 500 was added, 18400.00
        // less 500.
        assertEquals("[17900.00]", TestSupport.rows(entries, R.id.tvOpeningBalance));
    }

    /**
     * The error paths of the money transfer screens: a wrong OTP leaves the sender unregistered; a
     * short IFSC is refused on the screen and an account the bank doesn't know by the server; an
     * amount above the sender's monthly limit and one above the DMT balance with its charges are
     * refused, and nothing is debited.
     */
    @Test
    public void wrongOtpInvalidAccountAndAmountsOverLimitOrBalanceAreRefused() throws JSONException {
        ActivityController<MoneyTransfer> dmt = openMoneyTransfer();
        dmt.get().findViewById(R.id.dmt_money_transfer).performClick();
        ActivityController<DMTMobileVerification> verify = TestSupport.open(dmt, DMTMobileVerification.class);
        submitMobile(verify, "9822033445");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue).performClick();
        ActivityController<DMTSenderRegistration> register = TestSupport.open(verify, DMTSenderRegistration.class);
        type(register.get(), R.id.txtSenderName, "Vijay Kale");
        register.get().findViewById(R.id.btnRegister).performClick();
        TestSupport.runLooper(1000);
        ActivityController<DMTVerificationCode> code = TestSupport.open(register, DMTVerificationCode.class);
        // Picks a six-digit code that can never equal the one sent: 111111 if the server sent
        // 000000, otherwise 000000.
        TestSupport.tapKeys(code.get(), lastOtp("9822033445").equals("000000") ? "111111" : "000000");
        TestSupport.runLooper(1000);
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        // After the refusal the OTP field is cleared and the screen stays open, so the code can be
        // typed again.
        assertEquals("", text(code.get(), R.id.otp_view));
        assertTrue(!code.get().isFinishing());
        // The newest sender recorded on the server, the one just registering, must still be
        // unverified.
        assertTrue(!TestSupport.last(server.state().getJSONObject("dmt").getJSONArray("senders")).getBoolean("verified"));
        code.pause().stop().destroy();
        dmt.resume();

        // The seeded sender already has a beneficiary, so the refused cases below can use it.
        ActivityController<DMTBeneficiaries> beneficiaries = openSeededSender(dmt);
        beneficiaries.get().findViewById(R.id.fabAdd).performClick();
        ActivityController<DMTAddBeneficiary> add = TestSupport.open(beneficiaries, DMTAddBeneficiary.class);
        choose(add.get().txtBank, 1);
        type(add.get(), R.id.txtBeneficiaryName, "Kavita Jadhav");
        // "MAHB012" has seven characters and is refused on the screen with a field error.
        type(add.get(), R.id.txtIFSCCode, "MAHB012");
        type(add.get(), R.id.txtAccountNumber, "60198765432");
        type(add.get(), R.id.txtBeneficiaryMobile, "9822055667");
        add.get().findViewById(R.id.btnAdd).performClick();
        TestSupport.runLooper(500);
        assertEquals(string(R.string.please_enter_valid_ifsc_code), add.get().txtIFSCCode.getError().toString());
        // asked confirms no add-beneficiary request reached the server, so the check stopped the
        // add before any call.
        assertTrue(!asked(server, ApiEndpoints.ADD_BENEFICIARY));
        // A well-formed IFSC with an account the server does not know; the refusal this time comes
        // from the server's answer.
        type(add.get(), R.id.txtIFSCCode, "MAHB0000999");
        add.get().findViewById(R.id.btnVerify).performClick();
        TestSupport.runLooper(1000);
        assertEquals("Invalid account number or IFSC", ShadowToast.getTextOfLatestToast());
        // After a failed verification the name field stays enabled, so the name can still be
        // typed.
        assertTrue(add.get().txtBeneficiaryName.isEnabled());
        add.pause().stop().destroy();
        beneficiaries.resume();

        ListView list = beneficiaries.get().findViewById(R.id.lvBeneficiaries);
        // The first row is the seeded beneficiary, used for both refused payments.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnSelect).performClick();
        ActivityController<DMTMoneyTransfer> transfer = TestSupport.open(beneficiaries, DMTMoneyTransfer.class);
        // 26000 is over the 25000 left this month for the sender, so it is refused before any
        // debit.
        pay(transfer, 0, "26000");
        assertEquals("Amount is above the sender's limit left this month (25000.00)", ShadowToast.getTextOfLatestToast());
        // The refused transfer leaves the screen open, so the next payment is made on the same
        // screen.
        assertTrue(!transfer.get().isFinishing());
        // 2495 and its CCF of 24.95 come to more than the 2500 in the DMT wallet.
        pay(transfer, 0, "2495");
        // The message is the one shown when the amount and its charges exceed the DMT balance.
        assertEquals("Insufficient DMT wallet balance", ShadowToast.getTextOfLatestToast());
        // After both refusals the DMT balance is still the seeded 2500.00.
        assertEquals("2500.00", server.account(MOBILE).getString("dmt_balance"));
        // No transfer has been recorded, neither the refused ones nor any from the unregistered
        // sender.
        assertEquals(0, server.state().getJSONObject("dmt").getJSONArray("transfers").length());
    }

    // Steps.

    /** Home's money-transfer tile: the hub, with its balances loaded. */
    private static ActivityController<MoneyTransferAEPS> openHub(ActivityController<HomeActivity> home) {
        // The money-transfer layout on home is the tile that starts the hub.
        home.get().findViewById(R.id.money_transfer_layout).performClick();
        ActivityController<MoneyTransferAEPS> hub = TestSupport.open(home, MoneyTransferAEPS.class);
        // The run lets the hub load its balances before callers read them.
        TestSupport.runLooper(1000);
        return hub;
    }

    /** Signs in and opens the generic provider's money transfer screen from the hub's start tile. */
    private static ActivityController<MoneyTransfer> openMoneyTransfer() {
        // Always signs in as the retailer, whose money transfer status is already active on the
        // server.
        ActivityController<MoneyTransferAEPS> hub = openHub(signIn(MOBILE, PASSWORD, PIN));
        hub.get().findViewById(R.id.dmt_money_transfer).performClick();
        // The start tile asks the server for the status before starting a screen, so the looper
        // must run before the screen can be opened.
        TestSupport.runLooper(1000);
        ActivityController<MoneyTransfer> transfer = TestSupport.open(hub, MoneyTransfer.class);
        // A second run lets the screen load its balance and member name.
        TestSupport.runLooper(1000);
        return transfer;
    }

    /** From the DMT screen's transfer tile, the seeded sender's first beneficiary: its transfer screen, with the modes loaded. */
    private static ActivityController<DMTMoneyTransfer> openSeededBeneficiary(ActivityController<MoneyTransfer> dmt) {
        ActivityController<DMTBeneficiaries> beneficiaries = openSeededSender(dmt);
        ListView list = beneficiaries.get().findViewById(R.id.lvBeneficiaries);
        // The seeded sender's first row is selected; callers rely on it being the seeded
        // beneficiary.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnSelect).performClick();
        ActivityController<DMTMoneyTransfer> transfer = TestSupport.open(beneficiaries, DMTMoneyTransfer.class);
        // The shorter run is enough for the transfer screen to load its modes before pay chooses
        // one.
        TestSupport.runLooper(500);
        return transfer;
    }

    /** From the DMT screen's transfer tile, the seeded sender: its beneficiaries. */
    private static ActivityController<DMTBeneficiaries> openSeededSender(ActivityController<MoneyTransfer> dmt) {
        dmt.get().findViewById(R.id.dmt_money_transfer).performClick();
        ActivityController<DMTMobileVerification> verify = TestSupport.open(dmt, DMTMobileVerification.class);
        // SENDER is already registered, so the Continue in the dialog that follows leads to its
        // beneficiaries rather than to registration.
        submitMobile(verify, SENDER);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue).performClick();
        ActivityController<DMTBeneficiaries> beneficiaries = TestSupport.open(verify, DMTBeneficiaries.class);
        // Lets the list load the sender's beneficiaries before callers read it.
        TestSupport.runLooper(500);
        return beneficiaries;
    }

    /** On the member list: the first member, the funding type, the amount and submit, back to the list with the answer. */
    private static void fundTransfer(ActivityController<FundTransfer> members, String type, String amount) {
        ListView list = members.get().listView;
        // performItemClick on position 0 starts the request screen for the first member, the same
        // member in both the credit and the debit.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ActivityController<FundTransferRequest> request = TestSupport.open(members, FundTransferRequest.class);
        // Compares the first funding type's text with the one asked for and chooses 0 on a match,
        // else 1; with add_funding first, deduct_funding gives 1.
        choose(request.get().fundingType, request.get().fundingType.getAdapter().getItem(0).toString().equals(type) ? 0 : 1);
        type(request.get(), R.id.txtAmount, amount);
        request.get().findViewById(R.id.btnSubmit).performClick();
        TestSupport.runLooper(1000);
        // After the submit, goes back and runs the looper so the list shows the balances the tests
        // read next.
        TestSupport.back(members, request);
        TestSupport.runLooper(1000);
    }

    /** On the transfer screen: the mode, the amount, the charges, the confirmation and the PIN, as far as the server's answer. */
    private static void pay(ActivityController<DMTMoneyTransfer> transfer, int mode, String amount) {
        // modeInput is read straight from the activity; the mode is chosen before the amount, as
        // the charges depend on both.
        choose(transfer.get().modeInput, mode);
        type(transfer.get(), R.id.txtAmount, amount);
        viewCharges(transfer);
        confirmTransfer(transfer);
        // The PIN is entered right after the confirmation without a looper run; the single run
        // that follows covers the server's answer.
        enterPin(transfer, PIN);
        // When the server refuses, as in the limit and balance cases, its message is left in the
        // latest toast rather than a receipt.
        TestSupport.runLooper(1000);
    }

    /** On a mobile verification screen: the mobile on its keypad and submit, as far as the server's answer. */
    private static void submitMobile(ActivityController<? extends Activity> verify, String mobile) {
        // The mobile is entered one digit at a time on the screen's keypad, not typed into a
        // field.
        TestSupport.tapKeys(verify.get(), mobile);
        // key_submit is used by all three verification screens this helper is given, generic, Eko
        // and InstantPay, and by Go Processing.
        verify.get().findViewById(R.id.key_submit).performClick();
        TestSupport.runLooper(1000);
    }

    /**
     * On an add-beneficiary screen with the account typed: verify, the account holder's name the bank
     * answers, OK, add, and back to the list.
     */
    private static void addVerified(ActivityController<? extends Activity> list, ActivityController<? extends Activity> add, String holder) {
        add.get().findViewById(R.id.btnVerify).performClick();
        TestSupport.runLooper(1000);
        // The verification answer is shown in a dialog whose holder name is checked before it is
        // closed with OK.
        Dialog verified = ShadowDialog.getLatestDialog();
        assertEquals(holder, text(verified, R.id.tvAccountHolderName));
        verified.findViewById(R.id.btnOK).performClick();
        // The beneficiary is added only after the verified dialog is closed, so the verified
        // holder name is the one sent.
        add.get().findViewById(R.id.btnAdd).performClick();
        TestSupport.runLooper(1000);
        // Returns to the list screen given, which then shows the new entry.
        TestSupport.back(list, add);
    }

    /** On a transfer screen with the amount typed: its charges, as far as the server's answer. */
    private static void viewCharges(ActivityController<? extends Activity> transfer) {
        transfer.get().findViewById(R.id.btnViewCharges).performClick();
        // The run lets the charges answer fill the fee fields that the tests read next.
        TestSupport.runLooper(1000);
    }

    /** On a transfer screen: transfer, and yes in the confirmation that asks. */
    private static void confirmTransfer(ActivityController<? extends Activity> transfer) {
        transfer.get().findViewById(R.id.btnTransfer).performClick();
        // getLatestDialog is the confirmation the transfer click just showed; its positive button
        // is the MaterialDialog library's.
        ShadowDialog.getLatestDialog().findViewById(dev.shreyaspatil.MaterialDialog.R.id.button_positive).performClick();
    }

    /** The last money transfer the server recorded. */
    private JSONObject lastTransfer() throws JSONException {
        // The newest entry of the server's DMT transfers; a JSONException is thrown if the dmt
        // object or its transfers array is missing.
        return TestSupport.last(server.state().getJSONObject("dmt").getJSONArray("transfers"));
    }

    /** The OTP of the last text message the server sent to this mobile. */
    private String lastOtp(String mobile) throws JSONException {
        // The server's sent messages are read once and scanned from the newest back.
        List<JSONObject> messages = server.messages();
        for (int i = messages.size() - 1; i >= 0; i--) {
            // \b on both sides stops a longer number from matching, so a ten-digit mobile in the
            // text is not taken for a code; only six digits standing alone match.
            Matcher otp = Pattern.compile("\\b(\\d{6})\\b").matcher(messages.get(i).getString("text"));
            // A message must be both to this mobile and carry a six-digit number; otherwise the
            // scan goes on to an older message.
            if (messages.get(i).getString("to").equals(mobile) && otp.find()) return otp.group(1);
        }
        // No matching message means the flow sent no code to this number, and the test fails here.
        throw new AssertionError("No OTP sent to " + mobile);
    }

    /**
     * Fails unless the window's flags include FLAG_SECURE, which stops Android from showing the
     * screen's contents in screenshots or on non-secure displays; the bitwise and is non-zero only
     * when that bit is set.
     */
    private static void assertSecure(Activity activity) {
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }
}
