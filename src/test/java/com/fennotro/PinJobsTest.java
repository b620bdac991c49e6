/*
 * Robolectric tests for the security PIN screens, each run against a server started in the setup
 * before every test. Each test reaches a PIN screen, either through a stored-login launch or by
 * building it directly after signing in, then taps keys or clicks buttons. It then runs the looper
 * so the server's answer is handled, and checks toasts, the activity started, the result set or
 * the account the server holds. The two helpers at the end are shared: one follows a stored-login
 * launch to its PIN screen, and the other fills and submits the change-PIN form.
 */
package com.fennotro;

import static com.fennotro.TestSupport.string;
import static com.fennotro.TestSupport.signInUpToHome;
import static com.fennotro.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fennotro.patil_recharge.R;
import com.fennotro.profile.ChangePIN;
import com.fennotro.recharge.MobileRechargeConfirm;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.common.AppUtils;
import server.AppServer;

/** The security PIN: entering it, forgetting it and changing it. */
@RunWith(RobolectricTestRunner.class)
public class PinJobsTest {
    /**
     * PIN is the account's PIN on the server until the change test replaces it.
     */
    private static final String MOBILE = "9876543210", PASSWORD = "Retail@2024", PIN = "4826";

    private AppServer server;

    @Before
    public void startServer() {
        // Runs before each test, so every test works with a server handle it obtained itself.
        server = TestSupport.startServerWithoutFingerprint();
    }

    /** After the login a wrong PIN is refused and the right one opens home; no biometric hardware here. */
    @Test
    public void pinAfterLoginOpensHome() throws JSONException {
        EnterPIN pin = pinScreenAfterStoredLogin();
        assertEquals(View.GONE, pin.findViewById(R.id.tvLoginUsingFingerprint).getVisibility());

        TestSupport.tapKeys(pin, "1111");
        // Lets the PIN check finish and its toast post before the checks read them.
        TestSupport.runLooper(1000);
        assertEquals(string(R.string.please_enter_valid_pin), ShadowToast.getTextOfLatestToast());
        // A refused PIN starts nothing, so the next started activity read below can only come from
        // the right PIN.
        assertNull(shadowOf(pin).getNextStartedActivity());

        // Four "<" keys are tapped before the PIN, one for each digit of the refused 1111.
        TestSupport.tapKeys(pin, "<<<<" + PIN);
        TestSupport.runLooper(1000);
        assertEquals(HomeActivity.class.getName(), shadowOf(pin).getNextStartedActivity().getComponent().getClassName());
        // The app-wide token must be the one the server holds for this account, not just any
        // token.
        assertEquals(server.account(MOBILE).getString("token"), AppUtils.commonToken);
    }

    /** The PIN step before a payment answers the confirm screen with Status=true. */
    @Test
    public void pinBeforePaymentAnswersTheConfirmScreen() {
        signInUpToHome(MOBILE, PASSWORD, PIN);
        // With these extras the screen ends with a result for the confirm screen instead of
        // opening home, as the checks below show.
        Intent step = new Intent(RuntimeEnvironment.getApplication(), EnterPIN.class).putExtra("isRecharge", true).putExtra("ServiceType", "Mobile");
        EnterPIN pin = Robolectric.buildActivity(EnterPIN.class, step).setup().get();

        TestSupport.tapKeys(pin, PIN);
        TestSupport.runLooper(1000);

        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        Intent result = shadowOf(pin).getResultIntent();
        assertEquals(MobileRechargeConfirm.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("Status", false));
    }

    /** Forgot PIN: the server sends the PIN to the account's mobile by SMS. */
    @Test
    public void forgottenPinIsSentBySms() throws JSONException {
        EnterPIN pin = pinScreenAfterStoredLogin();
        pin.findViewById(R.id.tvForgotPIN).performClick();
        // The cast fails the test if the tap opened anything other than the forgot-PIN screen.
        ForgotPIN forgot = (ForgotPIN) TestSupport.followStarted(pin);

        forgot.findViewById(R.id.btnContinue).performClick();
        TestSupport.runLooper(1000);

        assertTrue(forgot.isFinishing());
        // Only the newest message is checked, so earlier messages the server sent do not matter.
        JSONObject sms = server.messages().get(server.messages().size() - 1);
        assertEquals(MOBILE, sms.getString("to"));
        assertTrue(sms.getString("text").contains(PIN));
    }

    /** A wrong old PIN is refused; the changed PIN then opens the next session. */
    @Test
    public void changedPinOpensTheNextSession() throws JSONException {
        signInUpToHome(MOBILE, PASSWORD, PIN);
        ChangePIN change = Robolectric.buildActivity(ChangePIN.class).setup().get();

        // The same screen takes both tries, since only the successful change finishes it.
        changePin(change, "1111", "2468");
        assertEquals(string(R.string.failed_to_change_security_access_pin), ShadowToast.getTextOfLatestToast());
        changePin(change, PIN, "2468");
        assertEquals(string(R.string.PIN_changed_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
        assertEquals("2468", server.account(MOBILE).getString("pin"));

        // A fresh stored-login launch, so the new PIN is checked by a new session rather than the
        // one that changed it.
        EnterPIN pin = pinScreenAfterStoredLogin();
        TestSupport.tapKeys(pin, "2468");
        TestSupport.runLooper(1000);
        assertEquals(HomeActivity.class.getName(), shadowOf(pin).getNextStartedActivity().getComponent().getClassName());
    }

    private static EnterPIN pinScreenAfterStoredLogin() {
        // The stored-login launch opens a screen first; the activity it starts is the PIN screen.
        return (EnterPIN) TestSupport.followStarted(TestSupport.openWithStoredLogin(MOBILE, PASSWORD));
    }

    private static void changePin(ChangePIN change, String oldPin, String newPin) {
        type(change, R.id.txtExistingPIN, oldPin);
        type(change, R.id.txtNewPIN, newPin);
        change.findViewById(R.id.btnChangePIN).performClick();
        // Waits for the change request's answer and its toast before the caller checks them.
        TestSupport.runLooper(1000);
    }
}
