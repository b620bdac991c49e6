/*
 * Robolectric tests that drive both self sign-up flows end to end against an in-process AppServer
 * that is reset before each test. Each step types into the real views, clicks, runs the main
 * looper so server replies and toasts arrive, then follows the activity that was started to reach
 * the next screen. OTPs and the generated password are not known in advance: they are read back
 * from the SMS and e-mail messages the server recorded. Each test ends by checking the account the
 * server stored and then signing in with the password from the SMS.
 */
package com.fennotro;

import static com.fennotro.TestSupport.string;
import static com.fennotro.TestSupport.type;
import static com.fennotro.TestSupport.pickDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.view.View;
import android.widget.TextView;

import com.fennotro.patil_recharge.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.AppServer;

/** Self sign-up: the multi-step retailer registration and the one-page registration. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobsTest {
    /**
     * The tests assert the "already exists" refusals for this number and address, so the reset
     * server must already hold an account with them.
     */
    private static final String TAKEN_MOBILE = "9876543210", TAKEN_EMAIL = "ramesh.patil@example.com";
    /**
     * No account may exist for this number at the start; the second test asserts
     * server.account(MOBILE) is still null until both OTPs are accepted.
     */
    private static final String MOBILE = "9812345678", EMAIL = "anita.more@example.com";

    private AppServer server;

    @Before
    public void startServer() {
        server = TestSupport.startServer();
        // Reset so neither test depends on what the other left behind; an account opened for
        // MOBILE would otherwise be refused as taken.
        server.reset();
    }

    /**
     * From the login screen's Register link the number and e-mail are each checked and verified
     * by OTP (a taken one and a wrong code refused), the form is sent, and the account the server
     * opened signs in with the password it sent by SMS.
     */
    @Test
    public void retailerRegistersStepByStepAndLogsIn() throws JSONException {
        // The permission is granted before the login screen is built, so any check made during its
        // setup already sees it granted, as in assertLogsIn.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvRegister).performClick();
        // followStarted returns the activity the click started; the cast fails the test if the
        // Register link opened a different screen.
        CustomerMobileVerification mobileStep = (CustomerMobileVerification) TestSupport.followStarted(login);

        // The taken number goes first, so the same screen is then reused for the free number after
        // the refusal.
        typeAndSend(mobileStep, R.id.txtMobileNumber, TAKEN_MOBILE);
        assertEquals(string(R.string.mobile_number_already_exists), ShadowToast.getTextOfLatestToast());
        typeAndSend(mobileStep, R.id.txtMobileNumber, MOBILE);
        CustomerVerifyMobileOTP mobileOtp = (CustomerVerifyMobileOTP) TestSupport.followStarted(mobileStep);
        // Lets the OTP request reach the server so lastSmsCode has a code to return.
        TestSupport.runLooper(500);
        String code = TestSupport.lastSmsCode();
        TestSupport.tapKeys(mobileOtp, wrong(code));
        assertEquals(string(R.string.invalid_code), ShadowToast.getTextOfLatestToast());
        // Six '<' keys go before the correct code, one for each digit of the refused six-digit
        // entry still in the OTP view.
        TestSupport.tapKeys(mobileOtp, "<<<<<<" + code);
        MobileNumberVerified verified = (MobileNumberVerified) TestSupport.followStarted(mobileOtp);

        verified.findViewById(R.id.btnNext).performClick();
        CustomerEmailVerification emailStep = (CustomerEmailVerification) TestSupport.followStarted(verified);
        typeAndSend(emailStep, R.id.txtEmailID, TAKEN_EMAIL);
        assertEquals(string(R.string.email_id_already_exists), ShadowToast.getTextOfLatestToast());
        typeAndSend(emailStep, R.id.txtEmailID, EMAIL);
        CustomerVerifyEmailOTP emailOtp = (CustomerVerifyEmailOTP) TestSupport.followStarted(emailStep);
        // The e-mailed code is read from the newest message to EMAIL whose text matches "code is"
        // followed by six digits.
        String mailed = lastMessage(EMAIL, "code is (\\d{6})");
        TestSupport.tapKeys(emailOtp, wrong(mailed));
        // Unlike the mobile step, a wrong e-mail code is shown as an error on the OTP field rather
        // than a toast, and no next screen is started.
        assertEquals(string(R.string.please_enter_valid_otp), ((EditText) emailOtp.findViewById(R.id.otp_view)).getError().toString());
        assertNull(shadowOf(emailOtp).peekNextStartedActivity());
        TestSupport.tapKeys(emailOtp, "<<<<<<" + mailed);
        Registration form = (Registration) TestSupport.followStarted(emailOtp);

        // The form arrives with the verified number and address already filled in.
        assertEquals(MOBILE, ((EditText) form.findViewById(R.id.txtMobileNumber)).getText().toString());
        assertEquals(EMAIL, ((EditText) form.findViewById(R.id.txtEmailID)).getText().toString());
        ((TextView) form.findViewById(R.id.txtAccount)).setText(string(R.string.retailer));
        type(form, R.id.txtFirstName, "Anita");
        type(form, R.id.txtLastName, "More");
        type(form, R.id.txtBusinessName, "More Mobile Point");
        pickBirthDate(form);
        type(form, R.id.txtAddress, "Shivaji Chowk");
        type(form, R.id.txtCity, "Karad");
        type(form, R.id.txtPincode, "415110");
        // The pincode lookup fills the district asynchronously; the looper is run before the
        // district is read.
        TestSupport.runLooper(1000);
        assertEquals("SATARA", ((EditText) form.findViewById(R.id.txtDistrict)).getText().toString());
        ((CheckBox) form.findViewById(R.id.cbTerms)).setChecked(true);
        form.findViewById(R.id.btnRegister).performClick();
        TestSupport.runLooper(1000);

        assertEquals(string(R.string.registration_successful), ShadowToast.getTextOfLatestToast());
        // On success the form finishes itself instead of opening another screen.
        assertTrue(form.isFinishing());
        JSONObject account = server.account(MOBILE);
        assertNotNull(account);
        // The server upper-cases first and last name joined by a space, and stores the date picked
        // as 15/07/1992 in year-month-day form.
        assertEquals("ANITA MORE", account.getString("name"));
        assertEquals(EMAIL, account.getString("email"));
        assertEquals("Retailer", account.getString("customer_type"));
        assertEquals("1992-07-15", account.getString("date_of_birth"));
        // The taluka is the city typed on the form, upper-cased.
        assertEquals("KARAD", account.getString("taluka"));

        // The generated password is the first run of non-space characters between "password is"
        // and " and" in the newest SMS to MOBILE.
        assertLogsIn(MOBILE, lastMessage(MOBILE, "password is (\\S+) and"));
    }

    /**
     * On the one-page form the number and then the e-mail are checked (taken ones refused), both
     * OTPs are typed on the next screen (wrong ones refused), and the account the server opened signs
     * in with the password it sent by SMS.
     */
    @Test
    public void customerRegistersOnOnePageAndLogsIn() throws JSONException {
        CustomerRegistration form = Robolectric.buildActivity(CustomerRegistration.class).setup().get();
        // The e-mail section stays hidden until the mobile number is accepted; the refused number
        // leaves it hidden.
        assertEquals(View.GONE, form.findViewById(R.id.txtIpEmail).getVisibility());
        type(form, R.id.txtMobileNumber, TAKEN_MOBILE);
        click(form, R.id.btnMobileVerify);
        assertEquals(string(R.string.mobile_number_already_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, form.findViewById(R.id.txtIpEmail).getVisibility());
        type(form, R.id.txtMobileNumber, MOBILE);
        click(form, R.id.btnMobileVerify);
        // Once the number is accepted its input is disabled and the e-mail section appears.
        assertFalse(form.findViewById(R.id.txtIpMobileNumber).isEnabled());
        assertEquals(View.VISIBLE, form.findViewById(R.id.txtIpEmail).getVisibility());
        type(form, R.id.txtEmailID, TAKEN_EMAIL);
        click(form, R.id.btnEmailVerify);
        assertEquals(string(R.string.email_id_already_exists), ShadowToast.getTextOfLatestToast());
        type(form, R.id.txtEmailID, EMAIL);
        click(form, R.id.btnEmailVerify);
        // The e-mail verify button disappears once the address is accepted.
        assertEquals(View.GONE, form.findViewById(R.id.btnEmailVerify).getVisibility());

        ((TextView) form.findViewById(R.id.txtAccount)).setText(string(R.string.customer));
        type(form, R.id.txtFirstName, "Anita");
        type(form, R.id.txtLastName, "More");
        pickBirthDate(form);
        type(form, R.id.txtAddress, "Shivaji Chowk");
        type(form, R.id.txtCity, "Karad");
        type(form, R.id.txtPincode, "415110");
        TestSupport.runLooper(1000);
        // Here the pincode lookup is checked through the state field; the district from the same
        // lookup is checked on the stored account.
        assertEquals("MAHARASHTRA", ((EditText) form.findViewById(R.id.txtState)).getText().toString());
        ((CheckBox) form.findViewById(R.id.cbTerms)).setChecked(true);
        form.findViewById(R.id.btnRegister).performClick();
        // Register only starts the OTP screen; no account exists yet at this point.
        CustomerVerifyOTP otp = (CustomerVerifyOTP) TestSupport.followStarted(form);
        TestSupport.runLooper(1000);

        // Both codes are read only after the looper run above, which lets both OTP messages be
        // recorded.
        String smsCode = TestSupport.lastSmsCode(), mailed = lastMessage(EMAIL, "code is (\\d{6})");
        // A wrong mobile code is refused as soon as it is typed; Proceed then still refuses with
        // its own mobile-specific message.
        type(otp, R.id.mobile_otp_view, wrong(smsCode));
        TestSupport.runLooper(500);
        assertEquals(string(R.string.invalid_code), ShadowToast.getTextOfLatestToast());
        click(otp, R.id.btnProceed);
        assertEquals(string(R.string.please_enter_valid_mobile_otp), ShadowToast.getTextOfLatestToast());
        type(otp, R.id.mobile_otp_view, smsCode);
        type(otp, R.id.email_otp_view, wrong(mailed));
        TestSupport.runLooper(500);
        click(otp, R.id.btnProceed);
        assertEquals(string(R.string.please_enter_valid_email_otp), ShadowToast.getTextOfLatestToast());
        // With the mobile code right but the e-mail code wrong, Proceed creates no account.
        assertNull(server.account(MOBILE));
        type(otp, R.id.email_otp_view, mailed);
        click(otp, R.id.btnProceed);

        assertEquals(string(R.string.registration_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(otp.isFinishing());
        // The OTP screen's result is delivered back to the form, which finishes on receiving it.
        TestSupport.returnResult(form, otp);
        assertTrue(form.isFinishing());
        JSONObject account = server.account(MOBILE);
        assertNotNull(account);
        assertEquals("ANITA MORE", account.getString("name"));
        assertEquals("Customer", account.getString("customer_type"));
        assertEquals(EMAIL, account.getString("email"));
        assertEquals("SATARA", account.getString("district"));
        assertLogsIn(MOBILE, lastMessage(MOBILE, "password is (\\S+) and"));
    }

    /**
     * pickDate's month argument is zero-based: 6 is shown as 07, giving 15/07/1992, and the server
     * stores 1992-07-15.
     */
    private static void pickBirthDate(Activity form) {
        pickDate(form, R.id.txtBirthDate, 1992, 6, 15);
        assertEquals("15/07/1992", ((EditText) form.findViewById(R.id.txtBirthDate)).getText().toString());
    }

    /** Signs in on the login screen; a new device is then asked for the login OTP. */
    private static void assertLogsIn(String mobile, String password) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.txtLoginID, mobile);
        type(login, R.id.txtPassword, password);
        ((CheckBox) login.findViewById(R.id.cbTerms)).setChecked(true);
        login.findViewById(R.id.btnLogin).performClick();
        TestSupport.runLooper(3000);
        assertEquals(VerifyLoginOTP.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Runs the looper for 1500 ms after the click so the server reply and any toast arrive before
     * the caller asserts.
     */
    private static void click(Activity activity, int view) {
        activity.findViewById(view).performClick();
        TestSupport.runLooper(1500);
    }

    /**
     * Types the value, then presses the screen's send button and waits 2000 ms for the server
     * reply.
     */
    private static void typeAndSend(Activity activity, int field, String value) {
        type(activity, field, value);
        activity.findViewById(R.id.btnSend).performClick();
        TestSupport.runLooper(2000);
    }

    /** The code with its last digit changed. */
    private static String wrong(String code) {
        char last = code.charAt(code.length() - 1);
        return code.substring(0, code.length() - 1) + (last == '9' ? '0' : (char) (last + 1));
    }

    /** The first group of the pattern in the last message the server sent to this mobile number or address. */
    private String lastMessage(String to, String pattern) throws JSONException {
        List<JSONObject> messages = server.messages();
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (!messages.get(i).getString("to").equals(to)) continue;
            Matcher matcher = Pattern.compile(pattern).matcher(messages.get(i).getString("text"));
            if (matcher.find()) return matcher.group(1);
        }
        throw new AssertionError("No message to " + to);
    }
}
