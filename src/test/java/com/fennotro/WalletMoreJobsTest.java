/*
 * Robolectric tests that drive the wallet screens against an in-process test server: topping up by
 * a bank UPI link, sending a UPI collect request and watching its countdown, showing and sharing
 * the member's QR, paying another retailer, and moving money between the member's own wallets.
 * Each test signs in, opens screens by tapping views, lets the looper run, and then checks two
 * things: what the screens show, and what the server recorded in its state and account records. A
 * fresh server is started before every test, so balances and request lists begin from the same
 * seed each time. Private helpers open the menus, register a system chooser, and decode QR
 * bitmaps. A small content provider stands in for the media store.
 */
package com.fennotro;

import static com.fennotro.TestSupport.back;
import static com.fennotro.TestSupport.last;
import static com.fennotro.TestSupport.open;
import static com.fennotro.TestSupport.text;
import static com.fennotro.TestSupport.string;
import static com.fennotro.TestSupport.withText;
import static com.fennotro.TestSupport.signIn;
import static com.fennotro.TestSupport.enterPin;
import static com.fennotro.TestSupport.openTab;
import static com.fennotro.TestSupport.type;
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
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.fennotro.other_services.RTToRTTransfer;
import com.fennotro.other_services.RTToRTTransferPayment;
import com.fennotro.other_services.RetailerQRScanner;
import com.fennotro.patil_recharge.R;
import com.fennotro.profile.ProfileNew;
import com.fennotro.wallet.AddMoneyICICI;
import com.fennotro.wallet.AddMoneyMenu;
import com.fennotro.wallet.CollectPayRequest;
import com.fennotro.wallet.PaymentCountdown;
import com.fennotro.wallet.QRActivity;
import com.fennotro.wallet.RetailerQRView;
import com.fennotro.wallet.money_transfer.InternalPaymentTransfer;
import com.fennotro.wallet.money_transfer.MoneyTransferAEPS;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.InvertedLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.common.ApiEndpoints;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** Add money by UPI QR / intent, UPI collect request, my QR and share, retailer-to-retailer transfer, transfer between own wallets. */
@RunWith(RobolectricTestRunner.class)
public class WalletMoreJobsTest {
    /**
     * The signed-in retailer's credentials and PIN, plus a second retailer's number that is used
     * as the transfer target throughout.
     */
    private static final String MOBILE = "9876543210", PASSWORD = "Retail@2024", PIN = "4826", OTHER_RETAILER = "9823411111";

    /**
     * Replaced before each test, so state written by one test, such as ledger rows or request
     * lists, never leaks into another.
     */
    private AppServer server;

    @Before
    public void startServer() {
        // Because the server is new for every test, lists like upi_qr_requests or collect_requests
        // are absent until a request creates them, and the refusal test relies on that.
        server = TestSupport.startServerWithoutFingerprint();
    }

    /** The menu's UPI QR option, an amount: the top-up is asked for and its UPI link offered to the apps; the app's answer decides. */
    @Test
    public void addMoneyByUpiIntent() throws Exception {
        // Turns on the bank UPI option in the payment options and sets the message the menu is
        // expected to show under it.
        server.state().getJSONObject("payment_options").put("icici_bank", "1").put("icici_bank_msg", "Pay by UPI to your own collection account.");
        // Registered before any screen opens, so that when the top-up screen starts its chooser
        // intent, the package manager already knows an activity for it.
        deviceHasTheSystemChooser();
        ActivityController<HomeActivity> home = signIn(MOBILE, PASSWORD, PIN);
        ActivityController<AddMoneyMenu> menu = openMenu(home);
        assertEquals(View.VISIBLE, menu.get().findViewById(R.id.icici_layout).getVisibility());
        assertEquals("Pay by UPI to your own collection account.", text(menu.get(), R.id.tvICICIMsg));
        menu.get().findViewById(R.id.icici_layout).performClick();
        ActivityController<AddMoneyICICI> screen = open(menu, AddMoneyICICI.class);
        TestSupport.runLooper(1000);
        // The minimum-amount hint is read only after the screen's start-up work has had looper
        // time to finish.
        assertEquals("Minimum amount is ₹ 100", text(screen.get(), R.id.text1));

        type(screen.get(), R.id.txtUPIAmount, "500");
        screen.get().findViewById(R.id.btnPayAmount).performClick();
        TestSupport.runLooper(1000);
        // The last entry is the request this tap created, and its txn_ref is reused below to check
        // the UPI link.
        JSONObject asked = last(server.state().getJSONArray("upi_qr_requests"));
        assertEquals("500.00 pending", asked.getString("amount") + " " + asked.getString("status"));
        // The chooser is started for a result, so the same intent object is later passed to
        // receiveResult to deliver the UPI app's answers.
        Intent chooser = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent upi = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, upi.getAction());
        // The link carries the server's txn_ref as tr and the amount with two decimals (500
        // becomes 500.00), which ties the app payment to the pending request.
        assertEquals("upi://pay?pa=patilrecharge.1001@icici&pn=Patil%20Mobile%20Shoppe&tr=" + asked.getString("txn_ref")
                + "&am=500.00&cu=INR&tn=Wallet%20top-up", upi.getDataString());

        // The UPI app answers that the payment failed: the screen stays, nothing is credited.
        shadowOf(screen.get()).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("response", "txnId=AX12&Status=FAILURE"));
        assertFalse(screen.get().isFinishing());
        // The seed balance of 5000.00 is unchanged, which shows a FAILURE answer credits nothing.
        assertEquals("5000.00", server.account(MOBILE).getString("wallet_balance"));
        // Paid this time (the test's own answer): the screen closes.
        shadowOf(screen.get()).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("response", "txnId=AX13&Status=SUCCESS"));
        // A SUCCESS answer closes the screen; the balance is not checked here.
        assertTrue(screen.get().isFinishing());
    }

    /** The menu's collect request, a UPI id and an amount: the request goes to the payer's app, the countdown shows it and closes at the end. */
    @Test
    public void collectRequestCountsDown() throws JSONException {
        // Enables only the collect-request option for this test.
        server.state().getJSONObject("payment_options").put("collect_pay", "1");
        ActivityController<HomeActivity> home = signIn(MOBILE, PASSWORD, PIN);
        ActivityController<AddMoneyMenu> menu = openMenu(home);
        menu.get().findViewById(R.id.collect_pay_request_layout).performClick();
        ActivityController<CollectPayRequest> screen = open(menu, CollectPayRequest.class);
        TestSupport.runLooper(1000);
        assertEquals("Minimum amount is ₹ 100", text(screen.get(), R.id.text1));

        type(screen.get(), R.id.txtUPIID, "ramesh.patil@ybl");
        type(screen.get(), R.id.txtUPIAmount, "750");
        screen.get().findViewById(R.id.btnPayAmount).performClick();
        TestSupport.runLooper(1000);
        JSONObject request = last(server.state().getJSONArray("collect_requests"));
        // The amount is typed as 750 and recorded by the server as 750.00, still pending.
        assertEquals("ramesh.patil@ybl 750.00 pending", request.getString("upi") + " " + request.getString("amount") + " " + request.getString("status"));
        // The request screen closes itself once the request is sent, and the countdown is then
        // opened from it.
        assertTrue(screen.get().isFinishing());
        ActivityController<PaymentCountdown> countdown = open(screen, PaymentCountdown.class);
        assertEquals("₹ 750", text(countdown.get(), R.id.tvAmount));
        assertEquals("ramesh.patil@ybl", text(countdown.get(), R.id.tvUPIID));
        // The app name shown comes from the handle part of the UPI id that was typed.
        assertEquals("PhonePe", text(countdown.get(), R.id.tvApp));

        // Five minutes later the request has expired and the screen closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertFalse(countdown.get().isFinishing());
        // One more minute and a second brings the total to 5 minutes 1 second, just past the
        // five-minute expiry, so the screen must now be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1).plusSeconds(1));
        assertTrue(countdown.get().isFinishing());
    }

    /**
     * Home's QR tile shows the member's QR (its text the member's UPI id) with the support number;
     * share saves it and sends the image. For a member whose KYC is not verified the tile asks for it.
     */
    @Test
    public void myQrIsShownAndShared() throws Exception {
        ActivityController<HomeActivity> home = signIn(MOBILE, PASSWORD, PIN);
        home.get().findViewById(R.id.qr_layout).performClick();
        ActivityController<QRActivity> screen = open(home, QRActivity.class);
        TestSupport.runLooper(1000);
        assertEquals("Patil Mobile Shoppe", text(screen.get(), R.id.tvCompanyName));
        assertEquals("9876500001", text(screen.get(), R.id.tvCustomerCare));
        // The decoded QR is the member's UPI link without amount or tr, so any payer can choose
        // the amount.
        assertEquals("upi://pay?pa=patilrecharge.1001@icici&pn=Patil%20Mobile%20Shoppe&cu=INR", decodeQr(screen.get().findViewById(R.id.ivQRCode)));

        // Share: no storage permission is asked for (MediaStore needs none); the panel is saved to the pictures and sent.
        DeviceMediaStore pictures = new DeviceMediaStore();
        // Registered before the share tap, so the screen's insert into the images collection
        // reaches this provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, pictures);
        // The provider answers its first insert with id 1, so this is the Uri the share is
        // expected to save to and send.
        Uri saved = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // Bytes the screen writes to the saved Uri are collected here, which lets the test check
        // that an image was actually written.
        shadowOf(screen.get().getContentResolver()).registerOutputStream(saved, image);
        screen.get().findViewById(R.id.btnShare).performClick();
        // Saving through the media store insert needs no storage permission, so no request should
        // be recorded.
        assertNull(shadowOf(screen.get()).getLastRequestedPermission());
        // The picture's display name is built from the app name plus " QR Code.jpg".
        assertEquals(string(R.string.app_name) + " QR Code.jpg", pictures.inserted.get(0).getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        Intent chooser = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpg", share.getType());
        assertEquals(saved, share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Any non-empty output shows the bitmap was compressed into the stream.
        assertTrue(image.size() > 0);

        // A member whose KYC is not verified sees the tile too; it asks for the KYC and opens the profile's KYC tab.
        ActivityController<HomeActivity> member = signIn("9890022334", "Kiran@2024", "1122");
        assertEquals(View.VISIBLE, member.get().findViewById(R.id.qr_layout).getVisibility());
        member.get().findViewById(R.id.qr_layout).performClick();
        Dialog kyc = ShadowDialog.getLatestDialog();
        assertNotNull(TestSupport.textView(kyc.getWindow().getDecorView(), string(R.string.kyc_not_verified)));
        // Confirming the dialog should lead to the profile screen with its QR flag set and its
        // third tab, index 2, selected.
        kyc.findViewById(dev.shreyaspatil.MaterialDialog.R.id.button_positive).performClick();
        ActivityController<ProfileNew> profile = open(member, ProfileNew.class);
        assertTrue(profile.get().isQrView);
        assertEquals(2, profile.get().tabHost.getCurrentTab());
    }

    /** The settings tab's internal payment transfer finds a retailer by mobile number or by scanning their QR; the transfer debits this wallet and credits theirs. */
    @Test
    public void retailerToRetailerTransfer() throws Exception {
        ActivityController<HomeActivity> home = signIn(MOBILE, PASSWORD, PIN);
        // Each call taps through home's settings tab, so the second transfer below starts from a
        // newly opened screen.
        ActivityController<RTToRTTransfer> transfer = openRetailerTransfer(home);

        type(transfer.get(), R.id.txtMobileNumber, OTHER_RETAILER);
        transfer.get().findViewById(R.id.btnProceed).performClick();
        TestSupport.runLooper(1000);
        // The payment screen opens only after the server has found an active retailer for the
        // typed number.
        ActivityController<RTToRTTransferPayment> payment = open(transfer, RTToRTTransferPayment.class);
        TestSupport.runLooper(1000);
        assertEquals("Sunil Jadhav", text(payment.get(), R.id.tvRetailerName));
        assertEquals("Jadhav Telecom", text(payment.get(), R.id.tvBusinessName));
        assertEquals("RT1003", text(payment.get(), R.id.tvDisplayID));
        // The balance shown is the payer's own, 5000.00 before the transfer.
        assertEquals("5000.00", text(payment.get(), R.id.tvWalletBalance));

        type(payment.get(), R.id.txtAmount, "250");
        type(payment.get(), R.id.txtRemark, "Stock settlement");
        payment.get().findViewById(R.id.btnTransfer).performClick();
        TestSupport.runLooper(1000);
        assertEquals("₹ 250.00 transferred to Jadhav Telecom", ShadowToast.getTextOfLatestToast());
        // The payer goes from 5000.00 minus 250 to 4750.00; the payee ends at 1750.00, which means
        // a starting balance of 1500.00 plus 250.
        assertEquals("4750.00", server.account(MOBILE).getString("wallet_balance"));
        assertEquals("1750.00", server.account(OTHER_RETAILER).getString("wallet_balance"));
        // The transfer appends two ledger rows, the debit first and the credit last, so the debit
        // sits second from the end.
        JSONObject debit = server.state().getJSONArray("ledger").getJSONObject(server.state().getJSONArray("ledger").length() - 2);
        JSONObject credit = last(server.state().getJSONArray("ledger"));
        // 1001 is the signed-in retailer's id, the same id that appears in their own QR further
        // down.
        assertEquals("1001 250.00 4750.00", debit.getString("customer_id") + " " + debit.getString("debit_amount") + " " + debit.getString("wallet_balance"));
        assertEquals("1003 250.00 1750.00", credit.getString("customer_id") + " " + credit.getString("credit_amount") + " " + credit.getString("wallet_balance"));
        // Going back from the payment screen also closes the transfer screen that opened it.
        back(transfer, payment);
        assertTrue(transfer.get().isFinishing());

        // Again, by the other retailer's QR: the camera reads it and hands the scanner its text.
        transfer = openRetailerTransfer(home);
        transfer.get().findViewById(R.id.myQRLayout).performClick();
        ActivityController<RetailerQRView> mine = open(transfer, RetailerQRView.class);
        TestSupport.runLooper(1000);
        assertEquals("Patil Mobile Shoppe", text(mine.get(), R.id.tvBusinessName));
        // The retailer QR encodes a JSON object rather than a UPI link, and its ids and mobile
        // number identify the member.
        JSONObject myQr = new JSONObject(decodeQr(mine.get().findViewById(R.id.ivQRCode)));
        assertEquals("1001 RT1001 " + MOBILE, myQr.getString("retailer_id") + " " + myQr.getString("display_id") + " " + myQr.getString("mobile_number"));
        // The QR view is torn down and the transfer screen resumed, which stands in for the user
        // pressing back.
        mine.pause().stop().destroy();
        transfer.resume();

        // Granting the camera permission up front lets the scanner open without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        transfer.get().findViewById(R.id.ivScanQR).performClick();
        ActivityController<RetailerQRScanner> scanner = open(transfer, RetailerQRScanner.class);
        // The scanned text is JSON with the same keys as a retailer QR, describing the other
        // retailer.
        String scanned = new JSONObject().put("retailer_id", "1003").put("retailer_name", "Sunil Jadhav").put("display_id", "RT1003")
                .put("business_name", "Jadhav Telecom").put("profile_image", "").put("mobile_number", OTHER_RETAILER).toString();
        // Passing a decoded result straight to the scanner replaces a real camera frame.
        scanner.get().handleResult(new Result(scanned, null, null, BarcodeFormat.QR_CODE));
        back(transfer, scanner);
        // The scanner's result opens the payment screen directly, with no mobile-number lookup on
        // the server.
        payment = open(transfer, RTToRTTransferPayment.class);
        assertEquals("Sunil Jadhav", text(payment.get(), R.id.tvRetailerName));
        assertEquals(OTHER_RETAILER, text(payment.get(), R.id.tvMobileNumber));
    }

    /** The banking hub's wallet transfer, AePS to recharge wallet, after the PIN: the amount less the charges moves and the balances shown change. */
    @Test
    public void transferBetweenOwnWallets() throws JSONException {
        // Both flags must be set on the account for the banking hub and its AePS wallet transfer
        // to be offered.
        server.account(MOBILE).put("money_transfer_status", "1").put("aeps_status", "1");
        ActivityController<HomeActivity> home = signIn(MOBILE, PASSWORD, PIN);
        home.get().findViewById(R.id.fabBanking).performClick();
        ActivityController<MoneyTransferAEPS> hub = open(home, MoneyTransferAEPS.class);
        TestSupport.runLooper(1000);
        // The hub shows the AePS balance from the account seed, 1200.00.
        assertEquals("₹ 1200.00", text(hub.get(), R.id.tvAEPSWalletBalance));

        hub.get().findViewById(R.id.wallet_transfer).performClick();
        // Tapping wallet transfer opens a dialog menu rather than a new screen, and its AePS row
        // leads to the transfer screen.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.aeps_layout).getVisibility());
        menu.findViewById(R.id.aeps_layout).performClick();
        ActivityController<InternalPaymentTransfer> screen = open(hub, InternalPaymentTransfer.class);
        TestSupport.runLooper(1500);
        assertEquals("1200.00", text(screen.get(), R.id.tvAEPSWalletBalance));
        assertEquals("5000.00", text(screen.get(), R.id.tvRechargeWalletBalance));
        assertEquals("Charges: ₹ 5.00", text(screen.get(), R.id.tvCharges));
        // The card tied to the money-transfer wallet is hidden for this direction, leaving only
        // the AePS and recharge balances shown.
        assertEquals(View.GONE, screen.get().findViewById(R.id.cvDMT).getVisibility());

        type(screen.get(), R.id.txtAmount, "500");
        screen.get().findViewById(R.id.btnTransfer).performClick();
        // The transfer asks for confirmation first and then for the PIN, and only after both is
        // the request sent.
        ShadowDialog.getLatestDialog().findViewById(dev.shreyaspatil.MaterialDialog.R.id.button_positive).performClick();
        enterPin(screen, PIN);
        TestSupport.runLooper(1000);
        // The 5.00 charge shown above is taken out of the amount, so 500 moves as 495.00.
        assertEquals("₹ 495.00 transferred to the recharge wallet", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.get().isFinishing());
        // AePS goes from 1200.00 to 700.00, and the recharge wallet from 5000.00 to 5495.00, since
        // only the net 495 is credited.
        assertEquals("700.00 5495.00", server.account(MOBILE).getString("aeps_balance") + " " + server.account(MOBILE).getString("wallet_balance"));

        // Back on the hub, the AePS balance shown has changed.
        screen.pause().stop().destroy();
        hub.resume();
        TestSupport.runLooper(1000);
        assertEquals("₹ 700.00", text(hub.get(), R.id.tvAEPSWalletBalance));
    }

    /** An amount below the minimum, an empty UPI id or one of no known app, an unknown retailer and too low a balance: nothing is asked for or moved. */
    @Test
    public void wrongAmountsIdsRetailersAndLowBalancesAreRefused() throws JSONException {
        signIn(MOBILE, PASSWORD, PIN);
        // Each screen here is built directly rather than reached through the menus, so only its
        // own checks are exercised.
        AddMoneyICICI icici = Robolectric.buildActivity(AddMoneyICICI.class).setup().get();
        TestSupport.runLooper(1000);
        EditText amount = icici.findViewById(R.id.txtUPIAmount);
        amount.setText("50");
        icici.findViewById(R.id.btnPayAmount).performClick();
        // An amount of 50 is below the 100 minimum; the field shows the error and no request is
        // sent.
        assertEquals("Minimum amount is ₹ 100", amount.getError().toString());

        CollectPayRequest collect = Robolectric.buildActivity(CollectPayRequest.class).setup().get();
        TestSupport.runLooper(1000);
        EditText upi = collect.findViewById(R.id.txtUPIID);
        type(collect, R.id.txtUPIAmount, "500");
        collect.findViewById(R.id.btnPayAmount).performClick();
        // An empty UPI id is caught on the field before any request.
        assertEquals(string(R.string.please_enter_upi_id), upi.getError().toString());
        // This id has a handle matched to no app, and the send then fails with a toast instead of
        // a request.
        upi.setText("ramesh@nobank");
        collect.findViewById(R.id.btnPayAmount).performClick();
        TestSupport.runLooper(1000);
        assertEquals(string(R.string.failed_to_send_collect_pay_request), ShadowToast.getTextOfLatestToast());
        // Neither request list was ever created, which proves no top-up and no collect request
        // reached the server.
        assertFalse(server.state().has("upi_qr_requests") || server.state().has("collect_requests"));

        RTToRTTransfer transfer = Robolectric.buildActivity(RTToRTTransfer.class).setup().get();
        EditText mobile = transfer.findViewById(R.id.txtMobileNumber);
        // The member's own number is refused on the field, because a retailer cannot pay
        // themselves.
        mobile.setText(MOBILE);
        transfer.findViewById(R.id.btnProceed).performClick();
        assertEquals(string(R.string.please_enter_another_mobile_number), mobile.getError().toString());
        // A number with no active retailer gets the server's message as a toast, and no payment
        // screen starts.
        mobile.setText("9823456780");
        transfer.findViewById(R.id.btnProceed).performClick();
        TestSupport.runLooper(1000);
        assertEquals("No active retailer is registered with 9823456780.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(transfer).getNextStartedActivity());

        // These extras are what the payment screen reads to know the payee, the same fields a scan
        // or a lookup would provide.
        Intent retailer = new Intent(RuntimeEnvironment.getApplication(), RTToRTTransferPayment.class).putExtra("RetailerID", "1003")
                .putExtra("RetailerName", "Sunil Jadhav").putExtra("DisplayID", "RT1003").putExtra("BusinessName", "Jadhav Telecom")
                .putExtra("ProfileImage", "").putExtra("MobileNumber", OTHER_RETAILER);
        RTToRTTransferPayment payment = Robolectric.buildActivity(RTToRTTransferPayment.class, retailer).setup().get();
        TestSupport.runLooper(1000);
        // 5000.01 is one paisa above the 5000.00 balance, so the screen refuses the transfer with
        // a toast.
        type(payment, R.id.txtAmount, "5000.01");
        type(payment, R.id.txtRemark, "Too much");
        payment.findViewById(R.id.btnTransfer).performClick();
        assertEquals(string(R.string.low_wallet_balance), ShadowToast.getTextOfLatestToast());

        // The wallet pair is passed as extras, just as the hub's dialog would pass it.
        Intent aepsToRecharge = new Intent(RuntimeEnvironment.getApplication(), InternalPaymentTransfer.class).putExtra("from_wallet", 3).putExtra("to_wallet", 1);
        InternalPaymentTransfer own = Robolectric.buildActivity(InternalPaymentTransfer.class, aepsToRecharge).setup().get();
        TestSupport.runLooper(1500);
        EditText ownAmount = own.findViewById(R.id.txtAmount);
        // 1200.50 exceeds the 1200.00 AePS balance by 0.50, so the field shows an error.
        ownAmount.setText("1200.50");
        own.findViewById(R.id.btnTransfer).performClick();
        assertEquals(string(R.string.amount_should_be_less_than_or_equal_to_balance), ownAmount.getError().toString());

        // No transfer list exists and both balances keep their seed values, so every refusal above
        // stopped before any money moved.
        assertFalse(server.state().has("retailer_transfers") || server.state().has("internal_transfers"));
        assertEquals("5000.00 1200.00", server.account(MOBILE).getString("wallet_balance") + " " + server.account(MOBILE).getString("aeps_balance"));
    }

    /** Taps home's add-money tile, as far as the menu knows what is open. */
    private static ActivityController<AddMoneyMenu> openMenu(ActivityController<HomeActivity> home) {
        // Opens the add-money menu and gives it looper time, so its options reflect the server's
        // payment_options before the caller reads them.
        home.get().findViewById(R.id.add_money_layout).performClick();
        ActivityController<AddMoneyMenu> menu = open(home, AddMoneyMenu.class);
        TestSupport.runLooper(1000);
        return menu;
    }

    /** Opens the settings tab and its internal payment transfer item. */
    private static ActivityController<RTToRTTransfer> openRetailerTransfer(ActivityController<HomeActivity> home) {
        // The internal payment transfer item is found by its label inside the other-services grid,
        // not by a view id.
        openTab(home.get(), R.id.navigation_settings);
        withText(home.get().findViewById(R.id.glOtherServices), string(R.string.internal_payment_transfer)).performClick();
        return open(home, RTToRTTransfer.class);
    }

    /** Android's own chooser, which every device has, takes the chooser intents the app starts. */
    private static void deviceHasTheSystemChooser() throws Exception {
        // Declares the platform's chooser activity with a filter for ACTION_CHOOSER in the default
        // category, so chooser intents resolve.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        packages.addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(chooser, filter);
    }

    /** Reads the QR an image view shows, as a scanner would (light modules on a dark ground). */
    private static String decodeQr(ImageView view) throws Exception {
        // Expects the view to hold a BitmapDrawable, and fails if its bitmap is null.
        Bitmap qr = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertNotNull(qr);
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // Forces every pixel fully opaque, so transparent pixels count by their colour bits alone
        // when luminance is computed.
        for (int i = 0; i < pixels.length; i++) pixels[i] |= 0xFF000000;
        RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
        // The luminance is inverted before binarizing because the QR is drawn with light modules
        // on a dark ground, the reverse of what the reader expects.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new InvertedLuminanceSource(source)))).getText();
    }

    /** The device's media store, as Android's takes a new picture: its row kept, the row's Uri answered. */
    public static class DeviceMediaStore extends ContentProvider {
        /**
         * Each insert's values in call order; the index plus one is the id that insert returns, so
         * the first picture is id 1.
         */
        final List<ContentValues> inserted = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            // Returning the images Uri with the running count lets the test know in advance the
            // Uri that the first save gets.
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserted.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
