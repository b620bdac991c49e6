package com.fennotro;

import static com.fennotro.TestSupport.lastRequest;
import static com.fennotro.TestSupport.text;
import static com.fennotro.TestSupport.string;
import static com.fennotro.TestSupport.asked;
import static com.fennotro.TestSupport.type;
import static com.fennotro.TestSupport.signIn;
import static com.fennotro.TestSupport.openTab;
import static com.fennotro.TestSupport.openReport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebViewClient;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fennotro.other_services.AddBank;
import com.fennotro.other_services.BankDetails;
import com.fennotro.other_services.CustomerBanks;
import com.fennotro.other_services.Dispute;
import com.fennotro.other_services.DisputeSummary;
import com.fennotro.other_services.Rewards;
import com.fennotro.other_services.uti_services.ApplyCoupon;
import com.fennotro.other_services.uti_services.UTIRegistration;
import com.fennotro.other_services.uti_services.UTIServices;
import com.fennotro.patil_recharge.R;
import com.fennotro.profile.ProfileNew;
import com.fennotro.settings.FAQ;
import com.fennotro.settings.HelpDetails;
import com.fennotro.settings.HelpNew;
import com.fennotro.settings.HelpRechargeNew;
import com.fennotro.settings.Support;
import com.fennotro.wallet.TransactionHistory;
import com.fennotro.wallet.TransactionHistoryDetails;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import app.common.ApiEndpoints;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.ui.listeners.AppConstants;
import server.AppServer;

/**
 * Support, help and other services: disputes, support contacts, my bank accounts,
 * company bank details, rewards, UTI coupons and PSA registration, help and
 * FAQ, web pages and the session watchdog.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportJobsTest {
    /**
     * The mobile number also keys the member's account on the test server.
     */
    private static final String MOBILE = "9876543210", PASSWORD = "Retail@2024", PIN = "4826";

    private AppServer server;

    @Before
    public void startServer() {
        server = TestSupport.startServerWithoutFingerprint();
        // The result sounds play as a short clip.
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * A recharge's detail screen raises a dispute on it, the settings
     * tab's dispute summary lists it, and a second one on the same transaction is refused as raised.
     */
    @Test
    public void disputeRaisedOnATransactionShowsInTheSummary() throws JSONException {
        HomeActivity home = signIn(MOBILE, PASSWORD, PIN).get();
        String txnId = recharged("9822012345", "199.00");

        TransactionHistory history = (TransactionHistory) openReport(home, 0);
        ListView transactions = history.findViewById(R.id.lvTransactionList);
        // The row's own click listener opens the details. Position 0 is the recharge recorded
        // above.
        transactions.getAdapter().getView(0, null, transactions).performClick();
        TransactionHistoryDetails details = (TransactionHistoryDetails) TestSupport.followStarted(history);
        // Its support call (calls allowed) dials the first support number the server gives.
        shadowOf(details.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        details.findViewById(R.id.support_call_layout).performClick();
        TestSupport.runLooper(1000);
        Intent call = shadowOf(details).getNextStartedActivity();
        // The server's ten-digit number is dialled with the +91 prefix.
        assertEquals(Intent.ACTION_CALL + " tel:+919876500001", call.getAction() + " " + call.getDataString());
        details.findViewById(R.id.dispute_layout).performClick();
        Dispute dispute = (Dispute) TestSupport.followStarted(details);
        assertEquals(txnId, text(dispute, R.id.txtTransactionID));
        // Opened from a transaction, the id is filled in and locked.
        assertFalse(dispute.findViewById(R.id.txtTransactionID).isEnabled());

        type(dispute, R.id.txtComment, "Recharge not received on the number");
        dispute.findViewById(R.id.btnSubmit).performClick();
        TestSupport.runLooper(1000);
        assertEquals(string(R.string.dispute_raised_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(dispute.isFinishing());
        JSONObject raised = server.state().getJSONArray("disputes").getJSONObject(0);
        // A new dispute is stored with status 1, which the summary shows as pending.
        assertEquals(txnId + " 1 Recharge not received on the number", raised.getString("txn_id") + " " + raised.getString("status") + " " + raised.getString("dispute_message"));

        // The settings tab's dispute settlement lists it, pending.
        DisputeSummary summary = (DisputeSummary) openSetting(home, R.string.dispute_settlement);
        ListView disputes = summary.findViewById(R.id.lvDisputeList);
        assertEquals("[Tx. ID " + txnId + "]", TestSupport.rows(disputes, R.id.tvTransactionID));
        assertEquals("[" + string(R.string.pending) + "]", TestSupport.rows(disputes, R.id.tvStatus));
        assertEquals("[Recharge not received on the number]", TestSupport.rows(disputes, R.id.tvMessage));

        // Raised again from the summary: the id typed is checked as the field is left, and the server refuses a second dispute.
        summary.findViewById(R.id.fabDispute).performClick();
        Dispute again = (Dispute) TestSupport.followStarted(summary);
        EditText id = again.findViewById(R.id.txtTransactionID), comment = again.findViewById(R.id.txtComment);
        // Order matters: the field must hold focus before the id is set, and the check runs only
        // when focus moves on to the comment.
        id.requestFocus();
        id.setText(txnId);
        comment.requestFocus();
        TestSupport.runLooper(1000);
        assertEquals(txnId, lastRequest(server, ApiEndpoints.VALIDATE_DISPUTE).fields.optString("txn_id"));
        // The id passed the server's check, so submit stays offered; the refusal comes only on
        // submit.
        assertEquals(View.VISIBLE, again.findViewById(R.id.btnSubmit).getVisibility());
        comment.setText("Still not received");
        again.findViewById(R.id.btnSubmit).performClick();
        TestSupport.runLooper(1000);
        assertEquals(string(R.string.dispute_already_raised), ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        // The refused second dispute leaves the count at one.
        assertEquals(1, server.state().getJSONArray("disputes").length());
    }

    /**
     * Support (settings tab) shows the server's contacts; a number is dialled once the call
     * permission is granted, WhatsApp, the e-mail and the address open as their intents; from the
     * login screen's e-mail item the numbers are hidden.
     */
    @Test
    public void supportContactsOpenAsTheirIntents() {
        HomeActivity home = signIn(MOBILE, PASSWORD, PIN).get();
        Support support = (Support) openSetting(home, R.string.support);
        assertEquals("9876500001 9876500002", text(support, R.id.tvCustomerSupport1) + " " + text(support, R.id.tvCustomerSupport2));
        assertEquals("9876500011 9876500012", text(support, R.id.tvSalesSupport1) + " " + text(support, R.id.tvSalesSupport2));
        assertEquals("support@example.com", text(support, R.id.tvSupportEmail));
        assertEquals("Shop 4, Station Road, Karad 415110", text(support, R.id.tvAddress));

        // The call waits for the permission; granted, the number is called.
        support.findViewById(R.id.tvCustomerSupport2).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(support).getLastRequestedPermission().requestedPermissions[0]);
        // The permission request goes out as a started activity; it is taken off the queue here so
        // the next started activity is the call.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(support).getNextStartedActivity().getAction());
        shadowOf(support.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric does not answer the permission dialog itself, so the result is delivered by
        // hand with the request code the screen used.
        support.onRequestPermissionsResult(shadowOf(support).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:+919876500002", call.getAction() + " " + call.getDataString());
        support.findViewById(R.id.tvSalesSupport1).performClick();
        assertEquals("tel:+919876500011", shadowOf(support).getNextStartedActivity().getDataString());

        support.findViewById(R.id.tvWhatsAppSupport).performClick();
        // WhatsApp and the map open through a chooser, so the real intent is the chooser's
        // EXTRA_INTENT.
        Intent whatsApp = shadowOf(support).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://api.whatsapp.com/send?phone=919876500003", whatsApp.getDataString());
        support.findViewById(R.id.tvAddress).performClick();
        Intent map = shadowOf(support).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The address goes into the geo query as typed, without URL encoding.
        assertEquals("com.google.android.apps.maps geo:0,0?q=Shop 4, Station Road, Karad 415110", map.getPackage() + " " + map.getDataString());
        TextView email = support.findViewById(R.id.tvSupportEmail);
        ((Spanned) email.getText()).getSpans(0, email.length(), URLSpan.class)[0].onClick(email);
        assertEquals("mailto:support@example.com", shadowOf(support).getNextStartedActivity().getDataString());

        // The login screen's e-mail item: the same screen with the e-mails and address only.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.email_layout).performClick();
        Support mails = (Support) TestSupport.followStarted(login);
        TestSupport.runLooper(1000);
        // Opened from the login screen, both number blocks are hidden.
        assertEquals(View.GONE, mails.findViewById(R.id.linear1).getVisibility());
        assertEquals(View.GONE, mails.findViewById(R.id.linear2).getVisibility());
        assertEquals("sales@example.com", text(mails, R.id.tvSalesEmail));
    }

    /**
     * The settings tab's add bank lists the member's accounts; a new one, its bank picked from
     * the server's list, is saved and shows in the list, and the fund request may now name it.
     */
    @Test
    public void savedBankAccountShowsInTheList() throws JSONException {
        HomeActivity home = signIn(MOBILE, PASSWORD, PIN).get();
        CustomerBanks banks = (CustomerBanks) openSetting(home, R.string.add_bank);
        ListView list = banks.findViewById(R.id.lvBanks);
        assertEquals("[Bank of Maharashtra]", TestSupport.rows(list, R.id.tvBank));
        assertEquals("[60123456789]", TestSupport.rows(list, R.id.tvAccountNumber));

        banks.findViewById(R.id.fabAdd).performClick();
        AddBank add = (AddBank) TestSupport.followStarted(banks);
        TestSupport.runLooper(1000);
        pickBank(add, "HDF", "HDFC Bank");
        type(add, R.id.txtAccountHolderName, "Ramesh Patil");
        type(add, R.id.txtAccountNumber, "50100234567890");
        type(add, R.id.txtAccountType, string(R.string.current));
        type(add, R.id.txtIFSCCode, "hdfc0001234");
        type(add, R.id.txtBranch, "Satara");
        type(add, R.id.txtMobileNumber, MOBILE);
        add.findViewById(R.id.btnAdd).performClick();
        TestSupport.runLooper(1000);
        assertEquals(string(R.string.bank_added_successfully), ShadowToast.getTextOfLatestToast());
        // The new account is appended after the seeded one, at index 1.
        JSONObject saved = server.account(MOBILE).getJSONArray("bank_accounts").getJSONObject(1);
        // The IFSC was typed in lower case and is stored upper-cased; the bank id comes from the
        // server's bank list.
        assertEquals("3 50100234567890 2 HDFC0001234", saved.getString("bank_id") + " " + saved.getString("account_number") + " "
                + saved.getString("ac_type") + " " + saved.getString("ifsc"));
        // Each saved account is also added to the banks a fund request can name, as "bank -
        // account number".
        assertEquals("HDFC Bank - 50100234567890", server.account(MOBILE).getJSONArray("banks").getJSONObject(1).getString("name"));

        // The add screen's result makes the list reload.
        TestSupport.returnResult(banks, add);
        TestSupport.runLooper(1000);
        assertEquals("[Bank of Maharashtra, HDFC Bank]", TestSupport.rows(list, R.id.tvBank));
        assertEquals("[" + string(R.string.saving) + ", " + string(R.string.current) + "]", TestSupport.rows(list, R.id.tvAccountType));
    }

    /** The settings tab's bank details lists the company's accounts; one is shared as text. */
    @Test
    public void companyBankDetailsAreShared() {
        HomeActivity home = signIn(MOBILE, PASSWORD, PIN).get();
        BankDetails details = (BankDetails) openSetting(home, R.string.bank_details);
        ListView list = details.findViewById(R.id.lvBankDetails);
        assertEquals("[30912345678, 918020012345678]", TestSupport.rows(list, R.id.tvAccNo));
        assertEquals("[" + string(R.string.current) + ", " + string(R.string.current) + "]", TestSupport.rows(list, R.id.tvAccType));

        // Position 1 is the second company account.
        list.getAdapter().getView(1, null, list).findViewById(R.id.imgBtnShare).performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " text/plain", share.getAction() + " " + share.getType());
        assertEquals("Axis Bank\n" + string(R.string.account_holder) + ": Patil Recharge Services\n" + string(R.string.account_number) + ": 918020012345678\n"
                + string(R.string.ifsc_code) + ": UTIB0000596\n" + string(R.string.account_type) + ": " + string(R.string.current) + "\n"
                + string(R.string.branch) + ": Satara", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * A recharge's commission is credited as a cashback; the settings tab's rewards shows the
     * member's cashbacks and their total; the cashback's push opens the scratch card
     * over the screen in front.
     */
    @Test
    public void rewardsListCashbacksAndAPushShowsTheCard() throws JSONException {
        // Each screen is paused as the next comes to the front, so only the one in front listens for results.
        ActivityController<HomeActivity> home = signInScreenByScreen();
        // A recharge's commission (Jio 2.5% of 199) is credited as a cashback.
        TestSupport.recharge("9822012345", "199", PIN);
        openTab(home.get(), R.id.navigation_settings);
        withText(home.get().findViewById(R.id.glOtherServices), string(R.string.rewards)).performClick();
        Rewards rewards = TestSupport.open(home, Rewards.class).get();
        TestSupport.runLooper(1000);
        // The cashback is Jio's 2.5% of 199 = 4.975, shown as 4.98. It is listed first, ahead of
        // the seeded 12.5 and 5.
        assertEquals("[4.98, 12.5, 5]", TestSupport.rows(rewards.findViewById(R.id.gvRewards), R.id.tvAmount));
        // 4.98 + 12.5 + 5 = 22.48.
        assertEquals("22.48", text(rewards, R.id.tvTotalRewards));

        // The cashback's push, recorded before the recharge's result.
        TestSupport.runningOnTop(new ComponentName(rewards, Rewards.class));
        // The first recorded push is the cashback's, since it was recorded before the recharge's
        // result.
        TestSupport.deliver(server.state().getJSONArray("pushes").getJSONObject(0));
        assertEquals(1, showingOver(rewards).size());
        Dialog card = showingOver(rewards).get(0);
        assertEquals("CASHBACK", text(card, R.id.tvTitle));
        assertEquals("Cashback of Rs 4.98 on your Jio recharge of 9822012345", text(card, R.id.tvMessage));
        assertEquals(View.VISIBLE, card.findViewById(R.id.scratch_view).getVisibility());
        String stored = RuntimeEnvironment.getApplication().getSharedPreferences("notif_pref", 0).getString("notif", "");
        // The stored notification is marked as shown once its card is up.
        assertTrue(stored, new JSONArray(stored).getJSONObject(0).getBoolean("is_cashback_shown"));
    }

    /**
     * With the UTI services granted and the PSA id done, home's UTI tile shows the PSA details;
     * five coupons bought at the server's charge are debited from the wallet and listed.
     */
    @Test
    public void couponsBoughtAreDebitedAndListed() throws JSONException {
        server.account(MOBILE).put("auth_services", new JSONArray("[72, 73, 201]"))
                .put("uti_psa", new JSONObject().put("status", "2").put("psa_id", "PSA1001KRD").put("submitted_physical_forms", "0"));
        HomeActivity home = signIn(MOBILE, PASSWORD, PIN).get();
        UTIServices services = openUtiServices(home);
        assertEquals("PSA1001KRD", text(services, R.id.tvPSAID));
        assertEquals(View.VISIBLE, services.findViewById(R.id.fabApplyCoupon).getVisibility());
        assertEquals(View.GONE, services.findViewById(R.id.btnRegisterUTI).getVisibility());

        services.findViewById(R.id.fabApplyCoupon).performClick();
        ApplyCoupon apply = (ApplyCoupon) TestSupport.followStarted(services);
        TestSupport.runLooper(1000);
        assertEquals("PSA1001KRD", text(apply, R.id.txtPSAId));
        // The unit price is the server's charge for one coupon.
        assertEquals("107.00", text(apply, R.id.tvUnitPrice));
        pick(apply.findViewById(R.id.txtCouponQuantity), "5");
        // 5 × 107.00 = 535.
        assertEquals("535", text(apply, R.id.txtPrice));
        apply.findViewById(R.id.btnPurchase).performClick();
        TestSupport.runLooper(1000);
        assertEquals("5 coupons purchased", ShadowToast.getTextOfLatestToast());
        assertTrue(apply.isFinishing());
        // The wallet started at 5000.00: 5000.00 − 535 = 4465.00.
        assertEquals("4465.00", server.account(MOBILE).getString("wallet_balance"));
        JSONObject debit = TestSupport.last(server.state().getJSONArray("ledger"));
        assertEquals("535.00 29", debit.getString("debit_amount") + " " + debit.getString("transaction_type"));

        // The tile opened again lists the purchase, its five forms still to be sent.
        UTIServices again = openUtiServices(home);
        // No physical forms had been submitted, so all five bought are pending.
        assertEquals("5", text(again, R.id.tvHardCopyPending));
        assertEquals("[5]", TestSupport.rows(again.findViewById(R.id.rvCoupons), R.id.tvQuantity));
        assertEquals("[5 UTI coupons for PSA PSA1001KRD]", TestSupport.rows(again.findViewById(R.id.rvCoupons), R.id.tvRemark));
    }

    /**
     * A member whose profile lacks the business name is sent from the UTI registration to the
     * profile (UTI view); once saved the form is filled again and the registration is submitted, then
     * shown as in process.
     */
    @Test
    public void utiRegistrationAfterTheProfileIsCompleted() throws JSONException {
        server.account(MOBILE).put("auth_services", new JSONArray("[72, 73, 201]")).put("business_name", "");
        HomeActivity home = signIn(MOBILE, PASSWORD, PIN).get();
        UTIServices services = openUtiServices(home);
        assertEquals(View.GONE, services.findViewById(R.id.fabApplyCoupon).getVisibility());
        UTIRegistration registration = openUtiRegistration(services);
        assertEquals("Ramesh Patil", text(registration, R.id.txtName));
        // The missing business name shows as the field's helper text, and register stays hidden
        // until it is filled.
        assertEquals(string(R.string.please_enter_business_name), ((TextInputLayout) registration.findViewById(R.id.txtIpBusinessName)).getHelperText().toString());
        assertEquals(View.VISIBLE, registration.findViewById(R.id.update_profile_layout).getVisibility());
        assertEquals(View.GONE, registration.findViewById(R.id.btnRegister).getVisibility());

        registration.findViewById(R.id.update_profile_layout).performClick();
        ProfileNew profile = (ProfileNew) TestSupport.followStarted(registration);
        TestSupport.runLooper(1500);
        assertTrue(profile.isUtiView);
        type(profile, R.id.txtBusinessName, "Patil Mobile Shoppe");
        profile.findViewById(R.id.btnUpdate).performClick();
        TestSupport.runLooper(2000);
        assertTrue(profile.isFinishing());
        // The server stores the business name upper-cased.
        assertEquals("PATIL MOBILE SHOPPE", server.account(MOBILE).getString("business_name"));
        // The profile's result makes the registration fill its form again.
        TestSupport.returnResult(registration, profile);
        TestSupport.runLooper(1000);
        assertEquals("PATIL MOBILE SHOPPE", text(registration, R.id.txtBusinessName));

        // The complete profile may now register; the request is then in process.
        assertEquals(View.VISIBLE, registration.findViewById(R.id.btnRegister).getVisibility());
        registration.findViewById(R.id.btnRegister).performClick();
        TestSupport.runLooper(1000);
        assertEquals("UTI registration request submitted", ShadowToast.getTextOfLatestToast());
        assertTrue(registration.isFinishing());
        // A submitted registration moves the PSA status to 1, which the screen then shows as
        // already submitted.
        assertEquals("1", server.account(MOBILE).getJSONObject("uti_psa").getString("status"));
        UTIRegistration submitted = openUtiRegistration(services);
        assertEquals(string(R.string.uti_registration_request_is_already_submitted), text(submitted, R.id.tvNote));
        assertEquals(View.GONE, submitted.findViewById(R.id.btnRegister).getVisibility());
    }

    /**
     * The settings tab's help lists its topics, each opening in place to its steps; its recharge
     * help opens a service's steps, numbered; the FAQ lists the questions with their answers.
     */
    @Test
    public void helpAndFaqShowTheirTopics() {
        HomeActivity home = signIn(MOBILE, PASSWORD, PIN).get();
        String appName = string(R.string.app_name);
        HelpNew help = (HelpNew) openSetting(home, R.string.help);
        ListView topics = help.findViewById(R.id.lvHelp);
        assertEquals(5, topics.getAdapter().getCount());
        View topic = topics.getAdapter().getView(0, null, topics);
        assertEquals(string(R.string.help_add_money), text(topic, R.id.txt));
        assertEquals(View.GONE, topic.findViewById(R.id.linearLayout).getVisibility());
        topic.performClick();
        // The steps are looked up again after the click, which opens them in place inside the same
        // row.
        LinearLayout steps = topic.findViewById(R.id.linearLayout);
        assertEquals(View.VISIBLE, steps.getVisibility());
        assertEquals(string(R.string.help_add_money_1), text(steps.getChildAt(0), R.id.txt));

        help.findViewById(R.id.recharge_layout).performClick();
        HelpRechargeNew recharge = (HelpRechargeNew) TestSupport.followStarted(help);
        recharge.findViewById(R.id.prepaid_frame).performClick();
        HelpDetails details = (HelpDetails) TestSupport.followStarted(recharge);
        assertEquals(string(R.string.prepaid_mobile_recharge), text(details, R.id.tvTitle));
        LinearLayout points = details.findViewById(R.id.points_layout);
        assertEquals(8, points.getChildCount());
        assertEquals("1. " + string(R.string.h1), text(points.getChildAt(0), R.id.tvCount) + " " + text(points.getChildAt(0), R.id.txt));
        // Numbering follows the row's position, not the resource name: the eighth row holds h10,
        // formatted with the app name.
        assertEquals("8. " + RuntimeEnvironment.getApplication().getString(R.string.h10, appName),
                text(points.getChildAt(7), R.id.tvCount) + " " + text(points.getChildAt(7), R.id.txt));

        FAQ faq = (FAQ) openSetting(home, R.string.faq);
        ListView questions = faq.findViewById(R.id.lvFAQ);
        assertEquals(8, questions.getAdapter().getCount());
        View first = questions.getAdapter().getView(0, null, questions);
        // The first question is formatted with the app name.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.faq_q1, appName), text(first, R.id.txtQ));
        assertEquals(string(R.string.faq_a1), text(first, R.id.txtA));
    }

    /**
     * The settings tab's privacy policy opens its page (under the server's address) in the web
     * view under its title; a link on the site stays in it, one off the site opens outside.
     */
    @Test
    public void webPageLoadsAndOutsideLinksOpenOutside() {
        HomeActivity home = signIn(MOBILE, PASSWORD, PIN).get();
        WebViewActivity page = (WebViewActivity) openSetting(home, R.string.privacy_policy);
        assertEquals(string(R.string.privacy_policy), page.getSupportActionBar().getTitle().toString());
        assertEquals(AppConstants.privacyPolicyUrl, shadowOf(page.webView).getLastLoadedUrl());
        // The page is served from under the API's base address.
        assertTrue(AppConstants.privacyPolicyUrl.startsWith(ApiEndpoints.BASE_URL));

        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        // false lets the web view load a page on the site itself, so no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(page.webView, AppConstants.termsUrl));
        assertEquals(null, shadowOf(page).getNextStartedActivity());
        // true means the link was handed to another app as a view intent.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "https://www.npci.org.in/what-we-do/upi"));
        Intent outside = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://www.npci.org.in/what-we-do/upi", outside.getAction() + " " + outside.getDataString());
    }

    /**
     * The app left (its last screen stopped) tells the server the session stopped, which locks
     * it; back in front the session check is refused and the PIN screen opens, whose PIN unlocks it.
     * A result broadcast to "RechargePopup" pops up over the screen in front, not over one left.
     */
    @Test
    public void sessionLocksWhenLeftAndResultsPopUp() throws JSONException {
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<HomeActivity> home = signInScreenByScreen();

        // A failed recharge's result pops up over home.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("RechargePopup")
                .putExtra("title", "RECHARGE FAILED").putExtra("message", "Jio 9822012345 Rs 199").putExtra("id", 0));
        TestSupport.runLooper(500);
        assertEquals(1, showingOver(home.get()).size());
        Dialog popup = showingOver(home.get()).get(0);
        assertEquals("RECHARGE FAILED", text(popup, R.id.tvTitle));
        assertEquals("Jio 9822012345 Rs 199", text(popup, R.id.tvMessage));
        popup.findViewById(R.id.btnOk).performClick();
        assertFalse(popup.isShowing());

        // The app is left: the session is stopped and locked; a result sent now pops up nothing.
        home.pause().stop();
        TestSupport.runLooper(1000);
        // The session-stopped report must be the last request made.
        assertEquals(ApiEndpoints.SESSION_STOPPED, server.requests().get(server.requests().size() - 1).endpoint);
        assertTrue(server.account(MOBILE).getBoolean("locked"));
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("RechargePopup")
                .putExtra("title", "RECHARGE SUCCESS").putExtra("message", "Jio 9822012345 Rs 199"));
        TestSupport.runLooper(500);
        // A stopped screen is not in front, so the result finds nothing to pop up over.
        assertEquals(0, showingOver(home.get()).size());

        // Back in front: the session check asks for the PIN, which unlocks the session.
        home.restart().resume();
        TestSupport.runLooper(1500);
        assertEquals("1001", lastRequest(server, ApiEndpoints.IS_SESSION_ACTIVE).fields.getString("customer_id"));
        ActivityController<EnterPIN> relock = TestSupport.open(home, EnterPIN.class);
        TestSupport.tapKeys(relock.get(), PIN);
        TestSupport.runLooper(1000);
        assertTrue(relock.get().isFinishing());
        assertFalse(server.account(MOBILE).getBoolean("locked"));
    }

    /**
     * The error paths these screens check: a coupon quantity of zero (no charge on the screen; with a
     * charge typed in, refused by the server), and a bank account without its number or with a wrong
     * IFSC (by length on the screen, by form at the server). Nothing is debited or saved.
     */
    @Test
    public void zeroCouponsEmptyAccountNumberAndWrongIfscAreRefused() throws JSONException {
        server.account(MOBILE).put("auth_services", new JSONArray("[72, 73, 201]"))
                .put("uti_psa", new JSONObject().put("status", "2").put("psa_id", "PSA1001KRD").put("submitted_physical_forms", "0"));
        HomeActivity home = signIn(MOBILE, PASSWORD, PIN).get();
        UTIServices services = openUtiServices(home);
        services.findViewById(R.id.fabApplyCoupon).performClick();
        ApplyCoupon apply = (ApplyCoupon) TestSupport.followStarted(services);
        TestSupport.runLooper(1000);
        // With a quantity of zero no charge is filled in, so the screen refuses the purchase
        // before any request.
        type(apply, R.id.txtCouponQuantity, "0");
        apply.findViewById(R.id.btnPurchase).performClick();
        assertEquals(string(R.string.please_enter_charges), ShadowToast.getTextOfLatestToast());
        assertFalse(asked(server, ApiEndpoints.PURCHASE_COUPON));
        // A typed charge gets past the screen's check, leaving the server to refuse the quantity.
        type(apply, R.id.txtPrice, "107");
        apply.findViewById(R.id.btnPurchase).performClick();
        TestSupport.runLooper(1000);
        assertEquals("Invalid coupon quantity", ShadowToast.getTextOfLatestToast());
        assertFalse(apply.isFinishing());
        assertEquals("5000.00", server.account(MOBILE).getString("wallet_balance"));
        // Neither the wallet nor the coupon list changes on a refused purchase.
        assertEquals(0, server.state().getJSONArray("uti_coupons").length());

        CustomerBanks banks = (CustomerBanks) openSetting(home, R.string.add_bank);
        banks.findViewById(R.id.fabAdd).performClick();
        AddBank add = (AddBank) TestSupport.followStarted(banks);
        TestSupport.runLooper(1000);
        pickBank(add, "Sta", "State Bank of India");
        type(add, R.id.txtAccountHolderName, "Ramesh Patil");
        type(add, R.id.txtAccountType, string(R.string.saving));
        type(add, R.id.txtIFSCCode, "SBIN0001234");
        type(add, R.id.txtBranch, "Karad");
        type(add, R.id.txtMobileNumber, MOBILE);
        add.findViewById(R.id.btnAdd).performClick();
        // An empty account number is flagged on its field and nothing is sent.
        assertEquals(string(R.string.please_enter_account_number), ((EditText) add.findViewById(R.id.txtAccountNumber)).getError().toString());

        type(add, R.id.txtAccountNumber, "30123456789");
        // Nine characters where an IFSC has eleven, so the screen refuses it by length before any
        // request is sent.
        type(add, R.id.txtIFSCCode, "SBIN01234");
        add.findViewById(R.id.btnAdd).performClick();
        assertEquals(string(R.string.please_enter_valid_ifsc_code), ((EditText) add.findViewById(R.id.txtIFSCCode)).getError().toString());
        assertFalse(asked(server, ApiUrls.saveBankUrl));

        // This code has the right length of eleven characters but breaks the IFSC form, which
        // needs a 0 as its fifth character. The screen's length check lets it through, and only
        // the server refuses it.
        type(add, R.id.txtIFSCCode, "SBIN1001234");
        add.findViewById(R.id.btnAdd).performClick();
        TestSupport.runLooper(1000);
        assertEquals(string(R.string.failed_to_add_bank), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // The refused account leaves only the seeded one.
        assertEquals(1, server.account(MOBILE).getJSONArray("bank_accounts").length());
    }

    // Helpers.

    /**
     * Signs in as TestSupport.signIn does, but each screen goes to the back as Android does it (paused and stopped,
     * the splash and PIN screens finished), so that home is the one screen started.
     */
    private static ActivityController<HomeActivity> signInScreenByScreen() {
        Context context = RuntimeEnvironment.getApplication();
        // English is fixed before the splash reads it, so resource strings match the screens'
        // text; commit writes it synchronously.
        context.getSharedPreferences("language_pref", Context.MODE_PRIVATE).edit().putString("language_code", "en").commit();
        AppUtils.saveLoginCredentials(context, MOBILE, PASSWORD);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The splash screen finishes itself once it has started the PIN screen.
        TestSupport.runLooperUntil(main.get()::isFinishing);
        ActivityController<EnterPIN> pin = TestSupport.open(main, EnterPIN.class);
        // The splash is stopped and destroyed before the PIN is tapped, so only one screen is live
        // at a time.
        main.stop().destroy();
        TestSupport.tapKeys(pin.get(), PIN);
        // Waits until the PIN screen has started home.
        TestSupport.runLooperUntil(() -> shadowOf(pin.get()).peekNextStartedActivity() != null);
        ActivityController<HomeActivity> home = TestSupport.open(pin, HomeActivity.class);
        pin.stop().destroy();
        // Gives home's startup requests time to be answered.
        TestSupport.runLooper(1500);
        return home;
    }

    /** Records a successful prepaid recharge of the member, as the server records one, and answers its id. */
    private String recharged(String number, String amount) throws JSONException {
        JSONArray transactions = server.state().getJSONArray("transactions");
        // Ids are 1-based and follow the list's length, so an empty list gives "1". They stay
        // unique only while entries are only appended.
        String id = String.valueOf(transactions.length() + 1);
        // Customer 1001 is the signed-in member, as the session check's request shows below.
        transactions.put(new JSONObject().put("recharge_id", id).put("customer_id", "1001").put("service_type", "1")
                .put("number", number).put("operator_id", "2").put("operator_name", "Jio").put("circle_id", "1").put("amount", amount)
                .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).put("status", "SUCCESS"));
        return id;
    }

    /** Taps the item with this label in the settings tab (its grid of services or its list) and opens what it starts. */
    private static Activity openSetting(HomeActivity home, int label) {
        openTab(home, R.id.navigation_settings);
        View item = withText(home.findViewById(R.id.glOtherServices), string(label));
        // If neither the grid nor the list has the label, item stays null and the click throws,
        // failing the test there.
        if (item == null) item = withText(home.findViewById(R.id.llSettings), string(label));
        item.performClick();
        Activity screen = TestSupport.followStarted(home);
        TestSupport.runLooper(1500);
        return screen;
    }

    /** The child of the container whose text view shows this text, or null. */
    private static View withText(ViewGroup container, String text) {
        for (int i = 0; i < container.getChildCount(); i++) {
            // Children without a view with this id are skipped.
            TextView label = container.getChildAt(i).findViewById(R.id.textView);
            if (label != null && label.getText().toString().equals(text)) return container.getChildAt(i);
        }
        return null;
    }

    /** Taps home's UTI tile and opens the services screen, as far as its replies have come. */
    private static UTIServices openUtiServices(HomeActivity home) {
        home.findViewById(R.id.uti_services_layout).performClick();
        UTIServices services = (UTIServices) TestSupport.followStarted(home);
        TestSupport.runLooper(1500);
        return services;
    }

    /** Taps the UTI services' register button and opens the registration, as far as its replies have come. */
    private static UTIRegistration openUtiRegistration(UTIServices services) {
        services.findViewById(R.id.btnRegisterUTI).performClick();
        UTIRegistration registration = (UTIRegistration) TestSupport.followStarted(services);
        TestSupport.runLooper(1500);
        return registration;
    }

    /** Taps a drop-down field and picks the item with this text from its list, as a user does. */
    private static void pick(AutoCompleteTextView field, String item) {
        field.performClick();
        TestSupport.runLooper(100);
        complete(field, item);
    }

    /** Picks the item with this text from the field's dropped-down list. */
    private static void complete(AutoCompleteTextView field, String item) {
        // After typing, the adapter holds only the suggestions the filter let through, so the
        // index is into that filtered list.
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            // If several items carry the text, the last one stays selected. If none does, no
            // selection is set before the completion below.
            if (field.getAdapter().getItem(i).toString().equals(item)) field.setListSelection(i);
        }
        field.performCompletion();
        TestSupport.runLooper(100);
    }

    /** Types the start of a bank's name and picks the bank from the suggestions, as a user does. */
    private static void pickBank(AddBank add, String typed, String bank) {
        AutoCompleteTextView field = add.findViewById(R.id.txtBank);
        field.requestFocus();
        field.setText(typed);
        // The filter runs asynchronously, so the looper must run before the suggestions reach the
        // adapter.
        TestSupport.runLooper(1000);
        // The suggestions drop down over the field as its window has focus.
        field.showDropDown();
        TestSupport.runLooper(100);
        complete(field, bank);
    }

    /** The dialogs showing over this screen, as the result popups are built on the screen in front. */
    private static List<Dialog> showingOver(Activity activity) {
        List<Dialog> found = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && context != activity) context = ((ContextWrapper) context).getBaseContext();
            // Robolectric's shown-dialog list keeps dialogs that have since been dismissed, so
            // only those still showing count.
            if (context == activity && dialog.isShowing()) found.add(dialog);
        }
        return found;
    }
}
