package com.fennotro;

import static com.fennotro.TestSupport.text;
import static com.fennotro.TestSupport.signIn;
import static com.fennotro.TestSupport.openTab;
import static com.fennotro.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.fennotro.data.MyFirebaseMessagingService;
import com.fennotro.patil_recharge.R;
import com.fennotro.profile.ChangePassword;
import com.fennotro.profile.ProfileNew;
import com.fennotro.profile.ReferAndEarn;
import com.google.firebase.messaging.RemoteMessage;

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

import app.common.ApiEndpoints;
import app.ui.listeners.AppConstants;
import server.AppServer;

/**
 * The start, sign-in and home as a new user tries them: the app in Hindi, the password rule, the
 * login screen's support contacts, the referral link opening registration, an image push and the
 * KYC update.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMoreJobsTest {
    private static final String MOBILE = "9876543210", PASSWORD = "Retail@2024", PIN = "4826";

    private final Context context = RuntimeEnvironment.getApplication();
    private AppServer server;

    @Before
    public void startServer() {
        server = TestSupport.startServerWithoutFingerprint();
    }

    /** Hindi chosen at the first run; the slides and the login screen speak Hindi, and the terms link opens the terms. */
    @Test
    public void hindiChosenAtFirstRunShowsTheSlidesAndLoginInHindi() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.runLooper(3500);
        Activity choose = TestSupport.followStarted(main);
        choose.findViewById(R.id.rbHindi).performClick();
        choose.findViewById(R.id.btnSave).performClick();
        TestSupport.returnResult(main, choose);
        Activity slides = TestSupport.followStarted(main);
        assertTrue(slides instanceof StartActivity);

        assertEquals("मोबाइल रिचार्ज", text(slides, R.id.tvTitle));
        assertEquals("प्रीपेड और पोस्टपेड मोबाइल का रिचार्ज करें", text(slides, R.id.tvMessage));
        assertEquals("छोड़ें", text(slides, R.id.btnSkip));
        slides.findViewById(R.id.btnSkip).performClick();
        LoginActivity login = (LoginActivity) TestSupport.followStarted(slides);
        TestSupport.runLooper(1000);

        assertEquals("लॉगिन", text(login, R.id.btnLogin));
        assertEquals("लॉगिन आईडी", ((EditText) login.findViewById(R.id.txtLoginID)).getHint().toString());
        CheckBox terms = login.findViewById(R.id.cbTerms);
        assertEquals("मैं नियम और शर्तों से सहमत हूँ", terms.getText().toString());
        Spanned label = (Spanned) terms.getText();
        ClickableSpan[] links = label.getSpans(0, label.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("नियम और शर्तों", label.subSequence(label.getSpanStart(links[0]), label.getSpanEnd(links[0])).toString());
        links[0].onClick(terms);
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(AppConstants.TERMS_AND_CONDITIONS_URL, page.getStringExtra("Url"));
        assertEquals("नियम और शर्तें", page.getStringExtra("Title"));
    }

    /** The message for a too-short new password tells the rule the screen applies (8 characters), in each language. */
    @Test
    public void shortNewPasswordIsToldTheEightCharacterRule() {
        String[][] messages = {{"en", "Password must be at least 8 characters long"},
                {"hi", "पासवर्ड कम से कम 8 अक्षरों का होना चाहिए"}, {"mr", "पासवर्ड किमान 8 अक्षरांचा असावा"}};
        for (String[] language : messages) {
            context.getSharedPreferences("language_pref", Context.MODE_PRIVATE).edit().putString("language_code", language[0]).commit();
            ChangePassword change = Robolectric.buildActivity(ChangePassword.class).setup().get();
            type(change, R.id.txtExistingPassword, PASSWORD);
            type(change, R.id.txtNewPassword, "Abc@123");
            type(change, R.id.txtConfirmPassword, "Abc@123");
            change.findViewById(R.id.btnChangePassword).performClick();
            assertEquals(language[1], String.valueOf(((EditText) change.findViewById(R.id.txtNewPassword)).getError()));
        }
        assertTrue(server.requests().isEmpty());
    }

    /** The login screen asks for the support contacts as it opens and shows them; WhatsApp opens a chat. */
    @Test
    public void loginScreenShowsTheSupportContacts() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.runLooper(1000);

        assertEquals(ApiEndpoints.SUPPORT_INFO, server.requests().get(0).endpoint);
        assertEquals("9876500001", text(login, R.id.tvCustomerCare));
        assertEquals("9876500003", text(login, R.id.tvWhatsAppSupport));
        assertEquals("support@example.com", text(login, R.id.tvEmail));
        login.findViewById(R.id.tvWhatsAppSupport).performClick();
        Intent whatsapp = shadowOf(login).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://api.whatsapp.com/send?phone=919876500003", whatsapp.getDataString());
    }

    /** The shared referral link, opened on a new user's phone, starts registration with the code. */
    @Test
    public void sharedReferralLinkOpensRegistrationWithTheCode() {
        HomeActivity home = signIn(MOBILE, PASSWORD, PIN).get();
        openTab(home, R.id.navigation_profile);
        home.findViewById(R.id.refer_and_earn_layout).performClick();
        ReferAndEarn refer = (ReferAndEarn) TestSupport.followStarted(home);
        TestSupport.runLooper(1000);
        refer.findViewById(R.id.btnShare).performClick();
        // The share starts once Picasso has fetched the referral image on its own thread.
        for (int i = 0; i < 150 && shadowOf(refer).peekNextStartedActivity() == null; i++) TestSupport.runLooper(200);

        Intent share = shadowOf(refer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        String link = text.substring(text.lastIndexOf('\n') + 1);
        assertTrue(text, link.startsWith(AppConstants.dynamicLinkDomain + "/"));

        // On a new user's phone: nobody is signed in, and the link opens the app.
        context.getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit().clear().commit();
        CustomerRegistration registration = openLink(link);
        assertEquals("RAMESH1001", registration.referCode);
        assertFalse(registration.isFinishing());
    }

    /** A push with an image, in the background, is posted with its picture and kept in the inbox with it. */
    @Test
    public void imagePushIsPostedAndKept() throws JSONException {
        TestSupport.runningOnTop(new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher"));
        String image = ApiEndpoints.imageBaseUrl + "offer.png";
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage.Builder(MOBILE)
                .addData("title", "DIWALI OFFER").addData("body", "Cashback on every DTH recharge").addData("img", image).build());
        // The notification is posted once Picasso has fetched its image on its own thread.
        for (int i = 0; i < 150 && shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty(); i++) TestSupport.runLooper(200);

        List<Notification> posted = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("DIWALI OFFER", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull(posted.get(0).extras.get(Notification.EXTRA_PICTURE));
        JSONArray stored = new JSONArray(context.getSharedPreferences("notif_pref", Context.MODE_PRIVATE).getString("notif", "[]"));
        assertEquals(1, stored.length());
        assertEquals(image, stored.getJSONObject(0).getString("image_url"));

        NotificationsActivity inbox = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        ListView list = inbox.findViewById(R.id.lvNotifications);
        View row = list.getAdapter().getView(0, null, list);
        TestSupport.runLooper(1000);
        assertEquals("DIWALI OFFER", text(row, R.id.tvNotificationTitle).trim());
        assertEquals(View.VISIBLE, row.findViewById(R.id.image_layout).getVisibility());

        // A notification message with an image and no data is posted and kept with its title, text and picture.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage.Builder(MOBILE)
                .addData("gcm.n.title", "HOLI OFFER").addData("gcm.n.body", "Double cashback today").addData("gcm.n.image", image).build());
        Notification holi = null;
        for (int i = 0; i < 150 && holi == null; i++) {
            TestSupport.runLooper(200);
            for (Notification shown : shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications()) {
                if ("HOLI OFFER".equals(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)))) holi = shown;
            }
        }
        assertNotNull(holi);
        assertNotNull(holi.extras.get(Notification.EXTRA_PICTURE));
        JSONObject kept = new JSONArray(context.getSharedPreferences("notif_pref", Context.MODE_PRIVATE).getString("notif", "[]")).getJSONObject(1);
        assertEquals("HOLI OFFER Double cashback today " + image, kept.getString("notif_title") + " " + kept.getString("notif_body") + " " + kept.getString("image_url"));

        // Two image messages in a row are each posted and kept with their own title and text.
        MyFirebaseMessagingService messaging = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        messaging.onMessageReceived(new RemoteMessage.Builder(MOBILE).addData("title", "EID OFFER").addData("body", "Gift on gas bills").addData("img", image).build());
        messaging.onMessageReceived(new RemoteMessage.Builder(MOBILE).addData("title", "NEW YEAR OFFER").addData("body", "Bonus on FASTag").addData("img", image).build());
        for (int i = 0; i < 150 && shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().size() < 4; i++) TestSupport.runLooper(200);
        JSONArray both = new JSONArray(context.getSharedPreferences("notif_pref", Context.MODE_PRIVATE).getString("notif", "[]"));
        assertEquals(4, both.length());
        assertEquals("EID OFFER Gift on gas bills", both.getJSONObject(2).getString("notif_title") + " " + both.getJSONObject(2).getString("notif_body"));
        assertEquals("NEW YEAR OFFER Bonus on FASTag", both.getJSONObject(3).getString("notif_title") + " " + both.getJSONObject(3).getString("notif_body"));
    }

    /** "update KYC" on the profile tab opens the profile on its KYC tab alone. */
    @Test
    public void updateKycOpensTheKycTab() {
        HomeActivity home = signIn(MOBILE, PASSWORD, PIN).get();
        openTab(home, R.id.navigation_profile);
        home.findViewById(R.id.tvUpdateKYC).performClick();
        ProfileNew profile = (ProfileNew) TestSupport.followStarted(home);
        TestSupport.runLooper(1500);

        assertEquals(2, profile.tabHost.getCurrentTab());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.tab3).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.tab1).getVisibility());
        for (int i = 0; i < 3; i++) assertEquals(View.GONE, profile.tabHost.getTabWidget().getChildTabViewAt(i).getVisibility());
        assertEquals(context.getString(R.string.update_kyc), profile.getSupportActionBar().getTitle().toString());
    }

    /** What the link and registration screens check: a link not made by the link service opens registration with no code. */
    @Test
    public void unknownLinkOpensRegistrationWithoutACode() {
        CustomerRegistration registration = openLink(AppConstants.dynamicLinkDomain + "/Zz9Zz9");
        assertEquals("", registration.referCode);
    }

    /** Opens a link as the system does: the activity whose intent filter takes it, given the link. */
    private CustomerRegistration openLink(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo opens = context.getPackageManager().resolveActivity(view, 0);
        assertEquals(CustomerRegistration.class.getName(), opens.activityInfo.name);
        view.setComponent(new ComponentName(context, opens.activityInfo.name));
        CustomerRegistration registration = Robolectric.buildActivity(CustomerRegistration.class, view).setup().get();
        TestSupport.runLooper(500);
        return registration;
    }
}
