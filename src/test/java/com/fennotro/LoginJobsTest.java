/*
 * Exercises the sign-in screens, MainActivity, LoginActivity, VerifyLoginOTP and EnterPIN, against
 * an AppServer that is started and reset before each test. Input goes in through TestSupport's
 * typing and key helpers, and the looper is run so the screens' requests complete. The tests then
 * check toasts, field errors, the fields of recorded requests, stored preferences and the next
 * started intent. fill and logIn repeat the form steps, and count tallies recorded requests for
 * one endpoint, so a test can tell refusals made on the screen from refusals made by the server.
 */
package com.fennotro;

import static com.fennotro.TestSupport.lastRequest;
import static com.fennotro.TestSupport.string;
import static com.fennotro.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.CheckBox;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.fennotro.patil_recharge.R;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.common.ApiEndpoints;
import app.common.AppUtils;
import server.AppServer;

/** Signing in: the automatic login, password login, Google sign-in and the login OTP. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * The seeded active account: the stored login, the password login and the OTP path all use it.
     */
    private static final String MOBILE = "9876543210", PASSWORD = "Retail@2024", PIN = "4826";
    /**
     * A seeded account the server refuses as deactivated, even though its password is right.
     */
    private static final String DEACTIVATED_MOBILE = "9823456780", DEACTIVATED_PASSWORD = "Shop@2023";

    private AppServer server;

    @Before
    public void startServer() {
        server = TestSupport.startServer();
        // Each test starts from a reset server, so count and lastRequest only see requests made
        // during that test.
        server.reset();
    }

    /** The stored login signs in by itself and asks for the PIN. */
    @Test
    public void storedLoginOpensThePinScreen() throws JSONException {
        // Opens MainActivity with this mobile and password already saved as the stored login,
        // which it submits without any input.
        MainActivity main = TestSupport.openWithStoredLogin(MOBILE, PASSWORD);

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EnterPIN.class.getName(), next.getComponent().getClassName());
        // The isLogin extra tells the PIN screen it is part of signing in, not a later PIN check.
        assertTrue(next.getBooleanExtra("isLogin", false));
        assertTrue(main.isFinishing());
        // The stored-login path is checked against ApiEndpoints.login, while the password screen's
        // tests use ApiEndpoints.LOGIN.
        AppServer.Request login = lastRequest(server, ApiEndpoints.login);
        assertEquals(MOBILE, login.fields.getString("mobile_number"));
        // AppUtils.customerId is static state set from the login answer, so it must match the
        // server's id for this account.
        assertEquals(server.account(MOBILE).getString("customer_id"), AppUtils.customerId);
    }

    /** A stored password that no longer fits, or a deactivated account, lands on the login screen. */
    @Test
    public void refusedStoredLoginOpensTheLoginScreen() {
        // The stored password differs from the account's, so the server refuses it. The app then
        // shows a toast and opens the login screen.
        MainActivity main = TestSupport.openWithStoredLogin(MOBILE, "Retail@2023");
        assertEquals(string(R.string.please_enter_valid_password), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Reusing `main` for the second launch is enough because each assertion reads the latest
        // toast and that activity's own start queue.
        main = TestSupport.openWithStoredLogin(DEACTIVATED_MOBILE, DEACTIVATED_PASSWORD);
        assertEquals(string(R.string.account_deactive), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Mobile, password, terms and the location fix; a new device is asked for the login OTP. */
    @Test
    public void passwordLoginAsksANewDeviceForTheOtp() throws JSONException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, MOBILE, PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();

        // The screen asks for the location permission first; the user allows it.
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        // The requested permission list comes first in the request, so only its first entry is
        // checked.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric does not answer permission requests itself, so the test grants the
        // permission and calls the result callback by hand. The looper run then lets the location
        // fix and the login request finish.
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.runLooper(3000);

        AppServer.Request request = lastRequest(server, ApiEndpoints.LOGIN);
        assertEquals(PASSWORD, request.fields.getString("password"));
        // The latitude and longitude of the location client's fix are sent as strings in the login
        // request's fields.
        assertEquals(String.valueOf(FusedLocationProviderClient.FIXED_LATITUDE), request.fields.getString("latitude"));
        assertEquals(String.valueOf(FusedLocationProviderClient.FIXED_LONGITUDE), request.fields.getString("longitude"));
        // The mobile is saved encrypted under "username" in login_pref, so decrypting it must give
        // the number back.
        assertEquals(MOBILE, AppUtils.decrypt(login.getSharedPreferences("login_pref", Context.MODE_PRIVATE).getString("username", "")));
        Intent next = shadowOf(login).getNextStartedActivity();
        // The device is new to this account, so after the password the login goes on to the OTP
        // screen, which receives the number in its extra.
        assertEquals(VerifyLoginOTP.class.getName(), next.getComponent().getClassName());
        assertEquals(MOBILE, next.getStringExtra("MobileNumber"));
        assertTrue(login.isFinishing());
    }

    /** What the screen catches itself, and what the server refuses. */
    @Test
    public void passwordLoginRefusals() {
        // Granting the permission up front lets each login click go straight to validation and the
        // request, with no permission round trip.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        logIn(login, MOBILE, "");
        // An empty password is refused on the screen, and the message is set as the password
        // field's error.
        assertEquals(string(R.string.enter_password), String.valueOf(login.passwordInput.getError()));
        logIn(login, MOBILE, "Retail");
        // A too-short password is refused on the screen too; the zero count below shows neither
        // attempt reached the server.
        assertEquals(string(R.string.please_enter_valid_password), String.valueOf(login.passwordInput.getError()));
        assertEquals(0, count(ApiEndpoints.LOGIN));

        // The next three attempts pass the screen's checks and are refused by the server: a wrong
        // password, an unknown number and a deactivated account. Each shows its own toast.
        logIn(login, MOBILE, "Retail@2023");
        assertEquals(string(R.string.please_enter_valid_password), ShadowToast.getTextOfLatestToast());
        logIn(login, "9812345678", PASSWORD);
        assertEquals(string(R.string.mobile_number_not_found), ShadowToast.getTextOfLatestToast());
        logIn(login, DEACTIVATED_MOBILE, DEACTIVATED_PASSWORD);
        assertEquals(string(R.string.account_deactive), ShadowToast.getTextOfLatestToast());

        // Exactly the three server-refused attempts reach the login endpoint; the support-contact
        // requests use another endpoint and are not counted.
        assertEquals(3, count(ApiEndpoints.LOGIN));
        // None of the five attempts started another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** Google sign-in starts the account picker; with no Google account here the login screen stays. */
    @Test
    public void googleSignInWithoutAccountStaysOnTheLoginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The layout hides the button; its click handler is what a shown button runs.
        login.googleSignInButton.performClick();

        // The same start sits in both the for-result queue and the plain start queue. The request
        // code is read from the first and the package from the second.
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(1, signIn.requestCode);
        assertEquals("com.google.android.gms", shadowOf(login).getNextStartedActivity().getPackage());
        // Handing back a cancelled result stands in for closing the picker without choosing an
        // account. No Google login request follows, and the screen stays open.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        TestSupport.runLooper(1000);

        assertEquals(0, count(ApiEndpoints.googleLogin));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    /**
     * The login OTP sent by SMS; a wrong code is refused, the right one and the PIN open home,
     * and the device then signs in with the password and the PIN only.
     */
    @Test
    public void loginOtpAndPinOpenHome() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, MOBILE, PASSWORD);
        VerifyLoginOTP otp = (VerifyLoginOTP) TestSupport.followStarted(login);
        TestSupport.runLooper(500);
        // lastSmsCode returns the code the server last sent by SMS, read after the OTP screen's
        // send request has run.
        String code = TestSupport.lastSmsCode();

        // Whatever the real code is, this enters a different six-digit code, so the first attempt
        // is always refused.
        TestSupport.tapKeys(otp, code.equals("000000") ? "111111" : "000000");
        assertEquals(string(R.string.invalid_code), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(otp).getNextStartedActivity());

        // Six '<' taps come before the real code, matching the six digits of the refused entry
        // before it.
        TestSupport.tapKeys(otp, "<<<<<<" + code);
        EnterPIN pin = (EnterPIN) TestSupport.followStarted(otp);
        assertTrue(pin.isLogin);
        TestSupport.tapKeys(pin, PIN);
        TestSupport.runLooper(1000);
        assertEquals(HomeActivity.class.getName(), shadowOf(pin).getNextStartedActivity().getComponent().getClassName());

        // A fresh login screen on the same device now skips the OTP and goes straight to the PIN,
        // still marked as part of login.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(again, MOBILE, PASSWORD);
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(EnterPIN.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isLogin", false));
    }

    /**
     * Ticks the terms box as well, since the login click needs the terms accepted along with the
     * two fields.
     */
    private static void fill(LoginActivity login, String mobile, String password) {
        type(login, R.id.txtLoginID, mobile);
        type(login, R.id.txtPassword, password);
        ((CheckBox) login.findViewById(R.id.cbTerms)).setChecked(true);
    }

    /**
     * Fills the form, taps login and runs the looper long enough for the login request and its
     * answer to be handled.
     */
    private static void logIn(LoginActivity login, String mobile, String password) {
        fill(login, mobile, password);
        login.findViewById(R.id.btnLogin).performClick();
        TestSupport.runLooper(3000);
    }

    /** How many requests the server had for this endpoint (the screen also asks for its support contacts). */
    private int count(String endpoint) {
        // Scans every recorded request and matches the endpoint by exact string equality.
        int found = 0;
        for (AppServer.Request request : server.requests()) {
            if (request.endpoint.equals(endpoint)) found++;
        }
        return found;
    }
}
