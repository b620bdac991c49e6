/*
 * Drives the recharge app under Robolectric through four journeys against a local app server:
 * changing the language in settings, opening the news list from the home ticker, receiving push
 * messages in front and in the background, and opening the inbox from a tapped notification. Each
 * test signs in through TestSupport, clicks real views and runs the main looper for a set number
 * of milliseconds so posted work finishes. It then checks views, toasts, started intents and
 * shared preferences. Pushes go through deliver, which hands a RemoteMessage to the messaging
 * service. notifications() reads the stored inbox JSON, and rows renders each adapter row to pull
 * out one text.
 */
package com.fennotro;

import static com.fennotro.TestSupport.runningOnTop;
import static com.fennotro.TestSupport.text;
import static com.fennotro.TestSupport.string;
import static com.fennotro.TestSupport.withText;
import static com.fennotro.TestSupport.signIn;
import static com.fennotro.TestSupport.openTab;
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
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fennotro.data.MyFirebaseMessagingService;
import com.fennotro.patil_recharge.R;
import com.fennotro.settings.AppSettings;
import com.fennotro.settings.SelectLanguage;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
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

import app.common.AppUtils;
import server.AppServer;

/** Language change from the settings, the notification inbox, the news list and push messages. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    /**
     * The signed-in tests all depend on the server accepting this mobile and password; PIN is what
     * gets typed on the PIN screen.
     */
    private static final String MOBILE = "9876543210", PASSWORD = "Retail@2024", PIN = "4826";

    /**
     * Kept so the news test can read back the home payload the server sent and derive the expected
     * rows from it.
     */
    private AppServer server;

    @Before
    public void startServer() {
        // The media provider answers every sound with a 1000 ms duration and no preparation delay,
        // so any sound played for a push can run under the shadow player.
        server = TestSupport.startServerWithoutFingerprint();
        // The device's media player plays the sounds that come with a pushed result.
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * App settings -> language: Hindi is stored, the app starts again, and the settings show it;
     * signed in again, the PIN screen, the home tiles and the recharge screen show Hindi.
     */
    @Test
    public void languageChangedInSettingsIsStoredAndRestartsTheApp() {
        // signIn returns the controller of the home screen after the PIN; get() takes the activity
        // itself.
        HomeActivity home = signIn(MOBILE, PASSWORD, PIN).get();
        openTab(home, R.id.navigation_settings);
        withText(home.findViewById(R.id.llSettings), string(R.string.app_settings)).performClick();
        // followStarted yields the screen home just started; the cast fails if the click opened
        // any other activity.
        AppSettings settings = (AppSettings) TestSupport.followStarted(home);
        // English is shown before any change, so the later switch to Hindi can be seen.
        assertEquals(string(R.string.language_english), text(settings, R.id.tvLanguage));

        settings.findViewById(R.id.language_layout).performClick();
        SelectLanguage language = (SelectLanguage) TestSupport.followStarted(settings);
        assertTrue(((RadioButton) language.findViewById(R.id.rbEnglish)).isChecked());
        language.findViewById(R.id.rbHindi).performClick();
        // Checking Hindi must clear English, so only one language is selected at a time.
        assertFalse(((RadioButton) language.findViewById(R.id.rbEnglish)).isChecked());

        // Saving is expected to exit the app; stoppingExit runs the click and reports whether that
        // exit was reached, so the test can go on afterwards.
        boolean exited = TestSupport.stoppingExit(() -> language.findViewById(R.id.btnSave).performClick());

        assertTrue(exited);
        assertTrue(language.isFinishing());
        assertEquals(string(R.string.saved_successfully), ShadowToast.getTextOfLatestToast());
        // The empty default makes a missing language_code fail the check instead of passing by
        // chance.
        assertEquals("hi", language.getSharedPreferences("language_pref", Context.MODE_PRIVATE).getString("language_code", ""));
        Intent restart = shadowOf(language).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // CLEAR_TASK on the restart drops the old back stack, so no screen built in English
        // survives.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Fresh activities can only learn the choice from storage, so these checks prove it was
        // persisted rather than held in memory.
        AppSettings again = Robolectric.buildActivity(AppSettings.class).setup().get();
        assertEquals(string(R.string.language_hindi), text(again, R.id.tvLanguage));
        SelectLanguage reopened = Robolectric.buildActivity(SelectLanguage.class).setup().get();
        assertTrue(((RadioButton) reopened.findViewById(R.id.rbHindi)).isChecked());
        // The expected labels follow the order of the screens named above: PIN screen first, then
        // home tiles, then the recharge screen.
        assertEquals(Arrays.asList("पिन भूल गए", "लॉगिन पर जाएँ", "पैसे जोड़ें", "ई-कॉमर्स", "ऑपरेटर", "राशि", "मोबाइल नंबर", "प्लान", "आगे बढ़ें", "खोजें"),
                TestSupport.labelsAfterSignIn(MOBILE, PASSWORD, PIN));
    }

    /** The news ticker on home opens the list of every news item the server sent. */
    @Test
    public void newsTickerOpensTheNewsList() throws JSONException {
        HomeActivity home = signIn(MOBILE, PASSWORD, PIN).get();

        home.findViewById(R.id.tvNews).performClick();
        NewsList news = (NewsList) TestSupport.followStarted(home);

        // The home payload's notifications array is what the ticker's list must mirror, item for
        // item.
        JSONArray sent = server.state().getJSONObject("home").getJSONArray("notifications");
        List<String> expected = new ArrayList<>();
        // Each html_code goes through AppUtils.fromHtml and is trimmed, as rows trims, so markup
        // and surrounding spaces do not affect the comparison.
        for (int i = 0; i < sent.length(); i++) expected.add(AppUtils.fromHtml(sent.getJSONObject(i).getString("html_code")).toString().trim());
        // Without this count an empty list on both sides would pass.
        assertEquals(2, expected.size());
        assertEquals(expected, rows(news.findViewById(R.id.lvNews), R.id.tvNews));
        // A fixed literal pins the second item, so the test does not only compare the list with
        // its own derivation.
        assertEquals("Electricity bills of MSEDCL can now be paid.", expected.get(1));
    }

    /**
     * With the app in front a payment result pops up, in the background a message is
     * posted as a notification that opens the app; both wait in the inbox, which home counts as
     * unread until the bell opens it.
     */
    @Test
    public void pushesAreKeptAndReadInTheInbox() throws JSONException {
        // The controller is kept to drive home's lifecycle later, from pause and stop to restart
        // and resume.
        ActivityController<HomeActivity> screen = signIn(MOBILE, PASSWORD, PIN);
        HomeActivity home = screen.get();
        // With no unread messages the badge is hidden.
        assertEquals(View.GONE, home.notificationBadge.getVisibility());

        // Home is reported as the running top activity, so the service takes the in-app popup
        // path.
        runningOnTop(new ComponentName(home, HomeActivity.class));
        deliver(new RemoteMessage.Builder(MOBILE).addData("title", "PAYMENT ADDED").addData("body", "Rs 500.00 added to your wallet")
                .addData("PayeeName", "Suresh Kale").addData("UPIID", "suresh@upi").addData("Amount", "500.00"));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals(string(R.string.money_added_to_wallet_successfully), text(popup, R.id.tvMessage));
        assertEquals("Suresh Kale", text(popup, R.id.tvPayeeName));
        assertEquals("suresh@upi", text(popup, R.id.tvUPIID));
        assertEquals("500.00", text(popup, R.id.tvAmount));
        // Pressing OK must dismiss the popup.
        popup.findViewById(R.id.btnOk).performClick();
        assertFalse(popup.isShowing());

        // In the background a message (here one with a notification part) is posted, not popped up.
        screen.pause().stop();
        // With the launcher on top the app counts as in the background.
        runningOnTop(new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher"));
        // The gcm.n. prefixed keys are how a RemoteMessage carries a notification part, so this
        // message has one and the first did not.
        deliver(new RemoteMessage.Builder(MOBILE).addData("gcm.n.title", "HOLI OFFER").addData("gcm.n.body", "Double cashback on DTH recharges today"));
        // postedNotification demands exactly one post, which also proves the earlier foreground
        // message posted none.
        Notification notification = postedNotification();
        assertEquals("HOLI OFFER", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Double cashback on DTH recharges today", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The saved intent is what tapping the notification starts; IsNotification is the extra
        // the last test follows into the inbox.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("IsNotification", false));

        // Storage keeps arrival order: the payment at index 0, the offer at 1, and the new one
        // still unread.
        JSONArray stored = new JSONArray(notifications());
        assertEquals(2, stored.length());
        assertEquals("PAYMENT ADDED", stored.getJSONObject(0).getString("notif_title"));
        assertEquals("HOLI OFFER", stored.getJSONObject(1).getString("notif_title"));
        assertFalse(stored.getJSONObject(1).getBoolean("is_read"));

        // Back on home the bell counts both; opening the inbox lists the newest first and reads them.
        screen.restart().resume();
        // The looper run lets home's posted badge update happen before the count is read.
        TestSupport.runLooper(1000);
        assertEquals("2", home.notificationBadge.getText().toString());
        assertEquals(View.VISIBLE, home.notificationBadge.getVisibility());
        shadowOf(home).clickMenuItem(R.id.action_notification);
        Intent open = shadowOf(home).getNextStartedActivity();
        // The inbox is built from the very intent home started, so any extras home added reach it.
        ActivityController<NotificationsActivity> inbox = Robolectric.buildActivity(NotificationsActivity.class, open).setup();
        // The inbox lists newest first, the reverse of storage order.
        assertEquals(List.of("HOLI OFFER", "PAYMENT ADDED"), rows(inbox.get().findViewById(R.id.lvNotifications), R.id.tvNotificationTitle));
        assertEquals(List.of("Double cashback on DTH recharges today", "Rs 500.00 added to your wallet"),
                rows(inbox.get().findViewById(R.id.lvNotifications), R.id.tvNotificationBody));
        // Opening the inbox marks every stored entry read.
        JSONArray read = new JSONArray(notifications());
        for (int i = 0; i < read.length(); i++) assertTrue(read.getJSONObject(i).getBoolean("is_read"));

        inbox.get().onSupportNavigateUp();
        assertTrue(inbox.get().isFinishing());
        // Feeding the inbox's result back to home makes it count again; no unread entries remain,
        // so the badge shows 0 and hides.
        shadowOf(home).receiveResult(open, shadowOf(inbox.get()).getResultCode(), shadowOf(inbox.get()).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(inbox.get()).getResultCode());
        assertEquals("0", home.notificationBadge.getText().toString());
        assertEquals(View.GONE, home.notificationBadge.getVisibility());
    }

    /** A notification tapped while the app is closed opens it through the PIN, straight into the inbox. */
    @Test
    public void tappedNotificationOpensTheInboxAfterThePin() throws JSONException {
        // No app screen is on top, so the message becomes a posted notification as in the
        // background case.
        runningOnTop(new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher"));
        deliver(new RemoteMessage.Builder(MOBILE).addData("title", "KYC APPROVED").addData("body", "Your KYC documents are verified"));
        Intent tap = shadowOf(postedNotification().contentIntent).getSavedIntent();

        // The tapped intent is passed through login and PIN; followStarted then gives the home
        // screen the PIN step opened.
        HomeActivity home = (HomeActivity) TestSupport.followStarted(TestSupport.signInToPin(MOBILE, PASSWORD, PIN, tap));
        TestSupport.runLooper(1000);

        // Home must at once start the inbox because of the notification extra, without a bell tap.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(NotificationsActivity.class.getName(), open.getComponent().getClassName());
        NotificationsActivity inbox = Robolectric.buildActivity(NotificationsActivity.class, open).setup().get();
        assertEquals(List.of("KYC APPROVED"), rows(inbox.findViewById(R.id.lvNotifications), R.id.tvNotificationTitle));
        // The single stored entry is marked read once the inbox has opened.
        assertTrue(new JSONArray(notifications()).getJSONObject(0).getBoolean("is_read"));
    }

    /** Hands a message to the app's messaging service, as FCM delivers it. */
    private static void deliver(RemoteMessage.Builder message) {
        // A new service is built for each message; create() runs its onCreate before
        // onMessageReceived.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message.build());
        // 500 ms lets the popup, sound or notification posted by the service take effect.
        TestSupport.runLooper(500);
    }

    private static Notification postedNotification() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // More than one post fails here, so callers may only use it when exactly one is expected.
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    private static String notifications() {
        // The "[]" default lets callers parse an empty array when nothing was ever stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("notif_pref", Context.MODE_PRIVATE).getString("notif", "[]");
    }

    /** The texts of the given view in each row of a list, in order. */
    private static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row for each position; trim
            // drops padding around the text.
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString().trim());
        }
        return texts;
    }
}
