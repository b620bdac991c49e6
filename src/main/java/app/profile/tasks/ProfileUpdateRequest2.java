/*
 * Builds the multipart body for a profile update from whatever the profile screen held by the
 * shared progress helper currently shows. getParams reads the text fields, converts the birth
 * date, adds session tokens and a stored password, and sends the resulting JSON as two form
 * fields: the encrypted text and its hash. getFileParams adds up to four JPEG images, one per
 * document or photo view, and skips any view that is locked or empty.
 */
package app.profile.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.fennotro.profile.ProfileNew;

import app.ui.listeners.AppConstants;
import app.common.ApiRequest2;
import app.common.AppUtils;
import app.common.FileUpload;
import app.common.HashUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileUpdateRequest2 extends ApiRequest2 {
   
    /**
     * Helper whose profileNew activity supplies every field and image read by both body-building
     * methods.
     */
    public final ProfileNew.ProgressHelper task;
    
    //Send Parameters
    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();

        // All fields go into one JSON object, so the whole payload is encrypted and hashed as a
        // single string.
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("first_name", task.profileNew.firstName.getText().toString().trim());
            jsonObject.put("last_name", task.profileNew.lastName.getText().toString().trim());
            // Stays empty when parsing fails, so an empty or malformed field sends an empty
            // date_of_birth and the request still goes out.
            String dob = "";
            try {
                // The date is parsed as day/month/year and written back as year-month-day with
                // dashes, which reorders the fields and changes the separator.
                SimpleDateFormat spf1 = new SimpleDateFormat("dd/MM/yyyy");
                Date date = spf1.parse(task.profileNew.birthDate.getText().toString().trim());
                spf1 = new SimpleDateFormat("yyyy-MM-dd");
                dob = spf1.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            jsonObject.put("date_of_birth", dob);
            jsonObject.put("address", task.profileNew.address.getText().toString().trim());
            jsonObject.put("village", task.profileNew.city.getText().toString().trim());
            jsonObject.put("pincode", task.profileNew.pinCode.getText().toString().trim());
            jsonObject.put("taluka", task.profileNew.taluka.getText().toString().trim());
            jsonObject.put("district", task.profileNew.district.getText().toString().trim());
            jsonObject.put("state", task.profileNew.state.getText().toString().trim());
            jsonObject.put("aadhaar_number", task.profileNew.aadharNumber.getText().toString().trim());
            jsonObject.put("pan_number", task.profileNew.panNumber.getText().toString().trim());
            jsonObject.put("business_name", task.profileNew.businessName.getText().toString().trim());
            jsonObject.put("gst_number", task.profileNew.gstNumber.getText().toString().trim());
            // Tokens and customer id are read from static fields at the moment the body is built.
            jsonObject.put("securityToken", AppConstants.securityToken);
            jsonObject.put("comman_token", AppUtils.commonToken);
            jsonObject.put("customer_id", AppUtils.customerId);

            // The pass entry in google_login_pref wins; login_pref's password entry is read only
            // when that key is absent, and if neither key exists an empty string is sent.
            SharedPreferences preferences = task.profileNew.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
            String password = "";
            if (preferences.contains("pass"))
                password = AppUtils.decrypt(preferences.getString("pass", ""));
            else {
                preferences = task.profileNew.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
                if (preferences.contains("password"))
                    password = AppUtils.decrypt(preferences.getString("password", ""));
            }
            jsonObject.put("password", password);
            jsonObject.put("middle_name", task.profileNew.middleName.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both values come from the same JSON string, and the form carries only these two entries,
        // never the plain fields.
        String encryptedData = AppUtils.encrypt(jsonObject.toString());
        String hash = HashUtils.hash(jsonObject.toString());

        params.put("data", encryptedData);
        params.put("hash", hash);

        return params;
    }
    
    /**
     * Passes method, URL and both listeners straight to ApiRequest2 and keeps the helper that both
     * body-building methods read from.
     */
    public ProfileUpdateRequest2(ProfileNew.ProgressHelper task, int method, String url, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener){
        super(method, url, listener, errorListener);
        this.task=task;
    }
    
    
    //Return File Parameters
    @Override
    public Map<String, FileUpload> getFileParams() {
        Map<String, FileUpload> params = new HashMap<>();
        // One timestamp is shared by every file name in this request, so all uploads carry the
        // same number, e.g. aadhar_<t>.jpg and pan_<t>.jpg.
        long time = System.currentTimeMillis();

        // A locked flag skips the upload even when the view shows an image, and an unlocked view
        // with no drawable is skipped too, so the map can come back empty.
        if (!task.profileNew.aadhaarLocked) {
            if (task.profileNew.aadhaarImage.getDrawable() != null) {
                // Requires the view to hold a BitmapDrawable; any other drawable type makes this
                // cast throw ClassCastException.
                BitmapDrawable drawable = (BitmapDrawable) task.profileNew.aadhaarImage.getDrawable();
                Bitmap imageBitmap = drawable.getBitmap();
                // The activity's compressBitmap produces the bytes, sent as image/jpeg under the
                // aadhar_file key.
                params.put("aadhar_file", new FileUpload("aadhar_" + time + ".jpg", task.profileNew.compressBitmap(imageBitmap), "image/jpeg"));
            }
        }

        // The back side of the card gets the same lock-then-drawable check and is sent under
        // aadhaar_back_file.
        if (!task. profileNew.aadhaarBackLocked) {
            if (task. profileNew.aadhaarBackImage.getDrawable() != null) {
                BitmapDrawable drawable = (BitmapDrawable) task. profileNew.aadhaarBackImage.getDrawable();
                Bitmap imageBitmap = drawable.getBitmap();
                params.put("aadhaar_back_file", new FileUpload("aadhar_back" + time + ".jpg", task. profileNew.compressBitmap(imageBitmap), "image/jpeg"));
            }
        }

        if (!task. profileNew.panLocked) {
            if (task. profileNew.panImage.getDrawable() != null) {
                BitmapDrawable drawable = (BitmapDrawable) task. profileNew.panImage.getDrawable();
                Bitmap imageBitmap = drawable.getBitmap();
                params.put("pan_file", new FileUpload("pan_" + time + ".jpg", task. profileNew.compressBitmap(imageBitmap), "image/jpeg"));
            }
        }

        // The profile photo follows the same rule and is sent under photo_file.
        if (!task. profileNew.photoLocked) {
            if (task. profileNew.photoImage.getDrawable() != null) {
                BitmapDrawable drawable = (BitmapDrawable) task. profileNew.photoImage.getDrawable();
                Bitmap imageBitmap = drawable.getBitmap();
                params.put("photo_file", new FileUpload("photo_" + time + ".jpg", task. profileNew.compressBitmap(imageBitmap), "image/jpeg"));
            }
        }
        return params;
    }
}
