/*
 * Builds the member-update request for EditMember, with form values and image files. getParams
 * collects the form fields, session tokens and stored password into one JSON object. It sends that
 * object encrypted as "data", together with a hash of the plain JSON as "hash". getFileParams
 * attaches each KYC image shown in the form as a JPEG, unless its lock flag is set or its
 * ImageView is empty. Both methods read owner.editMember's views when they are called, not when
 * the request is constructed, so the form must still exist at that time.
 */
package app.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.fennotro.other_services.EditMember;

import com.android.volley.Response;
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

public class MemberUpdateRequest extends ApiRequest2 {

    private final EditMember.ProgressDialogHelper owner;

    public MemberUpdateRequest(EditMember.ProgressDialogHelper owner, int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.owner = owner;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        JSONObject jRequest = new JSONObject();
        try {
            jRequest.put("downline_customer", owner.editMember.downlineCustomerId);
            jRequest.put("business_name", owner.editMember.businessNameInput.getText().toString().trim());
            jRequest.put("gst_number", owner.editMember.gstNumberInput.getText().toString().trim());
            jRequest.put("first_name", owner.editMember.firstNameInput.getText().toString().trim());
            jRequest.put("last_name", owner.editMember.lastNameInput.getText().toString().trim());
            String dobPattern = "yyyy-MM-dd";
            // The form shows dd/MM/yyyy, but the server gets yyyy-MM-dd. For example, "05/03/2001"
            // is sent as "2001-03-05". An empty or unparseable field is sent as an empty string
            // instead of aborting the request.
            String dob = owner.editMember.birthDateInput.getText().toString().trim();
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(dob);
                dob = new SimpleDateFormat(dobPattern).format(date);
            } catch (ParseException pe) {
                pe.printStackTrace();
                dob = "";
            }
            jRequest.put("date_of_birth", dob);
            jRequest.put("address", owner.editMember.addressInput.getText().toString().trim());
            // The city input is sent under the "village" key.
            jRequest.put("village", owner.editMember.cityInput.getText().toString().trim());
            jRequest.put("pincode", owner.editMember.pincodeInput.getText().toString().trim());
            jRequest.put("taluka", owner.editMember.talukaInput.getText().toString().trim());
            jRequest.put("district", owner.editMember.districtInput.getText().toString().trim());
            jRequest.put("state", owner.editMember.stateInput.getText().toString().trim());
            jRequest.put("package_id", owner.editMember.packageIdView.getText().toString().trim());
            jRequest.put("aadhaar_number", owner.editMember.aadhaarNumberInput.getText().toString().trim());
            jRequest.put("pan_number", owner.editMember.panNumberInput.getText().toString().trim());
            jRequest.put("securityToken", AppConstants.securityToken);
            jRequest.put("comman_token", AppUtils.commonToken);
            jRequest.put("customer_id", AppUtils.customerId);
            // Password lookup: the "pass" entry in google_login_pref wins when present. Otherwise
            // the "password" entry in login_pref is used. If neither exists, an empty string is
            // sent. A stored value is passed through AppUtils.decrypt before it is added.
            SharedPreferences googleLoginPreferences = owner.editMember.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
            String pass = "";
            if (googleLoginPreferences.contains("pass")) {
                pass = googleLoginPreferences.getString("pass", "");
                pass = AppUtils.decrypt(pass);
            } else {
                SharedPreferences loginPreferences = owner.editMember.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
                if (loginPreferences.contains("password")) {
                    pass = loginPreferences.getString("password", "");
                    pass = AppUtils.decrypt(pass);
                }
            }
            jRequest.put("password", pass);
        } catch (JSONException e) {
            // A JSONException is only logged. The partly filled object is still encrypted and
            // sent.
            e.printStackTrace();
        }
        // The payload is encrypted and the hash is generated from the same plain JSON text, so the
        // server can check one against the other.
        String encryptedRequest = AppUtils.encrypt(jRequest.toString());
        String secret = HashUtils.generateHash(jRequest.toString());
        params.put("data", encryptedRequest);
        params.put("hash", secret);
        return params;
    }

    @Override
    public Map<String, FileUpload> getFileParams() {
        Map<String, FileUpload> map = new HashMap<>();
        BitmapDrawable drawable;
        Bitmap bitmap;
        // One timestamp is shared by every file in this request, giving names like
        // "pan_<millis>.jpg" and "photo_<millis>.jpg" with the same suffix.
        long milliseconds = System.currentTimeMillis();
        // An image is added only when its lock flag is false and its view has a drawable. The cast
        // then requires that drawable to be a BitmapDrawable, or a ClassCastException is thrown.
        if (!owner.editMember.kycLockedAadhaarNumber) {
            if (owner.editMember.aadhaarImageView.getDrawable() != null) {
                drawable = (BitmapDrawable) owner.editMember.aadhaarImageView.getDrawable();
                bitmap = drawable.getBitmap();
                map.put("aadhar_file", new FileUpload("aadhar_" + milliseconds + ".jpg", owner.editMember.bitmapToJpegBytes(bitmap), "image/jpeg"));
            }
        }
        if (!owner.editMember.kycLockedAadhaarImage) {
            if (owner.editMember.aadhaarBackImageView.getDrawable() != null) {
                drawable = (BitmapDrawable) owner.editMember.aadhaarBackImageView.getDrawable();
                bitmap = drawable.getBitmap();
                map.put("aadhaar_back_file", new FileUpload("aadhar_back" + milliseconds + ".jpg", owner.editMember.bitmapToJpegBytes(bitmap), "image/jpeg"));
            }
        }
        if (!owner.editMember.kycLockedPanNumber) {
            if (owner.editMember.panImageView.getDrawable() != null) {
                drawable = (BitmapDrawable) owner.editMember.panImageView.getDrawable();
                bitmap = drawable.getBitmap();
                map.put("pan_file", new FileUpload("pan_" + milliseconds + ".jpg", owner.editMember.bitmapToJpegBytes(bitmap), "image/jpeg"));
            }
        }
        if (!owner.editMember.kycLockedAadhaarBackImage) {
            if (owner.editMember.photoImageView.getDrawable() != null) {
                drawable = (BitmapDrawable) owner.editMember.photoImageView.getDrawable();
                bitmap = drawable.getBitmap();
                map.put("photo_file", new FileUpload("photo_" + milliseconds + ".jpg", owner.editMember.bitmapToJpegBytes(bitmap), "image/jpeg"));
            }
        }
        // The map is empty when every image is locked or absent.
        return map;
    }
}
