package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;

import com.fennotro.patil_recharge.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The splash screen's routing, the onboarding slides and choosing the language at first run. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() {
        TestSupport.startServer();
    }

    /** A first run shows the splash for 3 s, then asks for the language. */
    @Test
    public void firstRunAsksForTheLanguageAfterTheSplash() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The splash waits 3 s, so after 2900 ms of looper time nothing may have started yet.
        TestSupport.runLooper(2900);
        assertNull(shadowOf(main).peekNextStartedActivity());
        // 200 ms more brings the total to 3100 ms, past the 3000 ms delay, so the next screen is
        // now started.
        TestSupport.runLooper(200);
        assertEquals(ChooseLanguage.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** With a language stored and no login, the first open goes to the slides, a later one to login. */
    @Test
    public void storedLanguageOpensTheSlidesThenLogin() {
        // A stored language skips the chooser, so the splash goes straight to the slides.
        prefs("language_pref").edit().putString("language_code", "en").commit();
        assertEquals(StartActivity.class.getName(), afterSplash().getComponent().getClassName());
        // With the first open marked as done, a new splash skips the slides and goes to login.
        prefs("app_open_pref").edit().putBoolean("is_first_app_open", false).commit();
        assertEquals(LoginActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    /** Offline, a dialog that can't be dismissed offers retry; once online, retry goes on. */
    @Test
    public void offlineShowsRetryUntilOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is kept so it can be put back before retry.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // No active network is what the app reads as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 3500 ms passes the 3 s splash with room to spare.
        TestSupport.runLooper(3500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(TestSupport.describe(main).contains(context.getString(R.string.no_internet)));
        assertNull(shadowOf(main).peekNextStartedActivity());

        // The network is restored before retry is clicked, so the retry finds it online.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        dialog.findViewById(R.id.button_positive).performClick();
        TestSupport.runLooper(500);
        assertEquals(ChooseLanguage.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** With turn_app_off on, a "system down" dialog that can't be dismissed stops the app. */
    @Test
    public void killSwitchShowsSystemDown() {
        // The value is set through a static call, so the finally clears it; otherwise later tests
        // would start with the app turned off.
        FirebaseRemoteConfig.setActivatedValue("turn_app_off", "true");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            TestSupport.runLooper(3500);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertFalse(shadowOf(dialog).isCancelable());
            assertTrue(TestSupport.describe(main).contains(context.getString(R.string.system_down)));
            assertNull(shadowOf(main).peekNextStartedActivity());
        } finally {
            FirebaseRemoteConfig.setActivatedValue("turn_app_off", null);
        }
    }

    /** Next through the slides to Done opens login and marks the app as opened. */
    @Test
    public void nextThroughToDoneOpensLogin() {
        Activity slides = firstOpenSlides();
        Button next = slides.findViewById(R.id.btnNext);
        // Two Nexts reach the last of the three slides.
        next.performClick();
        next.performClick();
        // Lets the page change finish before the label and Skip are read.
        TestSupport.runLooper(1000);
        assertEquals(context.getString(R.string.done), next.getText().toString());
        assertEquals(View.GONE, slides.findViewById(R.id.btnSkip).getVisibility());
        // The third click is on Done.
        next.performClick();
        assertOpensLoginAsOpened(slides);
    }

    /** Skip on the first slide opens login and marks the app as opened. */
    @Test
    public void skipOpensLogin() {
        Activity slides = firstOpenSlides();
        slides.findViewById(R.id.btnSkip).performClick();
        assertOpensLoginAsOpened(slides);
    }

    /**
     * The chosen language is stored and the splash screen, given RESULT_OK, goes on to the slides;
     * signed in, the PIN screen, the home tiles and the recharge screen show in that language.
     */
    @Test
    public void chosenLanguageIsStoredAndTheStartGoesOn() {
        // No language is stored, so the splash opens the chooser.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.runLooper(3500);
        Activity choose = TestSupport.followStarted(main);
        choose.findViewById(R.id.rbMarathi).performClick();
        choose.findViewById(R.id.btnSave).performClick();
        assertEquals("mr", prefs("language_pref").getString("language_code", null));
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertTrue(choose.isFinishing());

        // Only once the chooser's RESULT_OK reaches the splash does it go on.
        TestSupport.returnResult(main, choose);
        assertEquals(StartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        TestSupport.startServerWithoutFingerprint();
        // The Marathi labels are listed in screen order: PIN screen, home tiles, then recharge
        // screen.
        assertEquals(Arrays.asList("पिन विसरलात", "लॉगिनकडे जा", "पैसे जोडा", "ई-कॉमर्स", "ऑपरेटर", "रक्कम", "मोबाइल क्रमांक", "प्लॅन्स", "पुढे जा", "शोधा"),
                TestSupport.labelsAfterSignIn("9876543210", "Retail@2024", "4826"));
    }

    private SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Opens the app and answers what the splash screen started after its 3 s. */
    private Intent afterSplash() {
        // A new splash is built on each call, so it reads the preferences as they stand.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.runLooper(3500);
        return shadowOf(main).getNextStartedActivity();
    }

    /** The slides as a first open with a language stored reaches them from the splash screen. */
    private Activity firstOpenSlides() {
        prefs("language_pref").edit().putString("language_code", "en").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.runLooper(3500);
        return TestSupport.followStarted(main);
    }

    private void assertOpensLoginAsOpened(Activity slides) {
        assertEquals(LoginActivity.class.getName(), shadowOf(slides).getNextStartedActivity().getComponent().getClassName());
        assertTrue(slides.isFinishing());
        // The default is true, so this fails if the key was never written.
        assertFalse(prefs("app_open_pref").getBoolean("is_first_app_open", true));
    }
}
