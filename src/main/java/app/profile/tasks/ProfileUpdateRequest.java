/*
 * Builds the profile-update request from the live form on the Profile screen. getParams gathers
 * the trimmed text fields, the static tokens, the customer id and a password read from shared
 * preferences into one JSON object. That JSON is sent encrypted as "data", together with a "hash"
 * of the plain JSON. getFileParams attaches up to four JPEG images, each only when its lock flag
 * is clear and its ImageView holds a drawable. Both methods read the views through profileHolder
 * when they run, not from a snapshot.
 */
package app.profile.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.fennotro.profile.Profile;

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

public class ProfileUpdateRequest extends ApiRequest2 {

    /**
     * Supplies the Profile activity whose views, lock flags and compressImage feed every parameter
     * and file part.
     */
    public final Profile.ProgressDialogHelper profileHolder;

    public ProfileUpdateRequest(Profile.ProgressDialogHelper p,
                         int method, String url,
                         com.android.volley.Response.Listener success,
                         com.android.volley.Response.ErrorListener error) {
        super(method, url, success, error);
        this.profileHolder = p;
    }

    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> map = new HashMap<>();

        JSONObject jsonObject = new JSONObject();

        try {
            // Every text value is trimmed before it is put into the JSON, so surrounding spaces
            // are never sent.
            jsonObject.put("first_name", profileHolder.profile.firstName.getText().toString().trim());
            jsonObject.put("last_name", profileHolder.profile.lastName.getText().toString().trim());

            String d = "";
            // The field holds dd/MM/yyyy text, but the payload uses yyyy-MM-dd. For example,
            // "12/03/1990" becomes "1990-03-12".
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
            try {
                Date date = sdf1.parse(profileHolder.profile.birthDate.getText().toString().trim());
                SimpleDateFormat sdf2    = new SimpleDateFormat("yyyy-MM-dd");
                d = sdf2.format(date);
            } catch (ParseException e) {
                // Text that does not parse, such as an empty field, leaves d empty, so
                // date_of_birth is sent as an empty string.
                e.printStackTrace();
            }

            jsonObject.put("date_of_birth", d);

            jsonObject.put("address", profileHolder.profile.address.getText().toString().trim());
            jsonObject.put("village", profileHolder.profile.city.getText().toString().trim());
            jsonObject.put("pincode", profileHolder.profile.pinCode.getText().toString().trim());
            jsonObject.put("taluka", profileHolder.profile.taluka.getText().toString().trim());
            jsonObject.put("district", profileHolder.profile.district.getText().toString().trim());
            jsonObject.put("state", profileHolder.profile.state.getText().toString().trim());
            jsonObject.put("aadhaar_number", profileHolder.profile.aadhaarNumber.getText().toString().trim());
            jsonObject.put("pan_number", profileHolder.profile.panNumber.getText().toString().trim());
            jsonObject.put("business_name", profileHolder.profile.businessName.getText().toString().trim());
            jsonObject.put("gst_number", profileHolder.profile.gstNumber.getText().toString().trim());
            jsonObject.put(
                "securityToken",
                AppConstants.securityToken
            );
            // Tokens and customer id are read from static fields, so they must already be set when
            // getParams runs.
            jsonObject.put("comman_token", AppUtils.commonToken);
            jsonObject.put("customer_id", AppUtils.customerId);

            String password = "";
            SharedPreferences preferences =
                profileHolder.profile.getSharedPreferences(
                    "google_login_pref",
                    Context.MODE_PRIVATE
                );

            // The "pass" key in google_login_pref is checked first. Only when it is absent is
            // "password" in login_pref tried. With neither key present the password stays empty. A
            // stored value is decrypted with AppUtils.decrypt before it goes into the JSON.
            if (preferences.contains("pass")) {
                String encPass = preferences.getString("pass", "");
                password = AppUtils.decrypt(encPass);
            } else {
                preferences =
                    profileHolder.profile.getSharedPreferences(
                        "login_pref",
                        Context.MODE_PRIVATE
                    );
                if (preferences.contains("password")) {
                    String encPass = preferences.getString("password", "");
                    password = AppUtils.decrypt(encPass);
                }
            }

            jsonObject.put("password", password);
        } catch (JSONException e) {
            // A JSONException stops filling at the failing key. The partial object built so far is
            // still encrypted and hashed below.
            e.printStackTrace();
        }

        // data and hash are both derived from the same plain JSON text, the first encrypted and
        // the second hashed. Any change to how the JSON is serialised must therefore apply to
        // both.
        String data = AppUtils.encrypt(jsonObject.toString());
        String hash = HashUtils.createHash(jsonObject.toString());

        map.put("data", data);
        map.put("hash", hash);
        return map;
    }

    @Override
    public Map<String, FileUpload> getFileParams() {
        // When every image is locked or empty, the method returns an empty map.
        Map<String, FileUpload> map = new HashMap<>();

        // One timestamp is shared, so all files of a request carry the same suffix. For example,
        // time 1000 gives aadhar_1000.jpg, pan_1000.jpg and photo_1000.jpg.
        long time = System.currentTimeMillis();

        // A locked image, or an ImageView without a drawable, is skipped. A drawable that is not a
        // BitmapDrawable would make the cast below throw ClassCastException.
        if (!profileHolder.profile.aadhaarLocked &&
                profileHolder.profile.aadhaarImage.getDrawable() != null) {

            Bitmap bitmap = ((BitmapDrawable) profileHolder.profile
                                                           .aadhaarImage
                                                           .getDrawable())
                    .getBitmap();

            // compressImage receives a tag for the document type: "AADHAAR" for both Aadhaar
            // sides, "PAN" and "PHOTO" for the others.
            byte[] imageByte = profileHolder.profile
                    .compressImage(bitmap, "AADHAAR");

            FileUpload uploadFile =
                new FileUpload("aadhar_"
                                       + time + ".jpg",
                                   imageByte,
                                   "image/jpeg");
            map.put("aadhar_file", uploadFile);
        }

        if (!profileHolder.profile.aadhaarBackLocked &&
                profileHolder.profile.aadhaarBackImage.getDrawable() != null) {

            Bitmap bitmap = ((BitmapDrawable) profileHolder.profile
                                                           .aadhaarBackImage
                                                           .getDrawable())
                    .getBitmap();

            byte[] imageByte = profileHolder.profile
                    .compressImage(bitmap, "AADHAAR");

            FileUpload uploadFile =
                new FileUpload("aadhar_back"
                        + time + ".jpg",
                    imageByte,
                    "image/jpeg");
            // The back image goes under its own key, aadhaar_back_file, separate from the front
            // image's aadhar_file.
            map.put("aadhaar_back_file", uploadFile);
        }

        if (!profileHolder.profile.panLocked &&
                profileHolder.profile.panImage.getDrawable() != null) {

            Bitmap bitmap = ((BitmapDrawable) profileHolder.profile
                                                           .panImage
                                                           .getDrawable())
                    .getBitmap();

            byte[] imageByte = profileHolder.profile
                    .compressImage(bitmap, "PAN");

            FileUpload uploadFile =
                new FileUpload("pan_"
                                       + time + ".jpg",
                                   imageByte,
                                   "image/jpeg");
            map.put("pan_file", uploadFile);
        }

        if (!profileHolder.profile.photoLocked &&
                profileHolder.profile.photoImage.getDrawable() != null) {

            Bitmap bitmap = ((BitmapDrawable) profileHolder.profile
                                                           .photoImage
                                                           .getDrawable())
                    .getBitmap();

            byte[] imageByte = profileHolder.profile.compressImage(
                bitmap,
                "PHOTO"
            );

            FileUpload uploadFile =
                new FileUpload("photo_"
                                       + time + ".jpg",
                                   imageByte,
                                   "image/jpeg");
            map.put("photo_file", uploadFile);
        }

        return map;
    }
}
