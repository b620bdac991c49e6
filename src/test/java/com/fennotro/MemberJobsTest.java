/*
 * Signs in as the seeded distributor before each test and works through the member and package
 * screens reached from home's settings tab. Screens are chained with TestSupport.followStarted,
 * which turns the intent one screen started into the next running activity, and returnResult,
 * which hands a finished screen's result back to the one that opened it. Inputs come from typed
 * text and list clicks, and the SMS and e-mail codes are read from the server's sent messages.
 * Results are checked both on screen and in the server's account and package JSON. The private
 * helpers navigate the screens, find list and crop views, make a gallery picture, and read or
 * alter codes.
 */
package com.fennotro;

import static com.fennotro.TestSupport.rows;
import static com.fennotro.TestSupport.text;
import static com.fennotro.TestSupport.string;
import static com.fennotro.TestSupport.pickDate;
import static com.fennotro.TestSupport.openTab;
import static com.fennotro.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.other_services.EditMember;
import com.fennotro.other_services.EmailVerification;
import com.fennotro.other_services.MemberRegistration;
import com.fennotro.other_services.MobileVerification;
import com.fennotro.other_services.VerifyEmailOTP;
import com.fennotro.other_services.VerifyFirebaseMobileOTP;
import com.fennotro.other_services.create_package.CreatePackage;
import com.fennotro.other_services.create_package.EditCommission;
import com.fennotro.other_services.create_package.EditPackage;
import com.fennotro.other_services.create_package.EditPackageDetails;
import com.fennotro.other_services.create_package.Packages;
import com.fennotro.patil_recharge.R;
import com.fennotro.reports.MemberTransactionHistory;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/**
 * Members and packages of the seeded distributor (DT2001), from the settings tab: registering a
 * member under it, editing a member and its commission packages.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {
    /**
     * Credentials of the seeded distributor that signs in before each test.
     */
    private static final String MOBILE = "9890011223", PASSWORD = "Dist@2024", PIN = "2468";
    /**
     * A mobile and e-mail not yet on the server, so registering them passes the "already exists"
     * checks.
     */
    private static final String NEW_MOBILE = "9890044556", NEW_EMAIL = "sunil.more@example.com";

    private AppServer server;
    /**
     * The signed-in home screen; openSetting starts every path of these tests from its settings
     * tab.
     */
    private HomeActivity home;

    @Before
    public void signIn() {
        server = TestSupport.startServerWithoutFingerprint();
        home = TestSupport.signIn(MOBILE, PASSWORD, PIN).get();
    }

    /** The number and e-mail are verified by their codes, the form is filled, and the member opens under the distributor and shows in its member list. */
    @Test
    public void distributorRegistersAMember() throws JSONException {
        // The helper passes both code checks, so the form arrives with the verified mobile and
        // e-mail filled in.
        MemberRegistration form = verifyUpToTheForm(NEW_MOBILE, NEW_EMAIL);
        assertEquals(NEW_MOBILE, text(form, R.id.txtMobileNumber));
        assertEquals(NEW_EMAIL, text(form, R.id.txtEmailID));
        ((TextView) form.findViewById(R.id.txtAccountType)).setText(string(R.string.retailer));
        type(form, R.id.txtFirstName, "Sunil");
        type(form, R.id.txtLastName, "More");
        type(form, R.id.txtBusinessName, "More Telecom");
        form.findViewById(R.id.txtSelectPackage).performClick();
        // The package picker builds its list inside a dialog, so listIn finds the ListView in the
        // dialog's window.
        ListView packages = listIn(ShadowDialog.getLatestDialog());
        assertEquals("Retailer Standard, Retailer Basic", packages.getAdapter().getItem(0) + ", " + packages.getAdapter().getItem(1));
        // Index 1 is the second package, which the server later stores as package_id 2.
        packages.performItemClick(packages.getAdapter().getView(1, null, packages), 1, 1);
        assertEquals("Retailer Basic", text(form, R.id.txtSelectPackage));
        // The month argument is zero-based: pickDate(1990, 2, 5) becomes 1990-03-05 in the stored
        // account below.
        pickDate(form, R.id.txtBirthDate, 1990, 2, 5);
        type(form, R.id.txtAddress, "Shivaji Chowk");
        type(form, R.id.txtCity, "Karad");
        type(form, R.id.txtPincode, "415110");
        // The pincode triggers a lookup, and the looper run lets its answer fill the district
        // before it is checked.
        TestSupport.runLooper(1000);
        assertEquals("SATARA", text(form, R.id.txtDistrict));
        form.findViewById(R.id.btnRegister).performClick();
        TestSupport.runLooper(1000);

        assertEquals(string(R.string.registration_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        JSONObject member = server.account(NEW_MOBILE);
        // The server upper-cases the name ("Sunil" "More" gives "SUNIL MORE"). The upline is the
        // distributor's id 2001, the package is 2 from the picked index 1, and the birth date is
        // the one picked above.
        assertEquals("SUNIL MORE Retailer 2001 2 1990-03-05", member.getString("name") + " " + member.getString("customer_type") + " "
                + member.getString("upline_id") + " " + member.getString("package_id") + " " + member.getString("date_of_birth"));
        // The new member's password is generated by the server and is only known from the message
        // it sent to the new number.
        assertTrue(lastMessage(NEW_MOBILE).contains("password is " + member.getString("password")));

        MemberTransactionHistory members = (MemberTransactionHistory) openSetting(R.string.edit_member);
        // rows joins the list's display ids in order; the new member shows last, as "RT" followed
        // by its customer id.
        assertEquals("[RT2002, RT2003, RT" + member.getString("customer_id") + "]", rows(members.findViewById(R.id.lvMembers), R.id.tvDisplayID));
    }

    /** A member's details, package and KYC image are changed; the server keeps them and the screen shows them when opened again. */
    @Test
    public void distributorEditsAMember() throws JSONException, IOException {
        // openMember returns the edit screen once the member's details have loaded into it.
        EditMember edit = openMember("RT2002");
        assertEquals("KIRAN", text(edit, R.id.txtFirstName));
        assertEquals("Retailer Standard", text(edit, R.id.txtSelectPackage));
        assertEquals(string(R.string.retailer), text(edit, R.id.txtAccountType));
        // The birth date is shown as day/month/year.
        assertEquals("11/02/1991", text(edit, R.id.txtBirthDate));
        assertEquals("100.00", text(edit, R.id.txtFundRequestLock));
        // The Aadhaar upload area is visible because the seeded member has no image kept on the
        // server.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.aadhaar_layout).getVisibility());

        type(edit, R.id.txtBusinessName, "Pawar Telecom");
        edit.findViewById(R.id.txtSelectPackage).performClick();
        ListView packages = listIn(ShadowDialog.getLatestDialog());
        packages.performItemClick(packages.getAdapter().getView(1, null, packages), 1, 1);
        // Picking the second package writes its id into tvPackageID, which is the value the update
        // sends.
        assertEquals("2", text(edit, R.id.tvPackageID));

        // The Aadhaar card picked from the gallery, cropped, and shown.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        edit.findViewById(R.id.aadhaar_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSelectImage).performClick();
        // Tapping "select image" in the dialog starts a gallery pick for result. Handing back a
        // file URI stands in for the gallery's answer.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture()));
        // After the pick, the edit screen starts the crop screen for result. The crop activity is
        // built from that exact intent so it crops the picked file.
        Intent cropping = shadowOf(edit).getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropping).setup().get();
        cropButton(crop).performClick();
        // The crop screen's result code and intent are forwarded to the edit screen, as the system
        // would after the crop screen finishes.
        shadowOf(edit).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // Once a cropped image is set, the upload area is hidden.
        assertEquals(View.GONE, edit.findViewById(R.id.aadhaar_layout).getVisibility());

        edit.findViewById(R.id.btnUpdate).performClick();
        TestSupport.runLooper(2000);
        assertEquals(string(R.string.member_updated_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        // The server account is looked up by mobile; this number belongs to RT2002.
        JSONObject member = server.account("9890022334");
        assertEquals("PAWAR TELECOM 2", member.getString("business_name") + " " + member.getString("package_id"));
        // The kept file name follows uploads/<member id>/aadhar_<digits>.jpg. The path is passed
        // as the message so a mismatch shows the actual name.
        assertTrue(member.getString("aadhaar_file"), member.getString("aadhaar_file").matches("uploads/2002/aadhar_\\d+\\.jpg"));

        EditMember again = openMember("RT2002");
        assertEquals("PAWAR TELECOM", text(again, R.id.txtBusinessName));
        assertEquals("Retailer Basic", text(again, R.id.txtSelectPackage));
        // On reopening, the upload area stays hidden because the server now holds an image for the
        // member.
        assertEquals(View.GONE, again.findViewById(R.id.aadhaar_layout).getVisibility());
        // The kept image is fetched back and shown.
        assertNotNull(((ImageView) again.findViewById(R.id.ivUploadAadhar)).getDrawable());
    }

    /** A new package joins the list; a package's prepaid commission is changed, checked against the distributor's own, and kept. */
    @Test
    public void distributorCreatesAndEditsPackages() throws JSONException {
        Packages packages = (Packages) openSetting(R.string.create_package);
        ListView list = packages.findViewById(R.id.lvPackages);
        // The distributor starts with the same two seeded packages the registration picker
        // offered.
        assertEquals("[Retailer Standard, Retailer Basic]", rows(list, R.id.tvPackageName));

        packages.findViewById(R.id.fabAddPackage).performClick();
        CreatePackage create = (CreatePackage) TestSupport.followStarted(packages);
        type(create, R.id.txtPackageName, "Retailer Gold");
        ((TextView) create.findViewById(R.id.txtCustomerType)).setText(string(R.string.retailer));
        create.findViewById(R.id.btnAdd).performClick();
        // The add button opens a confirmation dialog; its positive button sends the create
        // request.
        ShadowDialog.getLatestDialog().findViewById(dev.shreyaspatil.MaterialDialog.R.id.button_positive).performClick();
        TestSupport.runLooper(1000);
        assertEquals(string(R.string.package_created_successfully), ShadowToast.getTextOfLatestToast());
        // returnResult hands the create screen's result to the list screen, and the looper run
        // lets the list reload from the server.
        TestSupport.returnResult(packages, create);
        TestSupport.runLooper(1000);
        // The new package comes back upper-cased and last in the list.
        assertEquals("[Retailer Standard, Retailer Basic, RETAILER GOLD]", rows(list, R.id.tvPackageName));
        // With three packages the list hides its add button.
        assertEquals(View.GONE, packages.findViewById(R.id.fabAddPackage).getVisibility());

        // The first package's prepaid slabs: Airtel's given 3% is raised past the distributor's own 3.5%, refused, then set to 3.2%.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnEdit).performClick();
        // The package editor loads its details from the server, so the looper runs before its
        // prepaid icon is tapped.
        EditPackage edit = (EditPackage) TestSupport.followStarted(packages);
        TestSupport.runLooper(1000);
        edit.findViewById(R.id.ivPrepaid).performClick();
        EditPackageDetails details = (EditPackageDetails) TestSupport.followStarted(edit);
        ListView slabs = details.findViewById(R.id.lvCommission);
        assertEquals("[Airtel, Jio]", rows(slabs, R.id.tvOperator));
        slabs.getAdapter().getView(0, null, slabs).findViewById(R.id.btnEdit).performClick();
        EditCommission commission = (EditCommission) TestSupport.followStarted(details);
        EditText given = commission.findViewById(R.id.txtGivenCommission);
        // 4 is above the distributor's own 3.5, so the OK button sets the commission error on the
        // field and keeps the screen open.
        given.setText("4");
        commission.findViewById(R.id.btnOk).performClick();
        assertEquals(string(R.string.commission_message), given.getError().toString());
        given.setText("3.2");
        commission.findViewById(R.id.btnOk).performClick();
        // Each finished screen's result is handed back one level at a time, from the commission
        // screen to the details screen and then to the package editor, before the update is sent.
        TestSupport.returnResult(details, commission);
        details.findViewById(R.id.btnProceed).performClick();
        TestSupport.returnResult(edit, details);
        edit.findViewById(R.id.btnUpdate).performClick();
        ShadowDialog.getLatestDialog().findViewById(dev.shreyaspatil.MaterialDialog.R.id.button_positive).performClick();
        TestSupport.runLooper(1000);
        assertEquals(string(R.string.package_updated_successfully), ShadowToast.getTextOfLatestToast());
        // The first detail of the first stored package is the Airtel slab; the server keeps the
        // value with two decimals, 3.2 becoming "3.20".
        JSONObject airtel = server.state().getJSONArray("packages").getJSONObject(0).getJSONArray("details").getJSONObject(0);
        assertEquals("3.20", airtel.getString("commission_surcharge"));

        // Opened again, the package shows the new commission.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnEdit).performClick();
        EditPackage reopened = (EditPackage) TestSupport.followStarted(packages);
        TestSupport.runLooper(1000);
        reopened.findViewById(R.id.ivPrepaid).performClick();
        EditPackageDetails shown = (EditPackageDetails) TestSupport.followStarted(reopened);
        // Only the prefix is checked, so the list may show 3.2 with or without a trailing zero.
        assertTrue(rows(shown.findViewById(R.id.lvCommission), R.id.tvGivenCommission).startsWith("[3.2"));
    }

    /** The error paths: a taken mobile and e-mail, wrong codes, an empty package name, and the package limit reached. */
    @Test
    public void registrationAndPackageErrors() throws JSONException {
        MobileVerification mobile = (MobileVerification) openSetting(R.string.member_registration);
        // This number is already an account on the server, so the send is refused with a toast and
        // no code screen opens.
        send(mobile, R.id.txtMobileNumber, "9876543210");
        assertEquals(string(R.string.mobile_number_already_exists), ShadowToast.getTextOfLatestToast());
        send(mobile, R.id.txtMobileNumber, NEW_MOBILE);
        VerifyFirebaseMobileOTP mobileOtp = (VerifyFirebaseMobileOTP) TestSupport.followStarted(mobile);
        TestSupport.runLooper(500);
        // wrong() changes only the last digit of the sent code, so the first attempt is refused
        // with a toast.
        TestSupport.tapKeys(mobileOtp, wrong(TestSupport.lastSmsCode()));
        assertEquals(string(R.string.invalid_code), ShadowToast.getTextOfLatestToast());
        TestSupport.tapKeys(mobileOtp, "<<<<<<" + TestSupport.lastSmsCode());
        EmailVerification email = (EmailVerification) TestSupport.followStarted(mobileOtp);
        // An e-mail already held by an existing member is refused the same way.
        send(email, R.id.txtEmailID, "kiran.pawar@example.com");
        assertEquals(string(R.string.email_id_already_exists), ShadowToast.getTextOfLatestToast());
        send(email, R.id.txtEmailID, NEW_EMAIL);
        VerifyEmailOTP emailOtp = (VerifyEmailOTP) TestSupport.followStarted(email);
        // The e-mail code is taken from the last message the server sent to that address, then
        // changed by one digit.
        TestSupport.tapKeys(emailOtp, wrong(code(lastMessage(NEW_EMAIL))));
        // The e-mail code screen reports the wrong code as an error on the code field, not as a
        // toast. peek leaves the start queue untouched and it is empty.
        assertEquals(string(R.string.please_enter_valid_otp), ((EditText) emailOtp.findViewById(R.id.otp_view)).getError().toString());
        assertNull(shadowOf(emailOtp).peekNextStartedActivity());

        Packages packages = (Packages) openSetting(R.string.create_package);
        packages.findViewById(R.id.fabAddPackage).performClick();
        CreatePackage create = (CreatePackage) TestSupport.followStarted(packages);
        ((TextView) create.findViewById(R.id.txtCustomerType)).setText(string(R.string.retailer));
        // With no name typed, the add button sets the error on the name field; the confirmation
        // dialog is only used by the later attempt.
        create.findViewById(R.id.btnAdd).performClick();
        assertEquals(string(R.string.please_enter_package_name), ((EditText) create.findViewById(R.id.txtPackageName)).getError().toString());

        // The admin lowers the limit to the two packages the distributor has: the new one is refused, and the list no longer offers to add.
        server.account(MOBILE).put("package_limit", "2");
        type(create, R.id.txtPackageName, "Retailer Gold");
        create.findViewById(R.id.btnAdd).performClick();
        ShadowDialog.getLatestDialog().findViewById(dev.shreyaspatil.MaterialDialog.R.id.button_positive).performClick();
        TestSupport.runLooper(1000);
        assertEquals(string(R.string.package_limit_error), ShadowToast.getTextOfLatestToast());
        // The refused create leaves the server with its two packages.
        assertEquals(2, server.state().getJSONArray("packages").length());
        // A freshly opened list reads the new limit and hides the add button.
        Packages again = (Packages) openSetting(R.string.create_package);
        assertEquals(View.GONE, again.findViewById(R.id.fabAddPackage).getVisibility());
    }

    /** Goes from the settings tab through the mobile and e-mail checks and their codes to the registration form. */
    private MemberRegistration verifyUpToTheForm(String mobileNumber, String emailId) throws JSONException {
        // Each step hands its verified value on to the next screen: the mobile is sent and its SMS
        // code entered, then the e-mail is sent and its mailed code entered.
        MobileVerification mobile = (MobileVerification) openSetting(R.string.member_registration);
        send(mobile, R.id.txtMobileNumber, mobileNumber);
        VerifyFirebaseMobileOTP mobileOtp = (VerifyFirebaseMobileOTP) TestSupport.followStarted(mobile);
        TestSupport.runLooper(500);
        TestSupport.tapKeys(mobileOtp, TestSupport.lastSmsCode());
        EmailVerification email = (EmailVerification) TestSupport.followStarted(mobileOtp);
        send(email, R.id.txtEmailID, emailId);
        VerifyEmailOTP emailOtp = (VerifyEmailOTP) TestSupport.followStarted(email);
        TestSupport.tapKeys(emailOtp, code(lastMessage(emailId)));
        MemberRegistration form = (MemberRegistration) TestSupport.followStarted(emailOtp);
        // The looper run lets the form's own loading, such as the package list it offers, finish
        // before it is returned.
        TestSupport.runLooper(1000);
        return form;
    }

    /** Opens Edit Member from the settings tab and taps the member of this id, as far as its details have loaded. */
    private EditMember openMember(String displayId) {
        MemberTransactionHistory members = (MemberTransactionHistory) openSetting(R.string.edit_member);
        ListView list = members.findViewById(R.id.lvMembers);
        // Every row whose display id matches is clicked, and followStarted then takes the next
        // screen started from the list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.tvDisplayID).equals(displayId)) row.performClick();
        }
        EditMember edit = (EditMember) TestSupport.followStarted(members);
        TestSupport.runLooper(1500);
        return edit;
    }

    /** Opens an item of the settings tab of home, by its label, as far as the screen has loaded. */
    private Activity openSetting(int label) {
        openTab(home, R.id.navigation_settings);
        // TestSupport.row picks the grid entry whose R.id.textView shows the label; the setting is
        // chosen by its text, not by its position.
        TestSupport.row(home.findViewById(R.id.glOtherServices), R.id.textView, string(label)).performClick();
        Activity screen = TestSupport.followStarted(home);
        TestSupport.runLooper(1500);
        return screen;
    }

    /** Types into the field (ticking the terms where the screen has them) and taps send. */
    private static void send(Activity screen, int field, String value) {
        type(screen, field, value);
        // findViewById gives null when the screen's layout has no terms box, and the box is then
        // skipped.
        CheckBox terms = screen.findViewById(R.id.cbTerms);
        if (terms != null) terms.setChecked(true);
        screen.findViewById(R.id.btnSend).performClick();
        // The looper run lets the send request and its answer be handled before the caller checks
        // a toast or follows a started screen.
        TestSupport.runLooper(1000);
    }

    /** The list a dialog shows, as the package pickers build it. */
    private static ListView listIn(Dialog dialog) {
        // The search starts at the dialog window's decor view, so it covers whatever layout the
        // dialog was built with.
        return find(dialog.getWindow().getDecorView());
    }

    /**
     * Depth-first search that returns the first ListView it meets, or null when the tree has none.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The crop screen's one button. */
    private static View cropButton(Activity crop) {
        // The crop screen's layout root is the first child of the content view, and its last child
        // is taken as the button, so this depends on the button coming last in that layout.
        ViewGroup root = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        return root.getChildAt(root.getChildCount() - 1);
    }

    /** A picture in the gallery, as the gallery hands back its address. */
    private static Uri picture() throws IOException {
        // Writes a 400 by 280 single-colour PNG to the cache directory and returns a file URI,
        // which the edit screen receives as the gallery's answer.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "aadhaar.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 280, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(90, 140, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Searches the server's sent messages newest first, so the latest code to an address wins. It
     * fails the test when that address was never sent anything.
     */
    private String lastMessage(String to) throws JSONException {
        for (int i = server.messages().size() - 1; i >= 0; i--) {
            if (server.messages().get(i).getString("to").equals(to)) return server.messages().get(i).getString("text");
        }
        throw new AssertionError("No message to " + to);
    }

    private static String code(String message) {
        // Takes the first run of exactly six digits that stands alone between word boundaries; a
        // longer run of digits does not match. For example, "Your code is 482615." gives "482615".
        Matcher code = Pattern.compile("\\b(\\d{6})\\b").matcher(message);
        assertTrue(message, code.find());
        return code.group(1);
    }

    /** Another code of the same length. */
    private static String wrong(String code) {
        // Keeps the first five digits and changes the last: "482615" becomes "482610", and
        // "482610" becomes "482611". The code is assumed to be six digits long.
        return code.endsWith("0") ? code.substring(0, 5) + "1" : code.substring(0, 5) + "0";
    }
}
