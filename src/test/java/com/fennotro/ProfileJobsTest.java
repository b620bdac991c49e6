package com.fennotro;

import static com.fennotro.TestSupport.lastRequest;
import static com.fennotro.TestSupport.text;
import static com.fennotro.TestSupport.string;
import static com.fennotro.TestSupport.withText;
import static com.fennotro.TestSupport.signIn;
import static com.fennotro.TestSupport.openTab;
import static com.fennotro.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.fennotro.other_services.MyCommission;
import com.fennotro.patil_recharge.R;
import com.fennotro.profile.ProfileNew;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.common.ApiEndpoints;
import server.AppServer;

/** Profile and commission: view and edit the profile and my commission slabs. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    private static final String MOBILE = "9876543210", PASSWORD = "Retail@2024", PIN = "4826";

    private AppServer server;

    @Before
    public void startServer() {
        server = TestSupport.startServerWithoutFingerprint();
    }

    /**
     * The profile tab's edit button opens the member's details from the server; a new address
     * and pincode (which fills taluka, district and state) are saved, the server keeps them, and the
     * profile shows them when opened again. The approved KYC documents are locked, so no image goes.
     */
    @Test
    public void profileEditIsSavedAndShownAgain() throws JSONException {
        HomeActivity home = signIn(MOBILE, PASSWORD, PIN).get();
        openTab(home, R.id.navigation_profile);
        ProfileNew profile = openProfile(home);

        assertEquals(string(R.string.retailer), text(profile, R.id.txtUserType));
        assertEquals("RAMESH", text(profile, R.id.txtFirstName));
        assertEquals("PATIL", text(profile, R.id.txtLastName));
        assertEquals(MOBILE, text(profile, R.id.txtMobileNumber));
        assertEquals("12/04/1988", text(profile, R.id.txtBirthDate));
        assertEquals("MAIN ROAD, NEAR BUS STAND", text(profile, R.id.txtAddress));
        assertEquals("415110", text(profile, R.id.txtPinCode));
        assertEquals("KARAD", text(profile, R.id.txtTaluka));
        assertEquals("ABCPP1234K", text(profile, R.id.txtPANNumber));
        // The PAN field is locked while the KYC is approved, so the PAN sent back is the stored
        // one.
        assertEquals(false, profile.findViewById(R.id.txtPANNumber).isEnabled());

        type(profile, R.id.txtAddress, "Shivaji Chowk, Station Road");
        type(profile, R.id.txtCity, "Pune");
        // Typing the pincode sets off the lookup; the looper run lets its answer fill taluka and
        // district.
        type(profile, R.id.txtPinCode, "411001");
        TestSupport.runLooper(1000);
        assertEquals("411001", lastRequest(server, ApiEndpoints.pincodeLookup).fields.optString("pincode"));
        assertEquals("PUNE CITY", text(profile, R.id.txtTaluka));
        assertEquals("PUNE", text(profile, R.id.txtDistrict));

        profile.findViewById(R.id.btnUpdate).performClick();
        TestSupport.runLooper(2000);
        assertEquals(string(R.string.profile_updated_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(profile.isFinishing());
        // The date shown as dd/MM/yyyy is sent as yyyy-MM-dd: 12/04/1988 becomes 1988-04-12.
        assertEquals("1988-04-12", lastRequest(server, ApiEndpoints.updateProfile).fields.optString("date_of_birth"));
        JSONObject account = server.account(MOBILE);
        // The typed address comes back in upper case: "Shivaji Chowk, Station Road" is kept as
        // "SHIVAJI CHOWK, STATION ROAD".
        assertEquals("SHIVAJI CHOWK, STATION ROAD", account.getString("address"));
        assertEquals("411001", account.getString("pincode"));
        assertEquals("PUNE CITY", account.getString("taluka"));
        // Unchanged, because the locked PAN field could not be edited.
        assertEquals("ABCPP1234K", account.getString("pan_number"));

        // Opened again, the profile reads the saved values from the server, not from the edited
        // screen.
        ProfileNew again = openProfile(home);
        assertEquals("SHIVAJI CHOWK, STATION ROAD", text(again, R.id.txtAddress));
        assertEquals("PUNE", text(again, R.id.txtCity));
        assertEquals("411001", text(again, R.id.txtPinCode));
        assertEquals("PUNE CITY", text(again, R.id.txtTaluka));
    }

    /**
     * The settings tab opens my commission, which lists by service the slabs that apply to the
     * member, as its earnings take them: a member on the 2% package sees its package's rates, not
     * the retailers' (3%), nothing for the operator its package turns off, and the retailers' slab
     * where the package names no operator.
     */
    @Test
    public void myCommissionListsTheSlabsByService() {
        HomeActivity home = signIn("9890033445", "Meena@2024", "3344").get();
        openTab(home, R.id.navigation_settings);
        withText(home.findViewById(R.id.glOtherServices), string(R.string.my_commission)).performClick();
        Activity commission = TestSupport.followStarted(home);
        assertTrue(commission instanceof MyCommission);
        TestSupport.runLooper(1500);

        AppServer.Request asked = lastRequest(server, ApiEndpoints.MY_COMMISSION);
        assertEquals("2003", asked.fields.optString("user_id"));
        // The first chip, prepaid mobile, is chosen as the answer arrives.
        assertEquals(List.of(List.of("Airtel", "2 %", "Prepaid-Mobile"), List.of("Jio", "2 %", "Prepaid-Mobile")), rows(commission));

        commission.findViewById(R.id.chipDTH).performClick();
        // The package turns off the DTH operator, so its list is empty even though a retailers'
        // slab exists.
        assertEquals(List.of(), rows(commission));
        commission.findViewById(R.id.chipElectricity).performClick();
        assertEquals(List.of(List.of("MSEDCL Maharashtra", "₹ 2 Surcharge", "Electricity")), rows(commission));
        commission.findViewById(R.id.chipGas).performClick();
        assertEquals(List.of(), rows(commission));
        // An empty list must show the empty view, not just a blank list.
        assertEquals(View.VISIBLE, commission.findViewById(R.id.empty_view).getVisibility());
    }

    /**
     * With the KYC not yet approved, each document is picked from the gallery or taken by the
     * camera (their answers handed back as Android does), cut on the crop screen and sent with the
     * update; the server keeps the four files and names them in the profile, which shows them again,
     * and the profile tab shows the photo.
     */
    @Test
    public void kycDocumentsAreCroppedAndUploaded() throws Exception {
        // Set before signing in, so the profile loads with the KYC not yet approved and the upload
        // prompts open.
        server.account(MOBILE).put("kyc_status", "1");
        HomeActivity home = signIn(MOBILE, PASSWORD, PIN).get();
        openTab(home, R.id.navigation_profile);
        ProfileNew profile = openProfile(home);
        // Granted after the profile is open and before any prompt is tapped. The gallery needs
        // storage reading and the camera needs the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        // Two documents come from the gallery and two from the camera, so both answer paths are
        // covered.
        upload(profile, R.id.aadhaar_layout, false);
        upload(profile, R.id.aadhaar_layout_back, true);
        upload(profile, R.id.pan_layout, true);
        upload(profile, R.id.photo_layout, false);
        for (int id : new int[]{R.id.ivUploadAadhar, R.id.ivUploadAadharBack, R.id.ivUploadPAN, R.id.ivUploadPhoto}) {
            assertNotNull(((ImageView) profile.findViewById(id)).getDrawable());
        }

        profile.findViewById(R.id.btnUpdate).performClick();
        TestSupport.runLooper(2000);
        assertEquals(string(R.string.profile_updated_successfully), ShadowToast.getTextOfLatestToast());
        JSONObject account = server.account(MOBILE);
        for (String key : new String[]{"aadhaar_file", "aadhaar_back_file", "pan_file", "photo_file"}) {
            String kept = account.getString(key);
            // Each kept path must start with the same upload folder and name a non-empty file on
            // disk.
            assertTrue(key + " " + kept, kept.startsWith("uploads/1001/"));
            assertTrue(kept, Files.size(Paths.get("target", "server-uploads", kept)) > 0);
        }

        // Opened again, the profile loads the kept documents in place of the upload prompts.
        ProfileNew again = openProfile(home);
        TestSupport.runLooper(1500);
        assertEquals(View.GONE, again.findViewById(R.id.aadhaar_layout).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.pan_layout).getVisibility());
        assertNotNull(((ImageView) again.findViewById(R.id.ivUploadPAN)).getDrawable());

        // The profile tab, opened again, shows the uploaded photo from the address it builds for it.
        openTab(home, R.id.navigation_home);
        openTab(home, R.id.navigation_profile);
        TestSupport.runLooper(1500);
        Bitmap shown = ((BitmapDrawable) ((ImageView) home.findViewById(R.id.ivPhoto)).getDrawable()).getBitmap();
        BufferedImage photo = ImageIO.read(Paths.get("target", "server-uploads", account.getString("photo_file")).toFile());
        // Only the size is compared, since a JPEG decoded twice need not match pixel for pixel.
        assertEquals(photo.getWidth() + "x" + photo.getHeight(), shown.getWidth() + "x" + shown.getHeight());
    }

    /**
     * Taps a document's upload prompt, chooses the camera or the gallery, answers as the in-app camera
     * (the path of the picture it saved) or the gallery (the picked image's content Uri) does, and
     * crops the image on the crop screen, whose result comes back to the profile.
     */
    private static void upload(ProfileNew profile, int prompt, boolean camera) throws IOException {
        profile.findViewById(prompt).performClick();
        ShadowDialog.getLatestDialog().findViewById(camera ? R.id.tvTakePhoto : R.id.tvSelectImage).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(profile).getNextStartedActivityForResult();
        Intent answer;
        if (camera) {
            // The in-app camera answers with the path of a saved file in a "file_path" extra, not
            // with a data Uri.
            File picture = File.createTempFile("camera", ".jpg", profile.getCacheDir());
            Files.write(picture.toPath(), jpeg());
            answer = new Intent().putExtra("file_path", picture.getAbsolutePath());
        } else {
            // Only the gallery request is checked for its action; the camera request is answered
            // as it comes.
            assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
            // The prompt id makes each upload's Uri different, so the registered streams do not
            // clash.
            Uri picked = Uri.parse("content://media/external/images/media/" + prompt);
            // A new stream is registered each time, because a registered stream can be read only
            // once.
            shadowOf(profile.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg()));
            answer = new Intent().setData(picked);
        }
        shadowOf(profile).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        Activity crop = TestSupport.followStarted(profile);
        assertTrue(crop instanceof CropImageActivity);
        // The crop screen's button is found by its label and pressed as a user would.
        withText(crop.getWindow().getDecorView(), "Crop").performClick();
        // The crop screen's result is handed back to the profile, which then sets the image.
        TestSupport.returnResult(profile, crop);
        TestSupport.runLooper(500);
    }

    /** A small JPEG picture, as a camera or the gallery holds one. */
    private static byte[] jpeg() throws IOException {
        // A 160x100 picture with a 120x60 filled block, so the crop screen gets an image that is
        // not one flat colour.
        BufferedImage image = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(20, 20, 120, 60);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static ProfileNew openProfile(HomeActivity home) {
        home.findViewById(R.id.fabEdit).performClick();
        ProfileNew profile = (ProfileNew) TestSupport.followStarted(home);
        // Waits for the member's details to arrive from the server before any field is read.
        TestSupport.runLooper(1500);
        return profile;
    }

    /** The commission list's rows: operator, commission and service of each. */
    private static List<List<String>> rows(Activity commission) {
        ListView list = commission.findViewById(R.id.lvCommission);
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with a null convertView, so rows off screen are read too.
            View row = list.getAdapter().getView(i, null, list);
            out.add(List.of(text(row, R.id.tvOperator), text(row, R.id.tvCommission), text(row, R.id.tvServiceType)));
        }
        return out;
    }
}
