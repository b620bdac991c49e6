/*
 * Checks three password and session journeys against the app server: resetting a forgotten
 * password through a mobile check, an SMS OTP and a new password; changing the password; and
 * logging out. Each test clicks real views and runs the looper so server replies are handled. It
 * then checks toasts, the password the server holds for the account and the next started activity.
 * assertLoggedOut is the shared end state of the change and logout tests: login_pref holds no
 * username or password, and MainActivity is started with CLEAR_TASK.
 */
package com.fennotro;

import static com.fennotro.TestSupport.string;
import static com.fennotro.TestSupport.signInToPin;
import static com.fennotro.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import com.fennotro.patil_recharge.R;
import com.fennotro.profile.ChangePassword;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** The password and the session: forgot password, change password and logout. */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobsTest {
    /**
     * NEW_PASSWORD differs from PASSWORD, so the server's stored value shows whether a change took
     * place.
     */
    private static final String MOBILE = "9876543210", PASSWORD = "Retail@2024", PIN = "4826", NEW_PASSWORD = "Retail@2025";

    private AppServer server;

    @Before
    public void startServer() {
        server = TestSupport.startServer();
        // Each test calls reset first; two tests here change the account's password on the server.
        server.reset();
    }

    /** The number is checked, the OTP sent by SMS is typed, a new password is set and then logs in. */
    @Test
    public void forgottenPasswordIsSetAfterTheOtp() throws JSONException {
        // Location is granted up front so the login screen finds it already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvForgotPassword).performClick();
        VerifyMobile verify = (VerifyMobile) TestSupport.followStarted(login);

        // An unregistered number gives a toast and starts no screen; only the registered one moves
        // on to the OTP step.
        send(verify, "9812345678");
        assertEquals(string(R.string.no_account_registered_with_this_mobile_number), ShadowToast.getTextOfLatestToast());
        send(verify, MOBILE);
        VerifyOTP otp = (VerifyOTP) TestSupport.followStarted(verify);
        TestSupport.runLooper(500);
        // lastSmsCode gives the code the server sent by SMS, and tapKeys enters it on the OTP
        // keypad, which opens the reset screen.
        TestSupport.tapKeys(otp, TestSupport.lastSmsCode());
        ForgotPassword reset = (ForgotPassword) TestSupport.followStarted(otp);

        type(reset, R.id.txtNewPassword, NEW_PASSWORD);
        type(reset, R.id.txtConfirmPassword, NEW_PASSWORD);
        reset.findViewById(R.id.btnSetPassword).performClick();
        TestSupport.runLooper(1000);
        assertEquals(string(R.string.password_set_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(reset.isFinishing());
        // The server's account record must hold the new password, not just the screen's toast.
        assertEquals(NEW_PASSWORD, server.account(MOBILE).getString("password"));

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(again, R.id.txtLoginID, MOBILE);
        type(again, R.id.txtPassword, NEW_PASSWORD);
        ((CheckBox) again.findViewById(R.id.cbTerms)).setChecked(true);
        again.findViewById(R.id.btnLogin).performClick();
        TestSupport.runLooper(3000);
        // A correct new password moves on to the login OTP step.
        assertEquals(VerifyLoginOTP.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** A changed password ends the session: the stored login is cleared and the app starts again. */
    @Test
    public void changedPasswordLogsOut() throws JSONException {
        signInToPin(MOBILE, PASSWORD, PIN);
        ChangePassword change = Robolectric.buildActivity(ChangePassword.class).setup().get();
        type(change, R.id.txtExistingPassword, PASSWORD);
        type(change, R.id.txtNewPassword, NEW_PASSWORD);
        type(change, R.id.txtConfirmPassword, NEW_PASSWORD);

        // The looper runs inside the lambda so the server's reply is handled before stoppingExit
        // reports whether the app exited.
        boolean exited = TestSupport.stoppingExit(() -> {
            change.findViewById(R.id.btnChangePassword).performClick();
            TestSupport.runLooper(1000);
        });

        assertTrue(exited);
        assertEquals(string(R.string.password_changed_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(NEW_PASSWORD, server.account(MOBILE).getString("password"));
        assertLoggedOut(change);
    }

    /** Logout from the profile clears what the app stored and starts the app again. */
    @Test
    public void logoutClearsTheStoredLoginAndRestarts() {
        HomeActivity home = (HomeActivity) TestSupport.followStarted(signInToPin(MOBILE, PASSWORD, PIN));
        TestSupport.runLooper(1000);
        home.findViewById(R.id.custom_nav_view).findViewById(R.id.navigation_profile).performClick();
        TestSupport.runLooper(1000);

        home.findViewById(R.id.logout_layout).performClick();
        boolean exited = TestSupport.stoppingExit(() ->
                ShadowDialog.getLatestDialog().findViewById(dev.shreyaspatil.MaterialDialog.R.id.button_positive).performClick());

        assertTrue(exited);
        assertLoggedOut(home);
    }

    private static void assertLoggedOut(Activity activity) {
        // Both stored login keys must be removed.
        assertFalse(activity.getSharedPreferences("login_pref", Context.MODE_PRIVATE).contains("username"));
        assertFalse(activity.getSharedPreferences("login_pref", Context.MODE_PRIVATE).contains("password"));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /**
     * Types the number, presses send and waits 1000 ms for the server to check it.
     */
    private static void send(VerifyMobile verify, String mobile) {
        type(verify, R.id.txtMobileNumber, mobile);
        verify.findViewById(R.id.btnSend).performClick();
        TestSupport.runLooper(1000);
    }
}
