package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.common.AppUtils;

import com.fennotro.data.MyFirebaseMessagingService;
import com.fennotro.patil_recharge.R;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.recharge.MobileRechargeConfirm;
import com.fennotro.recharge.SelectCircle;
import com.google.firebase.messaging.RemoteMessage;

import server.AppServer;

/** The shared helper of the tests and the start: runs the main looper and shows what a screen holds. */
public final class TestSupport {
    /**
     * Each looper step moves the main looper's clock 50 ms and then sleeps 10 ms of real time. So
     * runLooper(500) takes ten steps and at least 100 ms of real time. WAIT_BOUND_MILLIS is real
     * time, not looper time.
     */
    private static final long LOOPER_STEP_MILLIS = 50, REAL_PAUSE_MILLIS = 10, WAIT_BOUND_MILLIS = 60000;
    /**
     * stoppingExit tells its own refusal apart from any other SecurityException by this exact
     * message.
     */
    private static final String EXIT_STOPPED = "System.exit stopped by the test";

    private TestSupport() {
    }

    /**
     * Starts the stand-in of the app's server, once per JVM, and answers it. Also makes the content
     * providers the manifest declares, as the system does when the app's process starts (Robolectric
     * makes each only when first asked for; Picasso.get() needs its own provider made), on an external
     * storage that stays the same from test to test, as on one phone (FileProvider keeps the folders
     * it first finds for the rest of the JVM).
     */
    public static AppServer startServer() {
        // Set before any provider is made, since the providers made below read the storage folders
        // at that moment.
        ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get("target", "external-storage").toAbsolutePath());
        Context context = RuntimeEnvironment.getApplication();
        try {
            for (ProviderInfo provider : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                // Only making the provider matters, so the client is closed at once. Each
                // authority comes from the manifest, so the resolver finds it.
                context.getContentResolver().acquireContentProviderClient(provider.authority).close();
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Later calls in the same JVM get the server already running, with whatever state earlier
        // tests left. startServerWithoutFingerprint resets that state.
        return AppServer.startOnce();
    }

    /**
     * Runs the main looper through the given time, letting posted work and delays run in order. It goes
     * in short steps with a real pause after each, so that the server's replies, which Volley receives
     * on its own threads, reach the main looper on the way.
     */
    public static void runLooper(long millis) {
        // A zero or negative time runs nothing. The last step is cut to what is left: 120 ms runs
        // 50, 50 and 20.
        for (long done = 0; done < millis; done += LOOPER_STEP_MILLIS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(LOOPER_STEP_MILLIS, millis - done)));
            try {
                Thread.sleep(REAL_PAUSE_MILLIS);
            } catch (InterruptedException e) {
                // The interrupt flag is set again so the caller can still see it, and the rest of
                // the time is not run.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Runs the main looper until the app has moved on, however slow the machine, for at most a minute of real time. */
    public static void runLooperUntil(BooleanSupplier movedOn) {
        // The condition is checked before each step, so an app that has already moved on costs no
        // looper time. After a minute the loop just ends, and callers find out through their own
        // assertions.
        for (long end = System.currentTimeMillis() + WAIT_BOUND_MILLIS; !movedOn.getAsBoolean() && System.currentTimeMillis() < end; ) {
            runLooper(LOOPER_STEP_MILLIS);
        }
    }

    /** Starts the activity that the given activity last started, as the system would. */
    public static Activity followStarted(Activity from) {
        // getNextStartedActivity takes the intent off the list, so a second call sees the next one
        // or null. The result is also null for an intent with no component, which is not followed.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) return null;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // setup() takes the new activity through create, start and resume and makes it
            // visible, as a launch does.
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens the app as it opens with a login saved on this device (the language chosen, English where none
     * is, the mobile number and password stored as the login screen stores them), runs the splash screen and
     * its automatic login against the server stand-in until it closes for the next screen, and answers
     * the splash screen.
     */
    public static MainActivity openWithStoredLogin(String mobile, String password) {
        return openWithStoredLogin(mobile, password, null);
    }

    /** Opens the app with a login saved on this device (openWithStoredLogin) by the given intent, as a notification's tap opens it. */
    public static MainActivity openWithStoredLogin(String mobile, String password, Intent launch) {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences language = context.getSharedPreferences("language_pref", Context.MODE_PRIVATE);
        // An existing choice is kept, so a test that sets the language first keeps it. commit
        // writes before the splash screen reads it.
        if (!language.contains("language_code")) language.edit().putString("language_code", "en").commit();
        AppUtils.saveLoginCredentials(context, mobile, password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The automatic login reaches the server on other threads, so the wait is for the splash
        // screen to finish rather than a fixed time.
        runLooperUntil(main::isFinishing);
        return main;
    }

    /** Taps the keys of the screen's in-app keyboard: a digit key for each digit, delete for each '<'. */
    public static void tapKeys(Activity activity, String keys) {
        for (char key : keys.toCharArray()) {
            // Only digits and '<' have keys. Any other char looks up an id that does not exist:
            // getIdentifier answers 0, findViewById gives null, and performClick throws.
            String name = key == '<' ? "key_delete" : "key_" + key;
            activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName())).performClick();
        }
        // Half a second of looper time after the last key lets the screen act on the full entry.
        runLooper(500);
    }

    /** The verification code of the last text message the phone sign-in sent (logged under "SMS"). */
    public static String lastSmsCode() {
        // Throws when nothing was logged under "SMS", as get(-1) on an empty list does.
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SMS");
        // Only a run of exactly six digits counts, and a longer number does not match. The first
        // six-digit run of the last message wins; the result is null when the message has none.
        Matcher code = Pattern.compile("\\b(\\d{6})\\b").matcher(sms.get(sms.size() - 1).msg);
        return code.find() ? code.group(1) : null;
    }

    /**
     * Runs the given steps, stopping the System.exit with which the app ends itself after a logout
     * (AppUtils.restartApp), so the test JVM goes on: a security manager that refuses only exiting is
     * installed for these steps and removed after. Answers whether the app asked to exit.
     */
    @SuppressWarnings("removal")
    public static boolean stoppingExit(Runnable steps) {
        // The manager in place before is put back in finally, whether the steps end normally, by
        // exit or by another exception. On JVMs that refuse setSecurityManager unless it was
        // allowed at startup, this throws UnsupportedOperationException before the steps run.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
                // Exit permissions are named "exitVM." followed by the status, hence startsWith.
                // Every other permission passes, including the one needed to put the previous
                // manager back in finally.
                if (permission.getName().startsWith("exitVM")) throw new SecurityException(EXIT_STOPPED);
            }

            @Override
            public void checkPermission(Permission permission, Object context) {
                checkPermission(permission);
            }
        });
        try {
            steps.run();
            return false;
        } catch (RuntimeException e) {
            // The looper may hand the refusal on wrapped.
            for (Throwable cause = e; cause != null; cause = cause.getCause()) {
                // Only the refusal raised here counts as an exit. Any other exception, including a
                // SecurityException with another message, is thrown on.
                if (cause instanceof SecurityException && EXIT_STOPPED.equals(cause.getMessage())) return true;
            }
            throw e;
        } finally {
            System.setSecurityManager(previous);
        }
    }

    /** Hands the result of a finished activity to the activity that started it for a result, as the system would. */
    public static void returnResult(Activity caller, Activity finished) {
        // The finished activity was built from the intent the caller started, so the caller's
        // shadow can match it to its request for a result. The result code and data are what the
        // finished activity set.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Draws the activity's window into a PNG file (a real picture only in Robolectric's NATIVE graphics mode). */
    public static void savePicture(Activity activity, File file) {
        View root = activity.getWindow().getDecorView();
        // A window that was never laid out has no size, and Bitmap.createBitmap refuses a zero
        // width or height, so nothing is written.
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file must have a parent folder; the folder is made when missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The view tree of an activity's window and of a dialog showing over it: class, id, text and hint, one view a line. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getName()).append('\n');
        describe(activity.getWindow().getDecorView(), 1, out);
        // The latest dialog may already have been dismissed, so it is described only while it
        // shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("  Dialog").append(shadowOf(dialog).isCancelable() ? "" : " (can't be dismissed)").append('\n');
            describe(dialog.getWindow().getDecorView(), 2, out);
        }
        return out.toString();
    }

    private static void describe(View view, int depth, StringBuilder out) {
        // INVISIBLE and GONE views are left out, along with everything under them.
        if (view.getVisibility() != View.VISIBLE) return;
        out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // Ids made at run time have no resource name, and getResourceEntryName throws for
            // them; the number is shown instead.
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                out.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty text is left out. An EditText's hint is shown even then, and hints are shown
            // only for EditText.
            if (text != null && text.length() > 0) out.append(" \"").append(text).append('"');
            CharSequence hint = ((TextView) view).getHint();
            if (view instanceof EditText && hint != null) out.append(" hint=\"").append(hint).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Indentation is two spaces per level. The window's root sits at depth 1, so a
            // dialog's root at depth 2 sits under its "Dialog" line.
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), depth + 1, out);
        }
    }

    /** Opens the screen the caller started, as the system does: the caller pauses first. */
    public static <T extends Activity> ActivityController<T> open(ActivityController<? extends Activity> caller, Class<T> type) {
        Intent next = shadowOf(caller.get()).getNextStartedActivity();
        // Fails when the caller started a different screen, and throws NullPointerException when
        // it started none. The started intent is taken off the list.
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The caller pauses before the new screen is made, which is the order in which the system
        // calls them.
        caller.pause();
        ActivityController<T> screen = Robolectric.buildActivity(type, next).setup();
        TestSupport.runLooper(500);
        return screen;
    }

    /** Closes a screen that finished and hands its result to the caller, which comes back to the front. */
    public static void back(ActivityController<? extends Activity> caller, ActivityController<? extends Activity> finished) {
        assertTrue(finished.get().isFinishing());
        // The system hands the result to the caller before resuming it, and stops and destroys the
        // finished screen only afterwards; this order matches that.
        finished.pause();
        TestSupport.returnResult(caller.get(), finished.get());
        caller.resume();
        finished.stop().destroy();
        TestSupport.runLooper(500);
    }

    /** The system's answer to which task is in front. */
    public static void runningOnTop(ComponentName activity) {
        // Replaces the whole task list with one task whose top activity is the given one.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity;
        ActivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
        shadowOf(manager).setTasks(Collections.singletonList(task));
    }

    /** Hands a push the server stand-in recorded to the app's messaging service, as FCM delivers it. */
    public static void deliver(JSONObject push) throws JSONException {
        // The "to" field goes to the builder. Every other field becomes a data entry, read with
        // getString so numbers arrive as their text.
        RemoteMessage.Builder message = new RemoteMessage.Builder(push.getString("to"));
        for (Iterator<String> keys = push.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("to")) message.addData(key, push.getString(key));
        }
        // A new service instance is made for each push; it is created but never destroyed.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message.build());
        TestSupport.runLooper(500);
    }

    /** The texts of the given view in each row of a layout, or of a list or grid as far as one scrolls it, in order. */
    public static String rows(ViewGroup list, int id) {
        StringBuilder texts = new StringBuilder();
        Adapter adapter = list instanceof AdapterView ? ((AdapterView<?>) list).getAdapter() : null;
        // An AdapterView is read through its adapter, each row made anew with no view to reuse, so
        // rows scrolled out of sight count too. Any other group gives only its child views. Rows
        // without the view are skipped, and no rows give "[]".
        for (int i = 0; i < (adapter != null ? adapter.getCount() : list.getChildCount()); i++) {
            TextView text = (adapter != null ? adapter.getView(i, null, list) : list.getChildAt(i)).findViewById(id);
            if (text != null) texts.append(texts.length() == 0 ? "" : ", ").append(text.getText());
        }
        return "[" + texts + "]";
    }

    /**
     * Looks only at the child views laid out, not at the adapter, so a row scrolled out of sight
     * is not found. The error lists the rows that are there.
     */
    public static View row(ViewGroup list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null && view.getText().toString().equals(text)) return list.getChildAt(i);
        }
        throw new AssertionError("No row " + text + " in " + rows(list, id));
    }

    /**
     * Throws JSONException on an empty array.
     */
    public static JSONObject last(JSONArray array) throws JSONException {
        return array.getJSONObject(array.length() - 1);
    }

    /**
     * Starts the stand-in of the app's server (startServer) with its seed state again, on a device that
     * has no fingerprint reader, so the PIN screen asks for the PIN.
     */
    public static AppServer startServerWithoutFingerprint() {
        AppServer server = startServer();
        // The server lives for the whole JVM, so its seed state is restored here for each test.
        server.reset();
        ShadowBiometricManager biometrics = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(false);
        return server;
    }

    /**
     * Signs in as a user does with a login saved on this device (openWithStoredLogin): the PIN on the PIN
     * screen that the splash screen opens. Answers the PIN screen, which has started the home screen.
     */
    public static EnterPIN signInToPin(String mobile, String password, String pin) {
        return signInToPin(mobile, password, pin, null);
    }

    /** Signs in (signInToPin) with the app opened by the given intent (openWithStoredLogin). */
    public static EnterPIN signInToPin(String mobile, String password, String pin, Intent launch) {
        // The splash screen must have started EnterPIN; any other screen fails the cast.
        EnterPIN screen = (EnterPIN) followStarted(openWithStoredLogin(mobile, password, launch));
        tapKeys(screen, pin);
        // peekNextStartedActivity leaves the home screen's start on the list for signInUpToHome to
        // take.
        runLooperUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).peekNextStartedActivity().getComponent().getClassName());
        return screen;
    }

    /** Signs in (signInToPin) and takes the start of the home screen off the started ones, unopened; answers it. */
    public static Intent signInUpToHome(String mobile, String password, String pin) {
        return shadowOf(signInToPin(mobile, password, pin)).getNextStartedActivity();
    }

    /** Signs in (signInToPin) and opens the home screen that the PIN screen started. */
    public static ActivityController<HomeActivity> signIn(String mobile, String password, String pin) {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, signInUpToHome(mobile, password, pin)).setup();
        runLooper(2000);
        return home;
    }

    /**
     * Signs in (signInToPin) and reads, as shown, the PIN screen's links, two tiles of the home screen
     * (Add Money, Ecommerce), the prepaid recharge screen's hints and buttons and the search hint of its circle list.
     */
    public static List<String> labelsAfterSignIn(String mobile, String password, String pin) {
        EnterPIN pinScreen = signInToPin(mobile, password, pin);
        // Built from the intent the PIN screen started, which takes it off that screen's list.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(pinScreen).getNextStartedActivity()).setup().get();
        runLooper(2000);
        // The recharge screen is built from its own intent through openMobile, not started from
        // the home screen built above.
        MobileActivity recharge = openMobile("Prepaid-Mobile").get();
        recharge.findViewById(R.id.txtCircle).performClick();
        SelectCircle circles = (SelectCircle) followStarted(recharge);
        return Arrays.asList(text(pinScreen, R.id.tvForgotPIN), text(pinScreen, R.id.tvContinueToLogin),
                ((TextView) ((ViewGroup) home.findViewById(R.id.add_money_layout)).getChildAt(0)).getText().toString(),
                ((TextView) ((ViewGroup) home.findViewById(R.id.ecommerce_layout)).getChildAt(0)).getText().toString(),
                ((EditText) recharge.findViewById(R.id.txtOperator)).getHint().toString(),
                ((EditText) recharge.findViewById(R.id.txtAmount)).getHint().toString(),
                ((EditText) recharge.findViewById(R.id.txtMobileNumber)).getHint().toString(),
                text(recharge, R.id.btnPlans), text(recharge, R.id.btnProceed), circles.searchView.getQueryHint().toString());
    }

    /** Opens the mobile recharge screen of the service type (Prepaid-Mobile, Postpaid-Mobile) as its home tile does. */
    public static ActivityController<MobileActivity> openMobile(String serviceType) {
        Intent tile = new Intent(RuntimeEnvironment.getApplication(), MobileActivity.class).putExtra("ServiceType", serviceType);
        ActivityController<MobileActivity> screen = Robolectric.buildActivity(MobileActivity.class, tile).setup();
        runLooper(2000);
        return screen;
    }

    /** Recharges a prepaid mobile from its screen, as its tile opens it: number, amount, confirm, the PIN. */
    public static void recharge(String number, String amount, String pin) {
        ActivityController<MobileActivity> screen = openMobile("Prepaid-Mobile");
        type(screen.get(), R.id.txtMobileNumber, number);
        // Looper time between the number and the amount lets the screen act on the number first.
        runLooper(1000);
        type(screen.get(), R.id.txtAmount, amount);
        screen.get().findViewById(R.id.btnProceed).performClick();
        payAfterPin(screen, open(screen, MobileRechargeConfirm.class), R.id.btnConfirm, pin);
        // The entry screen is ended here, and the next recharge opens a new one.
        screen.pause().stop().destroy();
    }

    /** Gives the PIN on the PIN screen that the screen started for it, and hands the answer back to the screen. */
    public static void enterPin(ActivityController<? extends Activity> screen, String pin) {
        ActivityController<EnterPIN> pinScreen = open(screen, EnterPIN.class);
        tapKeys(pinScreen.get(), pin);
        // The PIN check goes to the server, so the wait is for the PIN screen to finish rather
        // than a fixed time.
        runLooperUntil(pinScreen.get()::isFinishing);
        back(screen, pinScreen);
    }

    /** Taps the confirm screen's pay button, gives the PIN and comes back to the entry screen. */
    public static void payAfterPin(ActivityController<? extends Activity> screen, ActivityController<? extends Activity> confirm, int payButton, String pin) {
        confirm.get().findViewById(payButton).performClick();
        // The PIN screen's result goes to the confirm screen, then the confirm screen's result to
        // the entry screen, each handed back in reverse of the order they opened.
        enterPin(confirm, pin);
        back(screen, confirm);
        runLooper(1000);
    }

    /** Opens a tab of the home screen's bottom bar, as a tap on it does. */
    public static void openTab(Activity home, int tab) {
        home.findViewById(R.id.custom_nav_view).findViewById(tab).performClick();
        runLooper(1500);
    }

    /** Opens the report at the given place of the home screen's reports tab, as a tap on its tile does. */
    public static Activity openReport(Activity home, int position) {
        openTab(home, R.id.navigation_reports);
        GridView grid = home.findViewById(R.id.gvMenu);
        // The position is passed as the row id too.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        Activity report = followStarted(home);
        runLooper(1500);
        return report;
    }

    /** Picks a date in the date picker that a tap on the given field opens (month from 0, as DatePicker counts). */
    public static void pickDate(Activity activity, int field, int year, int month, int day) {
        activity.findViewById(field).performClick();
        // The picker must be the latest dialog, so the tap on the field has to open it at once.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runLooper(100);
    }

    /** Chooses the item at the given position of a drop-down field, as a tap on it in the list does. */
    public static void choose(AutoCompleteTextView field, int position) {
        // false keeps the drop-down from filtering and opening on the new text.
        field.setText(field.getAdapter().getItem(position).toString(), false);
        // The listener gets no parent or view, only the position, which is also passed as the id.
        // A listener that reads either one gets null.
        field.getOnItemClickListener().onItemClick(null, null, position, position);
    }

    /** Types the text into the field. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The text that the given view of the activity shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text that the given view of the dialog shows. */
    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The text that the given view under root (a list's row, a popup) shows. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The app's string resource. */
    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The first view under root that shows the text, else null. */
    public static TextView textView(View root, String text) {
        // Searches depth-first, each view before its children. Views that are not shown are
        // searched too, unlike in describe.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = textView(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** What a user taps to tap the text under root: the view showing it, or the nearest parent that takes clicks. */
    public static View withText(View root, String text) {
        View view = textView(root, text);
        while (view != null && view != root && !view.hasOnClickListeners()) view = (View) view.getParent();
        return view;
    }

    /** The last request the server stand-in had for this endpoint. */
    public static AppServer.Request lastRequest(AppServer server, String endpoint) {
        List<AppServer.Request> requests = server.requests();
        // Searched from the newest request back.
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).endpoint.equals(endpoint)) return requests.get(i);
        }
        throw new AssertionError("No request to " + endpoint);
    }

    /** Whether the app called the endpoint of the server stand-in. */
    public static boolean asked(AppServer server, String endpoint) {
        for (AppServer.Request request : server.requests()) {
            if (request.endpoint.equals(endpoint)) return true;
        }
        return false;
    }

    /**
     * Throws when the list is empty.
     */
    public static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }
}
