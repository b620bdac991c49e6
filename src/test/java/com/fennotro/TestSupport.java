package com.fennotro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.robolectric.Robolectric;

import server.AppServer;

/** The shared helper of the tests and the start: runs the main looper and shows what a screen holds. */
public final class TestSupport {
    private static final long LOOPER_STEP_MILLIS = 50, REAL_PAUSE_MILLIS = 10;

    private TestSupport() {
    }

    /** Starts the stand-in of the app's server, once per JVM, and answers it. */
    public static AppServer startServer() {
        return AppServer.startOnce();
    }

    /**
     * Runs the main looper through the given time, letting posted work and delays run in order. It goes
     * in short steps with a real pause after each, so that the server's replies, which Volley receives
     * on its own threads, reach the main looper on the way.
     */
    public static void runLooper(long millis) {
        for (long done = 0; done < millis; done += LOOPER_STEP_MILLIS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(LOOPER_STEP_MILLIS, millis - done)));
            try {
                Thread.sleep(REAL_PAUSE_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Starts the activity that the given activity last started, as the system would. */
    public static Activity followStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) return null;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Draws the activity's window into a PNG file (a real picture only in Robolectric's NATIVE graphics mode). */
    public static void savePicture(Activity activity, File file) {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The view tree of an activity's window: class, id, text and hint, one view a line. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getName()).append('\n');
        describe(activity.getWindow().getDecorView(), 1, out);
        return out.toString();
    }

    private static void describe(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                out.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.append(" \"").append(text).append('"');
            CharSequence hint = ((TextView) view).getHint();
            if (view instanceof EditText && hint != null) out.append(" hint=\"").append(hint).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), depth + 1, out);
        }
    }
}
