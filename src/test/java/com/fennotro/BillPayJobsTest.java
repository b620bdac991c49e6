/*
 * Drives the DTH recharge, electricity bill and gas bill screens under Robolectric against an
 * AppServer whose accounts, transactions and pushes the assertions read back. Each test signs in
 * up to the home screen, opens the payment screen, types the inputs and presses proceed. It
 * follows each started activity with open, pays with payAfterPin and the PIN, then checks both the
 * dialogs shown and the server's state. Before views are read, runLooper gives replies to the
 * clicks that reach the server time to arrive. Pushed results are handed back to the app with
 * deliver.
 */
package com.fennotro;

import static com.fennotro.TestSupport.last;
import static com.fennotro.TestSupport.row;
import static com.fennotro.TestSupport.rows;
import static com.fennotro.TestSupport.open;
import static com.fennotro.TestSupport.back;
import static com.fennotro.TestSupport.runningOnTop;
import static com.fennotro.TestSupport.deliver;
import static com.fennotro.TestSupport.text;
import static com.fennotro.TestSupport.string;
import static com.fennotro.TestSupport.signInUpToHome;
import static com.fennotro.TestSupport.payAfterPin;
import static com.fennotro.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;

import com.fennotro.data.MyFirebaseMessagingService;
import com.fennotro.patil_recharge.R;
import com.fennotro.recharge.DTHActivity;
import com.fennotro.recharge.DTHCustomerInfo;
import com.fennotro.recharge.Electricity;
import com.fennotro.recharge.ElectricityBill;
import com.fennotro.recharge.Gas;
import com.fennotro.recharge.GasBillConfirm;
import com.fennotro.recharge.SelectOperator;
import com.fennotro.recharge.SelectProvider;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.Iterator;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** DTH recharge, electricity bill (fetched, then paid) and gas bill, paid from the wallet after the PIN. */
@RunWith(RobolectricTestRunner.class)
public class BillPayJobsTest {
    /**
     * Credentials for signInUpToHome; the same PIN is entered again at each payment through
     * payAfterPin.
     */
    private static final String MOBILE = "9876543210", PASSWORD = "Retail@2024", PIN = "4826";

    /**
     * Holds the wallet balance, transactions and pushes the assertions read. startServer makes a
     * new one before every test, so each test begins with the wallet at 5000.00.
     */
    private AppServer server;

    @Before
    public void startServer() {
        // The fingerprint step is left out, so sign-in and payment need only the password and PIN.
        server = TestSupport.startServerWithoutFingerprint();
        // The device's media player plays the status sounds that come with a pushed result.
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** The operator picked from the DTH list, the subscriber's details fetched, paid after the PIN: debited and recorded. */
    @Test
    public void dthRechargeShowsTheSubscriberAndIsDebited() throws JSONException {
        signInUpToHome(MOBILE, PASSWORD, PIN);
        ActivityController<SelectOperator> operators = Robolectric.buildActivity(SelectOperator.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectOperator.class).putExtra("ServiceType", "DTH")).setup();
        // Waits so the operator list requested at setup is on screen before the grid is read.
        TestSupport.runLooper(1000);
        ViewGroup grid = operators.get().findViewById(R.id.gvOperators);
        // rows lists the operator names in grid order; only the two DTH operators appear because
        // the ServiceType extra is "DTH".
        assertEquals("[Tata Play, Dish TV]", rows(grid, R.id.tvOperator));
        // isShown is true only if the view and all of its ancestors are visible, so both cards
        // must really be on screen.
        assertTrue(operators.get().findViewById(R.id.cvHeavyRefresh).isShown() && operators.get().findViewById(R.id.cvDTHBooking).isShown());
        row(grid, R.id.tvOperator, "Tata Play").performClick();
        // open follows the activity that the click on "Tata Play" started, with the operator
        // carried into it.
        ActivityController<DTHActivity> screen = open(operators, DTHActivity.class);
        TestSupport.runLooper(1500);
        DTHActivity dth = screen.get();
        assertEquals("Tata Play", text(dth, R.id.txtOperator));
        // The balance is shown to two decimals, matching the server's starting 5000.00.
        assertEquals("5000.00", text(dth, R.id.tvWalletBalance));

        type(dth, R.id.txtCustomerNumber, "1023456789");
        type(dth, R.id.txtAmount, "299");
        dth.findViewById(R.id.btnProceed).performClick();
        // The proceed click fetches the subscriber's details, so the confirm screen can only be
        // followed after this wait.
        TestSupport.runLooper(1000);
        ActivityController<DTHCustomerInfo> info = open(screen, DTHCustomerInfo.class);
        assertEquals("Ganesh More", text(info.get(), R.id.tvCustomerName));
        assertEquals("Hindi Basic HD", text(info.get(), R.id.tvPlanName));
        assertEquals("12.50", text(info.get(), R.id.tvBalance));
        assertEquals("2026-12-18", text(info.get(), R.id.tvDueDate));
        // The amount is carried over as typed, "299", not reformatted to two decimals as the
        // balance is.
        assertEquals("299", text(info.get(), R.id.txtAmount));

        // The activity that started the confirm screen is passed as well as the confirm screen
        // itself, the Pay button's id and the PIN to enter.
        payAfterPin(screen, info, R.id.btnPay, PIN);
        Dialog submitted = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.recharge_request_submitted), text(submitted, R.id.tvTitle));
        assertEquals("1023456789", text(submitted, R.id.tvNumber));
        submitted.findViewById(R.id.btnOk).performClick();
        // The OK button must close the submitted dialog, not only be clickable.
        assertFalse(submitted.isShowing());

        // The wallet drops by 294.00 (5000.00 to 4706.00), while the transaction below records the
        // full 299.00.
        assertEquals("4706.00", server.account(MOBILE).getString("wallet_balance"));
        JSONObject recharge = last(server.state().getJSONArray("transactions"));
        // The fields are joined into one string so a single assertion shows them all: service type
        // 4 for DTH, the number, operator, amount to two decimals and status 1.
        assertEquals("4 1023456789 Tata Play 299.00 1", recharge.getString("service_type") + " " + recharge.getString("number") + " "
                + recharge.getString("operator_name") + " " + recharge.getString("amount") + " " + recharge.getString("status"));

        // The pushed result pops up while the app is in front.
        runningOnTop(new ComponentName(dth, DTHActivity.class));
        // runningOnTop, set on the line above, must come first: with DTHActivity reported in
        // front, the delivered push shows as a dialog inside the app.
        deliver(last(server.state().getJSONArray("pushes")));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("RECHARGE SUCCESS", text(popup, R.id.tvTitle));
        assertTrue(text(popup, R.id.tvMessage).contains("1023456789"));

        // Opened again, the screen shows the debited wallet and the recharge among the recent ones.
        screen.pause().stop().destroy();
        // Built with no operator extras, the screen still loads the wallet and the recent
        // recharges from the server.
        ActivityController<DTHActivity> again = Robolectric.buildActivity(DTHActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DTHActivity.class)).setup();
        TestSupport.runLooper(2000);
        assertEquals("4706.00", text(again.get(), R.id.tvWalletBalance));
        // Only the one recharge made above is listed.
        assertEquals("[1023456789]", rows(again.get().findViewById(R.id.recent_recharge_layout), R.id.tvNumber));
    }

    /** No number: the screen asks for it; an unknown subscriber above the wallet: nothing debited, the refusal pushed. */
    @Test
    public void dthRechargeWithoutNumberOrAboveTheWalletIsRefused() throws JSONException {
        signInUpToHome(MOBILE, PASSWORD, PIN);
        // Opened straight with OperatorID and OperatorName extras, skipping the operator list.
        ActivityController<DTHActivity> screen = Robolectric.buildActivity(DTHActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DTHActivity.class).putExtra("OperatorID", "12").putExtra("OperatorName", "Dish TV")).setup();
        TestSupport.runLooper(1500);
        DTHActivity dth = screen.get();
        int sent = server.requests().size();
        dth.findViewById(R.id.btnProceed).performClick();
        TestSupport.runLooper(500);
        // The empty number is reported as an error on the number field itself.
        assertEquals(string(R.string.please_enter_customer_number), ((EditText) dth.findViewById(R.id.txtCustomerNumber)).getError().toString());
        // No confirm screen is started while the number is missing.
        assertNull(shadowOf(dth).getNextStartedActivity());
        assertEquals(sent, server.requests().size());

        type(dth, R.id.txtCustomerNumber, "3099887766");
        // 6000 is above the 5000.00 wallet.
        type(dth, R.id.txtAmount, "6000");
        dth.findViewById(R.id.btnProceed).performClick();
        TestSupport.runLooper(1000);
        // The operator knows no such subscriber, so the confirm screen opens without details.
        assertEquals(string(R.string.record_not_found), ShadowToast.getTextOfLatestToast());
        // Despite the "record not found" toast, the confirm screen is still started.
        ActivityController<DTHCustomerInfo> info = open(screen, DTHCustomerInfo.class);
        // With no record, the customer name stays empty.
        assertEquals("", text(info.get(), R.id.tvCustomerName));
        // Paying still goes through the PIN; the server then refuses it.
        payAfterPin(screen, info, R.id.btnPay, PIN);

        assertEquals("5000.00", server.account(MOBILE).getString("wallet_balance"));
        // Nothing is recorded for the refused payment.
        assertEquals(0, server.state().getJSONArray("transactions").length());
        JSONObject refusal = last(server.state().getJSONArray("pushes"));
        // The refusal push carries the title, operator, number and the amount formatted as
        // 6000.00.
        assertEquals("LOW BALANCE Dish TV 3099887766 6000.00", refusal.getString("title") + " " + refusal.getString("operator") + " "
                + refusal.getString("number") + " " + refusal.getString("amount"));
    }

    /** The board picked, a wrong and an unknown consumer number refused, the bill fetched and paid after the PIN, then no longer due. */
    @Test
    public void electricityBillIsFetchedAndPaid() throws JSONException {
        signInUpToHome(MOBILE, PASSWORD, PIN);
        ActivityController<Electricity> screen = Robolectric.buildActivity(Electricity.class,
                new Intent(RuntimeEnvironment.getApplication(), Electricity.class)).setup();
        // Waits for the wallet balance to load before it is checked.
        TestSupport.runLooper(1500);
        Electricity electricity = screen.get();
        assertEquals("5000.00", text(electricity, R.id.tvWalletBalance));
        electricity.findViewById(R.id.btnProceed).performClick();
        // Proceed with no board chosen shows a toast and starts nothing.
        assertEquals(string(R.string.please_select_provider), ShadowToast.getTextOfLatestToast());

        electricity.findViewById(R.id.txtProvider).performClick();
        ActivityController<SelectProvider> providers = open(screen, SelectProvider.class);
        ViewGroup list = providers.get().findViewById(R.id.lvOperators);
        assertEquals("[MSEDCL Maharashtra, Tata Power Mumbai]", rows(list, R.id.tvOperator));
        row(list, R.id.tvOperator, "MSEDCL Maharashtra").performClick();
        // back returns from the list to the Electricity screen, which then shows the chosen board.
        back(screen, providers);
        assertEquals("MSEDCL Maharashtra", text(electricity, R.id.txtProvider));

        EditText consumer = electricity.findViewById(R.id.txtConsumerNumber);
        // setText rather than type puts in a consumer number too short to pass the screen's check.
        consumer.setText("123");
        type(electricity, R.id.txtCustomerMobileNumber, "9812345678");
        electricity.findViewById(R.id.btnProceed).performClick();
        // The invalid number is reported on the consumer field.
        assertEquals(string(R.string.please_enter_valid_consumer_number), consumer.getError().toString());

        consumer.setText("17009999999");
        electricity.findViewById(R.id.btnProceed).performClick();
        TestSupport.runLooper(1000);
        // The server's "no bill" message is shown on the Electricity screen, and no bill screen is
        // started.
        assertTrue(TestSupport.describe(electricity).contains("No bill found for consumer number 17009999999."));
        assertNull(shadowOf(electricity).getNextStartedActivity());
        // The error dialog is closed before the next attempt.
        ShadowDialog.getLatestDialog().dismiss();

        consumer.setText("17001234567");
        electricity.findViewById(R.id.btnProceed).performClick();
        TestSupport.runLooper(1000);
        ActivityController<ElectricityBill> bill = open(screen, ElectricityBill.class);
        assertEquals("Sunita Kadam 17001234567 1240.00 2026-12-24", text(bill.get(), R.id.tvConsumerName) + " "
                + text(bill.get(), R.id.tvConsumerNumber) + " " + text(bill.get(), R.id.tvBillAmount) + " " + text(bill.get(), R.id.tvDueDate));
        // The Pay button's label ends with the bill amount, 1240.00.
        assertTrue(text(bill.get(), R.id.btnPay).endsWith("1240.00"));
        payAfterPin(screen, bill, R.id.btnPay, PIN);
        Dialog submitted = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.bill_payment_request_submitted), text(submitted, R.id.tvTitle));
        assertEquals("17001234567", text(submitted, R.id.tvNumber));
        submitted.findViewById(R.id.btnOk).performClick();

        // 5000.00 − 1240.00 = 3760.00: the whole bill is debited.
        assertEquals("3760.00", server.account(MOBILE).getString("wallet_balance"));
        JSONObject payment = last(server.state().getJSONArray("transactions"));
        // Service type 6 marks the electricity payment, with the board name as the operator.
        assertEquals("6 17001234567 MSEDCL Maharashtra 1240.00 1", payment.getString("service_type") + " " + payment.getString("number") + " "
                + payment.getString("operator_name") + " " + payment.getString("amount") + " " + payment.getString("status"));

        // Fetched again, the bill is no longer due.
        electricity.findViewById(R.id.btnProceed).performClick();
        // The consumer number is still in the field, so this fetch asks for the bill just paid.
        TestSupport.runLooper(1000);
        assertTrue(TestSupport.describe(electricity).contains("The bill is already paid."));
        // An already paid bill opens no bill screen.
        assertNull(shadowOf(electricity).getNextStartedActivity());

        // Opened to repeat the payment, as the transaction's retry does, the screen keeps its consumer number.
        Electricity repeat = Robolectric.buildActivity(Electricity.class, new Intent(RuntimeEnvironment.getApplication(), Electricity.class)
                .putExtra("Number", "17001234567").putExtra("Provider", "MSEDCL Maharashtra").putExtra("OperatorID", "54")).setup().get();
        TestSupport.runLooper(1500);
        // Number and Provider from the extras are put into the fields; the OperatorID extra goes
        // in with them.
        assertEquals("MSEDCL Maharashtra 17001234567", text(repeat, R.id.txtProvider) + " " + text(repeat, R.id.txtConsumerNumber));
    }

    /** The gas operator picked, the bill paid after the PIN: debited and recorded; a second bill above the wallet is refused. */
    @Test
    public void gasBillIsPaidAndOneAboveTheWalletIsRefused() throws JSONException {
        signInUpToHome(MOBILE, PASSWORD, PIN);
        ActivityController<Gas> screen = Robolectric.buildActivity(Gas.class, new Intent(RuntimeEnvironment.getApplication(), Gas.class)).setup();
        TestSupport.runLooper(1500);
        Gas gas = screen.get();
        assertEquals("5000.00", text(gas, R.id.tvWalletBalance));

        // No operator yet, then no amount: each is asked for.
        gas.findViewById(R.id.btnProceed).performClick();
        // Proceed with no operator shows a toast before the amount is checked.
        assertEquals(string(R.string.please_select_operator), ShadowToast.getTextOfLatestToast());
        gas.findViewById(R.id.txtOperator).performClick();
        ActivityController<SelectOperator> operators = open(screen, SelectOperator.class);
        ViewGroup grid = operators.get().findViewById(R.id.gvOperators);
        // Only the two gas operators are listed.
        assertEquals("[Mahanagar Gas, Gujarat Gas]", rows(grid, R.id.tvOperator));
        row(grid, R.id.tvOperator, "Mahanagar Gas").performClick();
        back(screen, operators);
        assertEquals("Mahanagar Gas", text(gas, R.id.txtOperator));
        type(gas, R.id.txtCustomerID, "210004567890");
        gas.findViewById(R.id.btnProceed).performClick();
        // With the operator and customer ID set, the empty amount is the next input reported, as
        // an error on its field.
        assertEquals(string(R.string.please_enter_amount), ((EditText) gas.findViewById(R.id.txtAmount)).getError().toString());

        type(gas, R.id.txtAmount, "845.50");
        gas.findViewById(R.id.btnProceed).performClick();
        ActivityController<GasBillConfirm> confirm = open(screen, GasBillConfirm.class);
        // The confirm screen shows the operator, customer ID and the amount as typed, 845.50.
        assertEquals("Mahanagar Gas 210004567890 845.50", text(confirm.get(), R.id.tvOperator) + " "
                + text(confirm.get(), R.id.tvCustomerID) + " " + text(confirm.get(), R.id.tvAmount));
        payAfterPin(screen, confirm, R.id.btnConfirm, PIN);
        Dialog submitted = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.bill_payment_request_submitted), text(submitted, R.id.tvTitle));
        submitted.findViewById(R.id.btnOk).performClick();

        // 5000.00 − 845.50 = 4154.50: the full bill is debited.
        assertEquals("4154.50", server.account(MOBILE).getString("wallet_balance"));
        JSONObject bill = last(server.state().getJSONArray("transactions"));
        // Service type 7 marks the gas bill.
        assertEquals("7 210004567890 Mahanagar Gas 845.50 1", bill.getString("service_type") + " " + bill.getString("number") + " "
                + bill.getString("operator_name") + " " + bill.getString("amount") + " " + bill.getString("status"));

        // The Gas screen keeps its operator and customer ID, so only the amount is changed; 5000
        // is above the 4154.50 left.
        type(gas, R.id.txtAmount, "5000");
        gas.findViewById(R.id.btnProceed).performClick();
        // A new confirm screen is followed for this second bill.
        payAfterPin(screen, open(screen, GasBillConfirm.class), R.id.btnConfirm, PIN);
        assertEquals("4154.50", server.account(MOBILE).getString("wallet_balance"));
        // Still only the first bill is recorded.
        assertEquals(1, server.state().getJSONArray("transactions").length());
        // The refusal is pushed with the LOW BALANCE title.
        assertEquals("LOW BALANCE", last(server.state().getJSONArray("pushes")).getString("title"));
    }

    /** The promocode step of the gas confirm screen: the code checked against the amount takes 5% off what is debited. */
    @Test
    public void gasBillWithAPromocodeIsDebitedLess() throws JSONException {
        signInUpToHome(MOBILE, PASSWORD, PIN);
        ActivityController<Gas> screen = Robolectric.buildActivity(Gas.class, new Intent(RuntimeEnvironment.getApplication(), Gas.class)).setup();
        TestSupport.runLooper(1500);
        screen.get().findViewById(R.id.txtOperator).performClick();
        ActivityController<SelectOperator> operators = open(screen, SelectOperator.class);
        // Gujarat Gas is chosen here, so the promocode is checked with the other gas operator.
        row(operators.get().findViewById(R.id.gvOperators), R.id.tvOperator, "Gujarat Gas").performClick();
        back(screen, operators);
        type(screen.get(), R.id.txtCustomerID, "210004567890");
        type(screen.get(), R.id.txtAmount, "200");
        screen.get().findViewById(R.id.btnProceed).performClick();
        ActivityController<GasBillConfirm> confirm = open(screen, GasBillConfirm.class);
        // The same promocode step as in RechargeJobsTest applies BILL5 on the confirm screen.
        RechargeJobsTest.applyPromocode(confirm, "BILL5");
        // The applied code is shown on the confirm screen before paying.
        assertEquals("BILL5", text(confirm.get(), R.id.tvPromocode));
        payAfterPin(screen, confirm, R.id.btnConfirm, PIN);
        // 5% of 200 is 10, so 190 is debited: 5000.00 − 190.00 = 4810.00.
        assertEquals("4810.00", server.account(MOBILE).getString("wallet_balance"));
        // The transaction keeps the full 200.00 and records promocode id 2.
        assertEquals("200.00 2", last(server.state().getJSONArray("transactions")).getString("amount") + " "
                + last(server.state().getJSONArray("transactions")).getString("promocode_id"));
    }
}
