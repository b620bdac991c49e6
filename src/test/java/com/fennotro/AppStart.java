package com.fennotro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: opens the app from its launcher activity under Robolectric, as a user opening it would,
 * runs the main looper through what follows and prints each screen shown on the way.
 * Its name keeps it out of `mvn test`; run it with `mvn test -Dtest=AppStart` (with
 * -Drobolectric.graphicsMode=NATIVE on x86 it also writes a PNG of each screen to target/screens).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final int MAX_SCREENS = 6;

    @Test
    public void start() {
        TestSupport.startServer();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(launch, 0);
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
        for (int i = 0; screen != null && i < MAX_SCREENS; i++) {
            TestSupport.runLooper(5000);
            System.out.println(TestSupport.describe(screen));
            if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
                File picture = new File("target/screens", (i + 1) + "-" + screen.getClass().getSimpleName() + ".png");
                TestSupport.savePicture(screen, picture);
                System.out.println("Picture: " + picture);
            }
            screen = TestSupport.followStarted(screen);
        }
    }
}
