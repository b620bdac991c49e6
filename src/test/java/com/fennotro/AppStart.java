package com.fennotro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.fennotro.patil_recharge.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.HashUtils;

/**
 * The start: opens the app from its launcher activity under Robolectric, as a user opening it would,
 * runs the main looper through what follows, does what a user does on a first run (chooses a
 * language, goes through the slides) and prints each screen shown on the way.
 * Its name keeps it out of `mvn test`; run it with `mvn test -Dtest=AppStart` (with
 * -Drobolectric.graphicsMode=NATIVE on x86 it also writes a PNG of each screen to target/screens).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Caps the walk so the test ends even if each screen keeps opening another one.
     */
    private static final int MAX_SCREENS = 6;

    @Test
    public void start() {
        TestSupport.startServer();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(launch, 0);
        // Without a launcher the test prints a note and passes instead of failing.
        if (launchers.isEmpty()) {
            System.out.println("The manifest declares no launcher activity yet.");
            return;
        }
        Activity screen;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launchers.get(0).activityInfo.name);
            screen = Robolectric.buildActivity(type, launch).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Holds the last screen that was not ChooseLanguage, so ChooseLanguage's result can go
        // back to it and what that screen starts next is followed from it.
        Activity caller = null;
        for (int i = 0; screen != null && i < MAX_SCREENS; i++) {
            System.out.println(TestSupport.describe(screen));
            // Five seconds of looper time lets the 3 s splash finish before the screen is read.
            TestSupport.runLooper(5000);
            if (screen instanceof MainActivity) {
                System.out.println("  after the 3 s splash: network " + (HashUtils.isNetworkAvailable(screen) ? "on" : "off")
                        + ", turn_app_off " + FirebaseRemoteConfig.getInstance().getBoolean("turn_app_off") + "\n");
            }
            // Pictures are written only in NATIVE graphics mode; otherwise screens are only
            // printed.
            if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
                File picture = new File("target/screens", (i + 1) + "-" + screen.getClass().getSimpleName() + ".png");
                TestSupport.savePicture(screen, picture);
                System.out.println("Picture: " + picture);
            }
            Activity next;
            if (screen instanceof ChooseLanguage) {
                // The user keeps English and saves; the result goes back to the splash screen, which goes on.
                screen.findViewById(R.id.rbEnglish).performClick();
                screen.findViewById(R.id.btnSave).performClick();
                System.out.println("  chose English: result " + (shadowOf(screen).getResultCode() == Activity.RESULT_OK ? "OK" : "not OK") + "\n");
                // The caller is left unchanged here, so the result goes to the screen that opened
                // ChooseLanguage.
                TestSupport.returnResult(caller, screen);
                TestSupport.runLooper(1000);
                next = TestSupport.followStarted(caller);
            } else {
                if (screen instanceof StartActivity) goThroughSlides(screen);
                next = TestSupport.followStarted(screen);
                caller = screen;
            }
            screen = next;
        }
    }

    /** Presses Next on each slide until the last one's Done, printing each slide as it shows. */
    private static void goThroughSlides(Activity screen) {
        ViewPager pager = screen.findViewById(R.id.viewPager);
        Button next = screen.findViewById(R.id.btnNext);
        // Ends only when the slides screen finishes itself after Done; a Next that never leads
        // there keeps this loop running.
        while (!screen.isFinishing()) {
            StartActivity.Slide slide = ((StartActivity.SlideAdapter) pager.getAdapter()).slides.get(pager.getCurrentItem());
            System.out.println("  slide " + (pager.getCurrentItem() + 1) + ": " + slide.title + " [" + next.getText() + "]"
                    + (screen.findViewById(R.id.btnSkip).getVisibility() == View.VISIBLE ? " [Skip]" : ""));
            next.performClick();
            TestSupport.runLooper(1000);
        }
        System.out.println();
    }
}
