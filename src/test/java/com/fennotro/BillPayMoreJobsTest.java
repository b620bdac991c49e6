/*
 * Robolectric tests drive three wallet-paid services (landline bill, FASTag recharge, insurance
 * premium) against an in-process AppServer that is started fresh before each test. Each test signs
 * in up to home, builds the form screen and checks its validation messages in the order the screen
 * raises them. It picks an operator on SelectOperator and brings it back, opens the confirm screen
 * and pays with the PIN. It then reads the server's state for balance, transaction fields and
 * pushes. Last, it rebuilds the form so the balance and recent list are read back anew; looper
 * runs after clicks let replies land before asserting.
 */
package com.fennotro;

import static com.fennotro.TestSupport.last;
import static com.fennotro.TestSupport.lastRequest;
import static com.fennotro.TestSupport.row;
import static com.fennotro.TestSupport.rows;
import static com.fennotro.TestSupport.open;
import static com.fennotro.TestSupport.back;
import static com.fennotro.TestSupport.text;
import static com.fennotro.TestSupport.string;
import static com.fennotro.TestSupport.signInUpToHome;
import static com.fennotro.TestSupport.payAfterPin;
import static com.fennotro.TestSupport.enterPin;
import static com.fennotro.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;

import com.fennotro.patil_recharge.R;
import com.fennotro.recharge.Fastag;
import com.fennotro.recharge.FastagConfirm;
import com.fennotro.recharge.Insurance;
import com.fennotro.recharge.InsuranceConfirm;
import com.fennotro.recharge.Landline;
import com.fennotro.recharge.LandlineBillConfirm;
import com.fennotro.recharge.SelectOperator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.common.ApiEndpoints;

import server.AppServer;

/** Landline bill, FASTag recharge and insurance premium, paid from the wallet after the PIN. */
@RunWith(RobolectricTestRunner.class)
public class BillPayMoreJobsTest {
    /**
     * The same mobile number identifies the account in server.account, so the sign-in and the
     * balance checks refer to one wallet; PIN is what the PIN screen is given on each payment.
     */
    private static final String MOBILE = "9876543210", PASSWORD = "Retail@2024", PIN = "4826";

    /**
     * Replaced before every test, so each test starts from the 5000.00 wallet and empty
     * transaction list it asserts.
     */
    private AppServer server;

    @Before
    public void startServer() {
        server = TestSupport.startServerWithoutFingerprint();
    }

    /** The operator picked, the form checked field by field, the bill paid after the PIN: debited, recorded and listed; one above the wallet refused. */
    @Test
    public void landlineBillIsPaidAndOneAboveTheWalletIsRefused() throws JSONException {
        // Must come first: the form screens below read the signed-in account's wallet.
        signInUpToHome(MOBILE, PASSWORD, PIN);
        ActivityController<Landline> screen = Robolectric.buildActivity(Landline.class, new Intent(RuntimeEnvironment.getApplication(), Landline.class)).setup();
        // Lets the screen's startup replies be handled; without it tvWalletBalance could be read
        // before the balance arrives.
        TestSupport.runLooper(1500);
        Landline landline = screen.get();
        assertEquals("5000.00", text(landline, R.id.tvWalletBalance));

        landline.findViewById(R.id.btnProceed).performClick();
        // With nothing filled, the operator is checked first, and it fails as a toast rather than
        // a field error.
        assertEquals(string(R.string.please_select_operator), ShadowToast.getTextOfLatestToast());
        landline.findViewById(R.id.txtOperator).performClick();
        // The operator field starts SelectOperator; open builds that started screen so its grid
        // can be tapped.
        ActivityController<SelectOperator> operators = open(screen, SelectOperator.class);
        ViewGroup grid = operators.get().findViewById(R.id.gvOperators);
        // Only this service's operators are listed, two here, in this order.
        assertEquals("[BSNL Landline, Airtel Xstream Fiber]", rows(grid, R.id.tvOperator));
        row(grid, R.id.tvOperator, "BSNL Landline").performClick();
        back(screen, operators);
        // The row tapped on the operator screen comes back as the form's operator once back
        // returns to the form.
        assertEquals("BSNL Landline", text(landline, R.id.txtOperator));

        landline.findViewById(R.id.btnProceed).performClick();
        // The next check after the operator is the STD code, shown as an error on its own field.
        assertEquals(string(R.string.please_enter_std_code), ((EditText) landline.findViewById(R.id.txtSTDCode)).getError().toString());
        type(landline, R.id.txtSTDCode, "022");
        type(landline, R.id.txtLandlineNumber, "24561234");
        landline.findViewById(R.id.btnProceed).performClick();
        // STD code and number filled, the amount is checked last.
        assertEquals(string(R.string.please_enter_amount), ((EditText) landline.findViewById(R.id.txtAmount)).getError().toString());
        // No confirm screen is started while any check fails.
        assertNull(shadowOf(landline).getNextStartedActivity());

        type(landline, R.id.txtAmount, "649");
        landline.findViewById(R.id.btnProceed).performClick();
        ActivityController<LandlineBillConfirm> confirm = open(screen, LandlineBillConfirm.class);
        // The confirm screen shows the four form values as typed, joined here by spaces.
        assertEquals("BSNL Landline 022 24561234 649", text(confirm.get(), R.id.tvOperator) + " " + text(confirm.get(), R.id.tvSTDCode) + " "
                + text(confirm.get(), R.id.tvLandlineNumber) + " " + text(confirm.get(), R.id.tvAmount));
        // Taps Confirm, enters the PIN and returns to the form, where the success dialog appears.
        payAfterPin(screen, confirm, R.id.btnConfirm, PIN);
        Dialog submitted = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.bill_payment_request_submitted), text(submitted, R.id.tvTitle));
        // The dialog joins STD code and number with a hyphen.
        assertEquals("022-24561234", text(submitted, R.id.tvNumber));
        // The STD code goes to the server as typed, its leading zero kept.
        assertEquals("022", lastRequest(server, ApiEndpoints.LANDLINE_RECHARGE).fields.getString("landline_std_code"));
        submitted.findViewById(R.id.btnOk).performClick();
        // OK dismisses the dialog without leaving the screen.
        assertFalse(submitted.isShowing());

        // 5000.00 minus 649.00 gives 4351.00.
        assertEquals("4351.00", server.account(MOBILE).getString("wallet_balance"));
        JSONObject bill = last(server.state().getJSONArray("transactions"));
        // The server records this bill with service_type 5 and status 1, the number without its
        // STD code.
        assertEquals("5 24561234 BSNL Landline 649.00 1", bill.getString("service_type") + " " + bill.getString("number") + " "
                + bill.getString("operator_name") + " " + bill.getString("amount") + " " + bill.getString("status"));

        // 4400 is above the 4351.00 left, so this payment must be refused.
        type(landline, R.id.txtAmount, "4400");
        landline.findViewById(R.id.btnProceed).performClick();
        // Here the refusal comes after the PIN, from the server, unlike the insurance case below.
        payAfterPin(screen, open(screen, LandlineBillConfirm.class), R.id.btnConfirm, PIN);
        assertEquals("4351.00", server.account(MOBILE).getString("wallet_balance"));
        // Balance and transaction count are unchanged; the only trace of the refusal is the LOW
        // BALANCE push.
        assertEquals(1, server.state().getJSONArray("transactions").length());
        assertEquals("LOW BALANCE", last(server.state().getJSONArray("pushes")).getString("title"));

        // Opened again, the screen shows the debited wallet and the bill among the recent ones.
        screen.pause().stop().destroy();
        // A new instance, built after the old one is destroyed, loads its balance and recent list
        // from the server again.
        ActivityController<Landline> again = Robolectric.buildActivity(Landline.class, new Intent(RuntimeEnvironment.getApplication(), Landline.class)).setup();
        TestSupport.runLooper(2000);
        assertEquals("4351.00", text(again.get(), R.id.tvWalletBalance));
        // Only the paid bill is listed; the refused one was never recorded.
        assertEquals("[24561234]", rows(again.get().findViewById(R.id.recent_recharge_layout), R.id.tvNumber));
    }

    /** The issuer picked, a wrong registration number refused by the check, the tag recharged after the PIN: debited, recorded and listed. */
    @Test
    public void fastagIsCheckedAndRecharged() throws JSONException {
        signInUpToHome(MOBILE, PASSWORD, PIN);
        ActivityController<Fastag> screen = Robolectric.buildActivity(Fastag.class, new Intent(RuntimeEnvironment.getApplication(), Fastag.class)).setup();
        TestSupport.runLooper(1500);
        Fastag fastag = screen.get();
        assertEquals("5000.00", text(fastag, R.id.tvWalletBalance));

        fastag.findViewById(R.id.btnProceed).performClick();
        assertEquals(string(R.string.please_select_operator), ShadowToast.getTextOfLatestToast());
        fastag.findViewById(R.id.txtOperator).performClick();
        ActivityController<SelectOperator> operators = open(screen, SelectOperator.class);
        ViewGroup grid = operators.get().findViewById(R.id.gvOperators);
        // The FASTag issuers are listed, again two, in this order.
        assertEquals("[ICICI Bank FASTag, Paytm Payments Bank FASTag]", rows(grid, R.id.tvOperator));
        row(grid, R.id.tvOperator, "ICICI Bank FASTag").performClick();
        back(screen, operators);
        assertEquals("ICICI Bank FASTag", text(fastag, R.id.txtOperator));

        EditText vehicle = fastag.findViewById(R.id.txtVehicleRegistrationNumber), mobile = fastag.findViewById(R.id.txtCustomerMobileNumber);
        // A vehicle number is filled first so the mobile number checks are the ones reached.
        vehicle.setText("MH12");
        fastag.findViewById(R.id.btnProceed).performClick();
        assertEquals(string(R.string.please_enter_mobile_number), mobile.getError().toString());
        mobile.setText("98123");
        fastag.findViewById(R.id.btnProceed).performClick();
        // A mobile number of 5 digits fails the validity check, distinct from the empty check
        // above.
        assertEquals(string(R.string.please_enter_valid_mobile_number), mobile.getError().toString());

        // The issuer's check refuses a registration number that is not one.
        mobile.setText("9812345678");
        // The registration check is a server round trip, so the looper must run before its refusal
        // toast is read.
        fastag.findViewById(R.id.btnProceed).performClick();
        TestSupport.runLooper(1000);
        assertEquals(string(R.string.invalid_request), ShadowToast.getTextOfLatestToast());
        // "MH12" passes the form's own checks yet is stopped by the server, so no confirm screen
        // starts.
        assertNull(shadowOf(fastag).getNextStartedActivity());

        vehicle.setText("MH12AB4321");
        type(fastag, R.id.txtAmount, "500");
        // With a full registration number the check passes and, after its reply, the confirm
        // screen is started.
        fastag.findViewById(R.id.btnProceed).performClick();
        TestSupport.runLooper(1000);
        ActivityController<FastagConfirm> confirm = open(screen, FastagConfirm.class);
        assertEquals("ICICI Bank FASTag MH12AB4321 9812345678 500", text(confirm.get(), R.id.tvOperator) + " "
                + text(confirm.get(), R.id.tvVehicleRegistrationNumber) + " " + text(confirm.get(), R.id.tvCustomerMobileNumber) + " "
                + text(confirm.get(), R.id.txtAmount));
        // The amount may be changed here; none is asked for.
        EditText amount = confirm.get().findViewById(R.id.txtAmount);
        amount.setText("");
        // An emptied amount on the confirm screen is caught there before any payment.
        confirm.get().findViewById(R.id.btnConfirm).performClick();
        assertEquals(string(R.string.please_enter_amount), amount.getError().toString());
        amount.setText("750");
        // Pays 750, not the 500 typed on the form.
        payAfterPin(screen, confirm, R.id.btnConfirm, PIN);
        Dialog submitted = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.bill_payment_request_submitted), text(submitted, R.id.tvTitle));
        assertEquals("MH12AB4321", text(submitted, R.id.tvNumber));
        submitted.findViewById(R.id.btnOk).performClick();
        assertFalse(submitted.isShowing());

        // 5000.00 minus 750.00 gives 4250.00, proving the confirm screen's amount was charged.
        assertEquals("4250.00", server.account(MOBILE).getString("wallet_balance"));
        JSONObject recharge = last(server.state().getJSONArray("transactions"));
        // FASTag is recorded with service_type 0 and the registration number as its number.
        assertEquals("0 MH12AB4321 ICICI Bank FASTag 750.00 1", recharge.getString("service_type") + " " + recharge.getString("number") + " "
                + recharge.getString("operator_name") + " " + recharge.getString("amount") + " " + recharge.getString("status"));

        // Opened again, the screen shows the debited wallet and the recharge among the recent ones.
        screen.pause().stop().destroy();
        ActivityController<Fastag> again = Robolectric.buildActivity(Fastag.class, new Intent(RuntimeEnvironment.getApplication(), Fastag.class)).setup();
        TestSupport.runLooper(2000);
        assertEquals("4250.00", text(again.get(), R.id.tvWalletBalance));
        assertEquals("[MH12AB4321]", rows(again.get().findViewById(R.id.recent_recharge_layout), R.id.tvNumber));
    }

    /** The insurer picked, the holder's birth date chosen, the premium paid from the wallet after the PIN: debited, recorded and listed; one above the wallet stopped. */
    @Test
    public void insurancePremiumIsPaidFromTheWallet() throws JSONException {
        signInUpToHome(MOBILE, PASSWORD, PIN);
        ActivityController<Insurance> screen = Robolectric.buildActivity(Insurance.class, new Intent(RuntimeEnvironment.getApplication(), Insurance.class)).setup();
        TestSupport.runLooper(1500);
        Insurance insurance = screen.get();
        assertEquals("5000.00", text(insurance, R.id.tvWalletBalance));

        insurance.findViewById(R.id.btnProceed).performClick();
        assertEquals(string(R.string.please_select_operator), ShadowToast.getTextOfLatestToast());
        insurance.findViewById(R.id.txtOperator).performClick();
        ActivityController<SelectOperator> operators = open(screen, SelectOperator.class);
        ViewGroup grid = operators.get().findViewById(R.id.gvOperators);
        // Insurers listed for this service, two, in this order.
        assertEquals("[LIC of India, HDFC Life]", rows(grid, R.id.tvOperator));
        row(grid, R.id.tvOperator, "LIC of India").performClick();
        back(screen, operators);
        assertEquals("LIC of India", text(insurance, R.id.txtOperator));

        insurance.findViewById(R.id.btnProceed).performClick();
        // After the operator, the policy ID is checked as a field error.
        assertEquals(string(R.string.please_enter_policy_id), ((EditText) insurance.findViewById(R.id.txtPolicyID)).getError().toString());
        type(insurance, R.id.txtPolicyID, "LIC45678901");
        insurance.findViewById(R.id.btnProceed).performClick();
        // The birth date fails as a toast, since that field is set by a picker rather than typed.
        assertEquals(string(R.string.please_enter_date_of_birth), ShadowToast.getTextOfLatestToast());

        // The birth date is picked from the calendar.
        insurance.findViewById(R.id.txtBirthDate).performClick();
        // Tapping the birth date field shows a DatePickerDialog, taken here as the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 4 is May; the field shows it as 12-05-1985,
        // day-month-year.
        picker.updateDate(1985, 4, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the picker's callback update the field before it is read.
        TestSupport.runLooper(200);
        assertEquals("12-05-1985", text(insurance, R.id.txtBirthDate));
        insurance.findViewById(R.id.btnProceed).performClick();
        assertEquals(string(R.string.please_enter_amount), ((EditText) insurance.findViewById(R.id.txtAmount)).getError().toString());
        assertNull(shadowOf(insurance).getNextStartedActivity());

        // A premium above the wallet is stopped before the PIN; nothing is sent.
        type(insurance, R.id.txtAmount, "6000");
        // 6000 is above the 5000.00 wallet.
        insurance.findViewById(R.id.btnProceed).performClick();
        ActivityController<InsuranceConfirm> confirm = open(screen, InsuranceConfirm.class);
        payFromWalletMenu(confirm);
        // The wallet menu itself refuses the amount with a toast.
        assertEquals(string(R.string.your_wallet_balance_is_low), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(confirm.get()).getNextStartedActivity());
        // No PIN screen starts and the confirm screen stays open, so nothing reaches the server.
        assertFalse(confirm.get().isFinishing());
        // Since the confirm screen did not finish, it is torn down here and the form resumed to
        // retry.
        confirm.pause().stop().destroy();
        screen.resume();

        // An amount with paise checks that two decimals are carried through to the debit.
        type(insurance, R.id.txtAmount, "1850.75");
        insurance.findViewById(R.id.btnProceed).performClick();
        confirm = open(screen, InsuranceConfirm.class);
        assertEquals("LIC of India LIC45678901 12-05-1985 1850.75", text(confirm.get(), R.id.tvOperator) + " " + text(confirm.get(), R.id.tvPolicyID) + " "
                + text(confirm.get(), R.id.tvBirthDate) + " " + text(confirm.get(), R.id.tvAmount));
        payFromWalletMenu(confirm);
        // Paying goes through the payment menu, so the PIN is entered and the result returned in
        // two steps instead of payAfterPin.
        enterPin(confirm, PIN);
        back(screen, confirm);
        // The success dialog appears only after the payment reply is handled.
        TestSupport.runLooper(1000);
        Dialog submitted = ShadowDialog.getLatestDialog();
        // Insurance uses the payment_request_submitted title, not the bill one used above.
        assertEquals(string(R.string.payment_request_submitted), text(submitted, R.id.tvTitle));
        assertEquals("LIC45678901", text(submitted, R.id.tvNumber));
        submitted.findViewById(R.id.btnOk).performClick();
        assertFalse(submitted.isShowing());

        // 5000.00 minus 1850.75 gives 3149.25.
        assertEquals("3149.25", server.account(MOBILE).getString("wallet_balance"));
        // One transaction only: the 6000 attempt was never sent.
        assertEquals(1, server.state().getJSONArray("transactions").length());
        JSONObject premium = last(server.state().getJSONArray("transactions"));
        // The premium is recorded with service_type 8 and the policy ID as its number.
        assertEquals("8 LIC45678901 LIC of India 1850.75 1", premium.getString("service_type") + " " + premium.getString("number") + " "
                + premium.getString("operator_name") + " " + premium.getString("amount") + " " + premium.getString("status"));

        // Opened again, the screen shows the debited wallet and the premium among the recent ones.
        screen.pause().stop().destroy();
        ActivityController<Insurance> again = Robolectric.buildActivity(Insurance.class, new Intent(RuntimeEnvironment.getApplication(), Insurance.class)).setup();
        TestSupport.runLooper(2000);
        assertEquals("3149.25", text(again.get(), R.id.tvWalletBalance));
        assertEquals("[LIC45678901]", rows(again.get().findViewById(R.id.recent_recharge_layout), R.id.tvNumber));
    }

    /** Taps pay on the insurance confirm screen and, in the payment menu that shows the wallet, the wallet. */
    private static void payFromWalletMenu(ActivityController<InsuranceConfirm> confirm) {
        confirm.get().findViewById(R.id.btnConfirm).performClick();
        // Gives the menu time to load the wallet balance it shows.
        TestSupport.runLooper(1500);
        Dialog menu = ShadowDialog.getLatestDialog();
        // Both callers reach here before any debit, so the menu always shows the starting 5000.00;
        // a caller after a payment would fail this.
        assertEquals("5000.00", text(menu, R.id.tvWalletBalance));
        menu.findViewById(R.id.wallet_layout).performClick();
        // Lets the wallet choice be handled before the caller looks for a toast or a started
        // screen.
        TestSupport.runLooper(500);
    }
}
