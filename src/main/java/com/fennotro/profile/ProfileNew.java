/*
 * Drives a profile screen with three tabs (personal, address, KYC) and a five-step KYC wizard for
 * the signed-in user. onCreate binds the views, starts a KYC details fetch and shows step 1.
 * onSaved fills the form from AppUtils.userSession, locks KYC fields once approved, and downloads
 * stored document images through four AsyncTask loaders. Document images pass through a source
 * menu, permission checks, the camera or gallery, and then a crop screen, with the shared
 * uploadTarget field telling each stage which of the four slots is being filled. onUpdateClick
 * validates every tab in order and posts the profile through Volley behind a ProgressHelper
 * dialog.
 */
package com.fennotro.profile;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.patil_recharge.R;
import com.fennotro.wallet.money_transfer.MoneyTransferRequest;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.ui.listeners.AppConstants;
import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.KycResponseHandler;
import app.common.ModeConstants;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.SaveCallback;
import app.common.TransferResultListener;
import app.common.UiStyles;
import app.common.VolleySingleton;
import app.common.ViewUtils;
import app.profile.tasks.ProfileNewDateSetListener;
import app.profile.tasks.ProfileUpdateErrorListener;
import app.profile.tasks.ProfileUpdateRequest2;
import app.profile.tasks.ProfileUpdateResponseListener;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three callback interfaces so the activity itself can be handed to helpers such as
 * KycResponseHandler and ApiRequest as their listener.
 */
public class ProfileNew extends AppCompatActivity implements SaveCallback, ResponseListener, TransferResultListener {

    /**
     * Holds one of four upload resource strings (upload_aadhar, upload_aadhaar_back, upload_pan,
     * upload_photo) naming the image slot currently being filled. launchCamera, onActivityResult
     * and the crop branch compare it against those strings to choose camera screen, crop ratio and
     * destination view. It is reset to empty after every crop result.
     */
    public String uploadTarget = "";
    /**
     * The four lock flags are set together in onSaved when the KYC status is approved.
     * pinCodeLookupEnabled stays false until onSaved has filled the form, which keeps the pin code
     * watcher quiet while the stored value is written in.
     */
    public Boolean aadhaarLocked = false, panLocked = false, photoLocked = false,
            aadhaarBackLocked = false, pinCodeLookupEnabled = false;
    /**
     * Set from the launching intent in onSaved. Because the extras are checked in an if/else-if
     * chain, at most one of these is taken from a given intent.
     */
    public Boolean isKycView = false, isQrView = false, isUpdateKyc = false, isUtiView = false;
    /**
     * Read from the request_type extra and passed on unchanged as the RequestType extra when
     * MoneyTransferRequest is opened.
     */
    public Integer requestType = 0;
    public TextInputEditText userType, firstName, lastName, address, birthDate, pinCode,
            city, district, state, country, emailId, mobileNumber, aadharNumber,
            panNumber, taluka, businessName, gstNumber, middleName;
    public Button updateButton, previousButton, nextButton;
    /**
     * pageNumber's text is the only record of the current wizard step: setStep writes it, and
     * onNextClick and onPreviousClick parse it back.
     */
    public TextView pageNumber, stepLabel1, stepLabel2, stepLabel3, stepLabel4, stepLabel5;
    public ImageView aadhaarImage, panImage, photoImage, aadhaarBackImage,
            stepIcon1, stepIcon2, stepIcon3, stepIcon4, stepIcon5;
    public TextInputLayout emailLayout, middleNameLayout;
    public View stepLine1, stepLine2, stepLine3, stepLine4;
    public TabHost tabHost;
    public LinearLayout aadhaarLayout, panLayout, photoLayout, aadhaarBackLayout,
            stepLayout1, stepLayout2, stepLayout3, stepLayout4, stepLayout5;

    /**
     * Only responses with isError false are handled here. A response matching the INVALID_PINCODE
     * code shows an error. Any other response is parsed as JSON carrying taluka, district and
     * state. If a key is missing, the exception stops parsing, and fields set before that point
     * keep their new values.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if(!isError) {
            if (response.equals(ResponseCode.INVALID_PINCODE.toString())) {
                AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.invalid_pincode));
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    taluka.setText(jsonObject.getString("taluka"));
                    district.setText(jsonObject.getString("district"));
                    state.setText(jsonObject.getString("state"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens MoneyTransferRequest and closes this screen when the transfer succeeded, or when the
     * failure response equals the TRANSFER_REQUEST code. Any other failure returns without doing
     * anything. The request type and the raw response travel as extras. finish() only marks the
     * activity for closing, so the intent built after it still starts.
     */
    @Override
    public void onTransferResult(boolean isSuccess, String response) {
        Intent intent;
        if(isSuccess) {
            finish();
            intent = new Intent(ProfileNew.this, MoneyTransferRequest.class);
        } else {
            if (!response.equals(ResponseCode.TRANSFER_REQUEST.toString())) {
                return;
            }
            finish();
            intent = new Intent(ProfileNew.this, MoneyTransferRequest.class);
        }
        intent.putExtra("RequestType", requestType);
        intent.putExtra("Response", response);
        startActivity(intent);
    }

    /**
     * Does nothing unless isLoaded is true, then copies the cached session into the form. The
     * order matters: fields are filled first, then the pin code lookup is enabled, then KYC
     * locking, image downloads and email editability are applied, and last the intent extras
     * choose the starting tab.
     */
    @Override
    public void onSaved(Boolean isLoaded) {
        if (isLoaded) {
            // A customerType that is not a number leaves roleId at 0. Both 0 and any value above 7
            // match no case, so the user type field shows an empty string. Example: "5" maps to
            // the retailer string.
            int roleId = 0;
            try {
                roleId = Integer.parseInt(AppUtils.userSession.customerType);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String roleName = "";
            switch (roleId) {
                case 1:
                    roleName = getResources().getString(R.string.master_admin);
                    break;
                case 2:
                    roleName = getResources().getString(R.string.white_label);
                    break;
                case 3:
                    roleName = getResources().getString(R.string.master_distributor);
                    break;
                case 4:
                    roleName = getResources().getString(R.string.distributor);
                    break;
                case 5:
                    roleName = getResources().getString(R.string.retailer);
                    break;
                case 6:
                    roleName = getResources().getString(R.string.customer);
                    break;
                case 7:
                    roleName = getResources().getString(R.string.api_user);
                    break;
            }

            userType.setText(roleName);
            firstName.setText(AppUtils.userSession.firstName);
            lastName.setText(AppUtils.userSession.lastName);
            address.setText(AppUtils.userSession.address);
            birthDate.setText(AppUtils.userSession.dateOfBirth);
            pinCode.setText(AppUtils.userSession.pincode);
            city.setText(AppUtils.userSession.village);
            district.setText(AppUtils.userSession.district);
            state.setText(AppUtils.userSession.state);
            // Country is always set to the fixed value here rather than read from the session.
            country.setText("India");
            emailId.setText(AppUtils.userSession.email);
            mobileNumber.setText(AppUtils.userSession.mobile);
            aadharNumber.setText(AppUtils.userSession.aadhaarNumber);
            panNumber.setText(AppUtils.userSession.panNumber);
            taluka.setText(AppUtils.userSession.taluka);
            businessName.setText(AppUtils.userSession.businessName);
            gstNumber.setText(AppUtils.userSession.gstNumber);
            middleName.setText(AppUtils.userSession.middleName);

            // Raised only after pinCode.setText above has already run. Since setText triggers
            // afterTextChanged, enabling it earlier would send a lookup for the stored pin code
            // and overwrite the session's taluka, district and state.
            pinCodeLookupEnabled = true;
            // KYC details can no longer be edited once approved
            if (AppUtils.userSession.kycStatus.equals(ModeConstants.APPROVED.toString())) {
                aadhaarLocked = true;
                aadharNumber.setEnabled(false);
                aadhaarLayout.setVisibility(View.GONE);
                aadhaarImage.setEnabled(false);

                aadhaarBackLocked = true;
                aadharNumber.setEnabled(false);
                aadhaarBackLayout.setVisibility(View.GONE);
                aadhaarBackImage.setEnabled(false);

                panLocked = true;
                panNumber.setEnabled(false);
                panLayout.setVisibility(View.GONE);
                panImage.setEnabled(false);

                photoLocked = true;
                photoLayout.setVisibility(View.GONE);
                photoImage.setEnabled(false);
            }

            // Each non-blank stored file name hides its upload placeholder and downloads
            // imageBaseUrl plus that name in the background. The matching task shows the
            // placeholder again if no bitmap comes back. Example: a panFile of "x.jpg" loads
            // imageBaseUrl + "x.jpg" into panImage.
            if (!AppUtils.userSession.aadhaarFile.trim().equals("")) {
                aadhaarLayout.setVisibility(View.GONE);
                new AadhaarLoadTask().execute(AppConstants.imageBaseUrl + AppUtils.userSession.aadhaarFile);
            }

            if (!AppUtils.userSession.aadhaarBackFile.trim().equals("")) {
                aadhaarBackLayout.setVisibility(View.GONE);
                new AadhaarBackLoadTask().execute(AppConstants.imageBaseUrl + AppUtils.userSession.aadhaarBackFile);
            }

            if (!AppUtils.userSession.panFile.trim().equals("")) {
                panLayout.setVisibility(View.GONE);
                new PanLoadTask().execute(AppConstants.imageBaseUrl + AppUtils.userSession.panFile);
            }

            if (!AppUtils.userSession.photoFile.trim().equals("")) {
                photoLayout.setVisibility(View.GONE);
                new PhotoLoadTask().execute(AppConstants.imageBaseUrl + AppUtils.userSession.photoFile);
            }

            // Email becomes read-only with a gray box once the session holds one. It stays
            // editable on a white box only while blank.
            if (emailId.getText().toString().trim().equals("")) {
                emailId.setEnabled(true);
                emailLayout.setBoxBackgroundColor(Color.WHITE);
            } else {
                emailId.setEnabled(false);
                emailLayout.setBoxBackgroundColor(ContextCompat.getColor(this, R.color.light_gray));
            }

            // Extras are checked in a fixed order. The KYC view needs both is_kyc_view and
            // request_type present, and a later extra is ignored whenever an earlier branch
            // matches. Tab index 2 is the KYC tab added third in onCreate.
            Intent intent = getIntent();
            if (intent.hasExtra("is_kyc_view") && intent.hasExtra("request_type")) {
                isKycView = intent.getBooleanExtra("is_kyc_view", false);
                requestType = intent.getIntExtra("request_type", 0);
                if (isKycView) {
                    tabHost.setCurrentTab(2);
                }
            } else if (intent.hasExtra("is_qr_view")) {
                isQrView = intent.getBooleanExtra("is_qr_view", false);
                if (isQrView) {
                    tabHost.setCurrentTab(2);
                }
            } else if (intent.hasExtra("UpdateKYC")) {
                isUpdateKyc = intent.getBooleanExtra("UpdateKYC", false);
                // Hides all three tab headers so the KYC content at index 2 is the only reachable
                // tab, and retitles the action bar for the update flow.
                if (isUpdateKyc) {
                    getSupportActionBar().setTitle(R.string.update_kyc);
                    tabHost.getTabWidget().getChildTabViewAt(0).setVisibility(View.GONE);
                    tabHost.getTabWidget().getChildTabViewAt(1).setVisibility(View.GONE);
                    tabHost.getTabWidget().getChildTabViewAt(2).setVisibility(View.GONE);
                    tabHost.setCurrentTab(2);
                }
            } else if (intent.hasExtra("is_uti_view")) {
                isUtiView = intent.getBooleanExtra("is_uti_view", false);
            }
        }
    }

    /**
     * Makes the action bar's Up arrow behave like the Back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Builds three tabs whose content ids tab1 to tab3 become indexes 0 to 2, the indexes that
     * onSaved and onUpdateClick pass to setCurrentTab. Then it binds every view, applies input
     * filters, requests KYC details, wires the birth date picker and the pin code watcher, and
     * opens the wizard at step 1.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        getSupportActionBar().setTitle(R.string.profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tabHost = findViewById(R.id.tabHost);

        // A TabHost found by id needs setup() before any tab is added.
        tabHost.setup();

        TabHost.TabSpec tab1 = tabHost.newTabSpec(getResources().getString(R.string.personal));
        tab1.setContent(R.id.tab1);
        tab1.setIndicator(getResources().getString(R.string.personal));
        tabHost.addTab(tab1);

        TabHost.TabSpec tab2 = tabHost.newTabSpec(getResources().getString(R.string.address));
        tab2.setContent(R.id.tab2);
        tab2.setIndicator(getResources().getString(R.string.address));
        tabHost.addTab(tab2);

        TabHost.TabSpec tab3 = tabHost.newTabSpec(getResources().getString(R.string.kyc));
        tab3.setContent(R.id.tab3);
        tab3.setIndicator(getResources().getString(R.string.kyc));
        tabHost.addTab(tab3);

        userType = findViewById(R.id.txtUserType);
        firstName = findViewById(R.id.txtFirstName);
        lastName = findViewById(R.id.txtLastName);
        address = findViewById(R.id.txtAddress);
        birthDate = findViewById(R.id.txtBirthDate);
        pinCode = findViewById(R.id.txtPinCode);
        city = findViewById(R.id.txtCity);
        district = findViewById(R.id.txtDistrict);
        state = findViewById(R.id.txtState);
        country = findViewById(R.id.txtCountry);
        emailId = findViewById(R.id.txtEmailID);
        mobileNumber = findViewById(R.id.txtMobileNumber);
        updateButton = findViewById(R.id.btnUpdate);
        aadharNumber = findViewById(R.id.txtAadharNumber);
        panNumber = findViewById(R.id.txtPANNumber);
        aadhaarImage = findViewById(R.id.ivUploadAadhar);
        panImage = findViewById(R.id.ivUploadPAN);
        photoImage = findViewById(R.id.ivUploadPhoto);
        aadhaarBackImage = findViewById(R.id.ivUploadAadharBack);
        emailLayout = findViewById(R.id.txtIpEmail);
        taluka = findViewById(R.id.txtTaluka);
        businessName = findViewById(R.id.txtBusinessName);
        gstNumber = findViewById(R.id.txtGSTNumber);
        pageNumber = findViewById(R.id.tvPageNumber);
        stepIcon1 = findViewById(R.id.imageView1);
        stepIcon2 = findViewById(R.id.imageView2);
        stepIcon3 = findViewById(R.id.imageView3);
        stepIcon4 = findViewById(R.id.imageView4);
        stepIcon5 = findViewById(R.id.imageView5);
        stepLine1 = findViewById(R.id.view1);
        stepLine2 = findViewById(R.id.view2);
        stepLine3 = findViewById(R.id.view3);
        stepLine4 = findViewById(R.id.view4);
        stepLabel1 = findViewById(R.id.textView1);
        stepLabel2 = findViewById(R.id.textView2);
        stepLabel3 = findViewById(R.id.textView3);
        stepLabel4 = findViewById(R.id.textView4);
        stepLabel5 = findViewById(R.id.textView5);
        stepLayout1 = findViewById(R.id.layout1);
        stepLayout2 = findViewById(R.id.layout2);
        stepLayout3 = findViewById(R.id.layout3);
        stepLayout4 = findViewById(R.id.layout4);
        stepLayout5 = findViewById(R.id.layout5);
        previousButton = findViewById(R.id.btnPrevious);
        nextButton = findViewById(R.id.btnNext);
        aadhaarLayout = findViewById(R.id.aadhaar_layout);
        panLayout = findViewById(R.id.pan_layout);
        photoLayout = findViewById(R.id.photo_layout);
        aadhaarBackLayout = findViewById(R.id.aadhaar_layout_back);
        middleNameLayout = findViewById(R.id.txtIpMiddleName);
        middleName = findViewById(R.id.txtMiddleName);

        // PAN is capped at 10 characters and GSTIN at 15, the same lengths onUpdateClick checks.
        // AllCaps upper-cases letters as they are typed. Each setFilters call replaces any filters
        // set in the layout.
        panNumber.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(10)});
        gstNumber.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(15)});
        businessName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        firstName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        lastName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        address.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        city.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        taluka.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        district.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        state.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        // The activity is passed in three argument positions, matching the three callback
        // interfaces it implements.
        KycResponseHandler handler = new KycResponseHandler(ProfileNew.this, ProfileNew.this, ProfileNew.this, true);
        handler.fetchKycDetails();

        // Opens the date picker on the date already in the field, parsed as dd/MM/yyyy. A blank or
        // unparsable value leaves the calendar on today. Example: 05/08/1990 opens on day 5,
        // Calendar month 7 (zero-based, so August), year 1990.
        birthDate.setOnClickListener(v -> {
            Calendar calendar = Calendar.getInstance();
            if (!birthDate.getText().toString().trim().equals("")) {
                Date date = null;
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    date = sdf.parse(birthDate.getText().toString().trim());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (date != null) {
                    calendar.setTime(date);
                }
            }

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(ProfileNew.this, new ProfileNewDateSetListener(ProfileNew.this), year, month, day);
            // Limits selection to the current moment so a future birth date cannot be picked. The
            // chosen date goes to ProfileNewDateSetListener.
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            datePickerDialog.show();
        });

        pinCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs on every edit once the form is loaded, but sends a request only when the
            // trimmed value is exactly six characters. Typing 41100 sends nothing and the sixth
            // digit sends one request. A seventh character followed by a delete sends another. The
            // pin code is encrypted with AppUtils.encrypt before it goes out.
            @Override
            public void afterTextChanged(Editable s) {
                if (pinCodeLookupEnabled) {
                    if (pinCode.getText().toString().trim().length() == 6) {
                        HashMap<String, String> param = new HashMap<>();
                        param.put("pincode", AppUtils.encrypt(pinCode.getText().toString().trim()));
                        ApiRequest request = new ApiRequest(ProfileNew.this, ProfileNew.this, ApiEndpoints.pincodeLookup, param, ProfileNew.this, true);
                        request.send();
                    }
                }
            }
        });

        // Applies the shared touch feedback to the clickable date field, the update button and the
        // four image slots.
        ViewUtils.applyClickEffect(birthDate, updateButton, aadhaarImage, panImage, photoImage, aadhaarBackImage);

        // Starts the wizard at step 1, which also writes 1 into pageNumber for the next and
        // previous handlers to read.
        setStep(1);
        middleNameLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, switching to the tab that
     * holds the field (0 personal, 1 address, 2 KYC). The update request is built and queued only
     * when every check passes. Example: with the other fields filled and a five-digit pin code,
     * the empty checks pass, the six-digit check fails and tab 1 opens.
     */
    public void onUpdateClick(View view) {
        Boolean isValid = false;
        String gstValue = gstNumber.getText().toString().trim();

        if (firstName.getText().toString().trim().equals("")) {
            firstName.setError(getResources().getString(R.string.please_enter_first_name));
            tabHost.setCurrentTab(0);
            firstName.requestFocus();
            isValid = false;
        } else if (lastName.getText().toString().trim().equals("")) {
            lastName.setError(getResources().getString(R.string.please_enter_last_name));
            tabHost.setCurrentTab(0);
            lastName.requestFocus();
            isValid = false;
        } else if (birthDate.getText().toString().trim().equals("")) {
            AppUtils.showToast(this, UiStyles.WARNING, getResources().getString(R.string.please_enter_birth_date));
            tabHost.setCurrentTab(0);
            birthDate.requestFocus();
            isValid = false;
        } else if (pinCode.getText().toString().trim().equals("")) {
            pinCode.setError(getResources().getString(R.string.please_enter_pincode));
            tabHost.setCurrentTab(1);
            pinCode.requestFocus();
            isValid = false;
        } else if (address.getText().toString().trim().equals("")) {
            address.setError(getResources().getString(R.string.please_enter_address));
            tabHost.setCurrentTab(1);
            address.requestFocus();
            isValid = false;
        } else if (!pinCode.getText().toString().trim().equals("") && pinCode.getText().toString().trim().length() != 6) {
            pinCode.setError(getResources().getString(R.string.please_enter_valid_pincode));
            tabHost.setCurrentTab(1);
            pinCode.requestFocus();
            isValid = false;
        } else if (city.getText().toString().trim().equals("")) {
            city.setError(getResources().getString(R.string.please_enter_village));
            tabHost.setCurrentTab(1);
            city.requestFocus();
            isValid = false;
        } else if (taluka.getText().toString().trim().equals("")) {
            taluka.setError(getResources().getString(R.string.please_enter_taluka));
            tabHost.setCurrentTab(1);
            taluka.requestFocus();
            isValid = false;
        } else if (district.getText().toString().trim().equals("")) {
            district.setError(getResources().getString(R.string.please_enter_district));
            tabHost.setCurrentTab(1);
            district.requestFocus();
            isValid = false;
        } else if (state.getText().toString().trim().equals("")) {
            state.setError(getResources().getString(R.string.please_enter_state));
            tabHost.setCurrentTab(1);
            state.requestFocus();
            isValid = false;
        } else if (aadharNumber.getText().toString().trim().equals("")) {
            isValid = false;
            AppUtils.showToast(this, UiStyles.WARNING, getResources().getString(R.string.please_enter_aadhar_number));
            tabHost.setCurrentTab(2);
        } else if (aadharNumber.getText().toString().trim().length() != 12) {
            isValid = false;
            AppUtils.showToast(this, UiStyles.WARNING, getResources().getString(R.string.please_enter_valid_aadhar_number));
            tabHost.setCurrentTab(2);
        } else if (panNumber.getText().toString().trim().equals("")) {
            isValid = false;
            AppUtils.showToast(this, UiStyles.WARNING, getResources().getString(R.string.please_enter_pan_number));
            tabHost.setCurrentTab(2);
        } else if (!AppUtils.isValidPan(panNumber.getText().toString().trim())) {
            isValid = false;
            AppUtils.showToast(this, UiStyles.WARNING, getResources().getString(R.string.please_enter_valid_pan_number));
            tabHost.setCurrentTab(2);
        } else if (!gstValue.equals("") && (gstValue.length() != 15 || !AppUtils.isValidGstin(gstValue))) {
            isValid = false;
            gstNumber.setError(getResources().getString(R.string.please_enter_valid_gst_number));
            gstNumber.requestFocus();
        } else {
            isValid = true;
        }

        if (isValid) {
            // Constructing ProgressHelper shows the blocking dialog at once. The same helper goes
            // to the request and to both listeners, so they all refer to the one dialog.
            ProgressHelper progressHelper = new ProgressHelper();
            ProfileUpdateRequest2 sr = new ProfileUpdateRequest2(progressHelper,
                    Request.Method.POST, ApiEndpoints.profileUpdate,
                    new ProfileUpdateResponseListener(progressHelper),
                    new ProfileUpdateErrorListener(progressHelper));

            // Gives a 60000 ms timeout, 0 retries and a backoff multiplier of 1, so the update
            // gets a single attempt of up to a minute and is never resent by Volley.
            int socketTime = 60000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTime, 0, 1f);
            sr.setRetryPolicy(policy);

            RequestQueue requestQueue = VolleySingleton
                    .getInstance(getApplicationContext())
                    .createRequestQueue();

            requestQueue.add(sr);
        }
    }

    /**
     * Each upload entry point records its slot in uploadTarget before the source menu opens, so
     * the camera, crop and result callbacks know where the image belongs.
     */
    public void onAadhaarBackUploadClick(View view) {
        uploadTarget = getResources().getString(R.string.upload_aadhaar_back);
        showImageSourceDialog();
    }

    public void onPhotoUploadClick(View view) {
        uploadTarget = getResources().getString(R.string.upload_photo);
        showImageSourceDialog();
    }

    public void onAadhaarUploadClick(View view) {
        uploadTarget = getResources().getString(R.string.upload_aadhar);
        showImageSourceDialog();
    }

    public void onPANUploadClick(View view) {
        uploadTarget = getResources().getString(R.string.upload_pan);
        showImageSourceDialog();
    }

    /**
     * Shows a menu with camera and gallery options. Each option closes the menu first, then
     * proceeds at once if the permission is already held, or otherwise requests it.
     * onRequestPermissionsResult resumes with launchCamera for code 6874 or the gallery pick for
     * code 7844.
     */
    public final void showImageSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View menuView = LayoutInflater.from(this).inflate(R.layout.photo_menu, null);

        TextView tvTakePhoto = menuView.findViewById(R.id.tvTakePhoto);
        TextView tvSelectImage = menuView.findViewById(R.id.tvSelectImage);

        builder.setView(menuView);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        tvTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (ContextCompat.checkSelfPermission(ProfileNew.this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(ProfileNew.this,
                            Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(ProfileNew.this,
                                new String[]{Manifest.permission.CAMERA},
                                6874);
                    } else {
                        ActivityCompat.requestPermissions(ProfileNew.this,
                                new String[]{Manifest.permission.CAMERA},
                                6874);
                    }
                } else {
                    launchCamera();
                }
            }
        });

        tvSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (ContextCompat.checkSelfPermission(ProfileNew.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(ProfileNew.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(ProfileNew.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                7844);
                    } else {
                        ActivityCompat.requestPermissions(ProfileNew.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                7844);
                    }
                } else {
                    // The gallery pick uses request code 100, which onActivityResult sends on to
                    // the crop screen.
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickPhoto, 100);
                }
            }
        });
        ViewUtils.applyClickEffect(tvTakePhoto, tvSelectImage);
    }

    /**
     * The profile photo uses PhotoCameraActivity and every other slot uses CameraActivity. Title,
     * message and a sample drawable id go along as extras. If uploadTarget matches none of the
     * four strings, they stay empty and 0. The result returns under code 101.
     */
    public final void launchCamera() {
        Intent cameraIntent;
        if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
            cameraIntent = new Intent(ProfileNew.this, PhotoCameraActivity.class);
        } else {
            cameraIntent = new Intent(ProfileNew.this, CameraActivity.class);
        }

        int imageSrc = 0;
        String title = "", message = "";
        if (uploadTarget.equals(getResources().getString(R.string.upload_aadhar))) {
            title = getResources().getString(R.string.aadhaar_card);
            message = getResources().getString(R.string.aadhaar_msg_front);
            imageSrc = R.drawable.aadhaar_front;
        } else if (uploadTarget.equals(getResources().getString(R.string.upload_aadhaar_back))) {
            title = getResources().getString(R.string.aadhaar_card);
            message = getResources().getString(R.string.aadhaar_msg_back);
            imageSrc = R.drawable.aadhaar_back;
        } else if (uploadTarget.equals(getResources().getString(R.string.upload_pan))) {
            title = getResources().getString(R.string.pan_card);
            message = getResources().getString(R.string.pan_msg);
            imageSrc = R.drawable.sample_pan_card;
        } else if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
            title = getResources().getString(R.string.photo);
            message = getResources().getString(R.string.photo_msg);
            imageSrc = R.drawable.sample_photo;
        }

        cameraIntent.putExtra("Title", title);
        cameraIntent.putExtra("Message", message);
        cameraIntent.putExtra("Photo", imageSrc);

        startActivityForResult(cameraIntent, 101);
    }

    /**
     * Three stages share this callback. Codes 100 (gallery) and 101 (camera) both open the crop
     * screen on the chosen image, and code 203 takes the crop result. A cancelled pick or capture,
     * or a null intent, does nothing and leaves uploadTarget set.
     */
    @Override
    public void onActivityResult(int id, int resultCode, Intent data) {
        super.onActivityResult(id, resultCode, data);

        if (id == 100 && resultCode == RESULT_OK && data != null) {
            Uri pickedImage = data.getData();
            // The crop aspect ratio depends on the slot. The photo gets 700 by 1000, a portrait
            // shape. Every card gets 1000 by 500, a 2 to 1 landscape shape.
            int maxWidth = 700;
            int maxHeight = 500;
            if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
                maxHeight = 1000;
            } else {
                maxWidth = 1000;
            }
            // Auto zoom is turned off and the ratio is fixed before start, which opens the
            // cropper's own activity and reports back under code 203.
            CropImage.ActivityBuilder cropRequest = CropImage.activity(pickedImage);

            cropRequest.setAutoZoomEnabled(false);
            cropRequest.setAspectRatio(maxWidth, maxHeight);
            cropRequest.start(ProfileNew.this);

        } else if (id == 101 && resultCode == RESULT_OK && data != null) {
            // The camera screen returns the saved image path in the file_path extra, which is
            // wrapped as a file Uri because the cropper takes a Uri.
            String imgPath = data.getStringExtra("file_path");
            Uri uri = Uri.fromFile(new File(imgPath));

            int maxWidth = 700;
            int maxHeight = 500;
            if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
                maxHeight = 1000;
            } else {
                maxWidth = 1000;
            }

            CropImage.ActivityBuilder cropRequest = CropImage.activity(uri);

            cropRequest.setAutoZoomEnabled(false);
            cropRequest.setAspectRatio(maxWidth, maxHeight);
            cropRequest.start(ProfileNew.this);
        } else if (id == 203) {
            // Result of the crop screen; 204 signals a crop error
            CropImageView.CropResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {
                try {
                    // The cropped image is read back as a full bitmap and shown in the slot named
                    // by uploadTarget, and that slot's placeholder is hidden. Any exception while
                    // reading is printed and leaves the slot unchanged.
                    Uri imageUri = result.getUri();
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                    if (bitmap != null) {
                        if (uploadTarget.equals(getResources().getString(R.string.upload_aadhar))) {
                            aadhaarImage.setImageBitmap(bitmap);
                            aadhaarLayout.setVisibility(View.GONE);
                        } else if (uploadTarget.equals(getResources().getString(R.string.upload_aadhaar_back))) {
                            aadhaarBackImage.setImageBitmap(bitmap);
                            aadhaarBackLayout.setVisibility(View.GONE);
                        } else if (uploadTarget.equals(getResources().getString(R.string.upload_pan))) {
                            panImage.setImageBitmap(bitmap);
                            panLayout.setVisibility(View.GONE);
                        } else if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
                            photoImage.setImageBitmap(bitmap);
                            photoLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == 204) {
                Exception error = result.getError();
                error.printStackTrace();
            }
            // Cleared after every crop result, including cancel and error, so the next upload must
            // set the slot again through one of the upload click handlers.
            uploadTarget = "";
        }
    }

    /**
     * Encodes as JPEG at quality 100, then re-encodes from scratch at 90, 80 and so on while the
     * output is over 300 KB, and returns the last encoding. The size test uses integer division,
     * so up to 308223 bytes still counts as 300 KB. Example: 500 KB at 100, 350 KB at 90, then 260
     * KB at 80 returns the quality 80 bytes.
     */
    public byte[] compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        int quality = 90;

        while ((out.toByteArray().length / 1024) > 300) {
            // Emptying the stream before each pass makes the next size test measure only one
            // encoding.
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        }
        return out.toByteArray();
    }

    /**
     * Downloads one image URL on a background thread, opening the stream through
     * FirebasePerfUrlConnection and decoding it with BitmapFactory. Any exception, including a bad
     * URL or a network failure, yields null instead of a bitmap.
     */
    public class AadhaarBackLoadTask extends AsyncTask<String, Void, Object> {

        @Override
        public Object doInBackground(String... params) {
            String url = params[0];
            Bitmap myBitmap = null;
            try {
                URL newUrl = new URL(url);
                myBitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(newUrl));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return myBitmap;
        }

        /**
         * Runs on the main thread. A bitmap fills the back Aadhaar image. Null means the download
         * or decode failed, so the placeholder that onSaved hid is shown again for a fresh upload.
         */
        @Override
        public void onPostExecute(Object result) {
            Bitmap resultBitmap = (Bitmap) result;
            super.onPostExecute(resultBitmap);
            if (resultBitmap != null) {
                aadhaarBackImage.setImageBitmap(resultBitmap);
            } else {
                aadhaarBackLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same download and null fallback as AadhaarBackLoadTask, applied to the profile photo slot
     * and its placeholder.
     */
    public class PhotoLoadTask extends AsyncTask<String, Void, Object> {

        @Override
        public Object doInBackground(String... params) {
            String url = params[0];
            Bitmap myBitmap = null;
            try {
                URL newUrl = new URL(url);
                myBitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(newUrl));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return myBitmap;
        }

        @Override
        public void onPostExecute(Object result) {
            Bitmap resultBitmap = (Bitmap) result;
            super.onPostExecute(resultBitmap);
            if (resultBitmap != null) {
                photoImage.setImageBitmap(resultBitmap);
            } else {
                photoLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same download and null fallback as AadhaarBackLoadTask, applied to the PAN image slot and
     * its placeholder.
     */
    public class PanLoadTask extends AsyncTask<String, Void, Object> {

        @Override
        public Object doInBackground(String... params) {
            String url = params[0];
            Bitmap myBitmap = null;
            try {
                URL newUrl = new URL(url);
                myBitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(newUrl));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return myBitmap;
        }

        @Override
        public void onPostExecute(Object result) {
            Bitmap resultBitmap = (Bitmap) result;
            super.onPostExecute(resultBitmap);
            if (resultBitmap != null) {
                panImage.setImageBitmap(resultBitmap);
            } else {
                panLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same download and null fallback as AadhaarBackLoadTask, applied to the front Aadhaar image
     * slot and its placeholder.
     */
    public class AadhaarLoadTask extends AsyncTask<String, Void, Object> {

        @Override
        public Object doInBackground(String... params) {
            String url = params[0];
            Bitmap myBitmap = null;
            try {
                URL newUrl = new URL(url);
                myBitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(newUrl));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return myBitmap;
        }

        @Override
        public void onPostExecute(Object result) {
            Bitmap resultBitmap = (Bitmap) result;
            super.onPostExecute(resultBitmap);
            if (resultBitmap != null) {
                aadhaarImage.setImageBitmap(resultBitmap);
            } else {
                aadhaarLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Resumes the action that asked for permission: 6874 launches the camera, and 7844 opens the
     * gallery pick with code 100. A first result of 0 is PackageManager.PERMISSION_GRANTED. An
     * empty result array, which the system delivers when the request is interrupted, counts as
     * denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        switch (requestCode) {
            case 6874:
                if (grantResult.length > 0 && grantResult[0] == 0) {
                    launchCamera();
                } else {
                    AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.permission_denied));
                }
                break;
            case 7844:
                if (grantResult.length > 0 && grantResult[0] == 0) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 100);
                } else {
                    AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }

    /**
     * Reads the current step from pageNumber, validates only that step, and advances by one when
     * it passes. Step 1 needs a 12-character Aadhaar number, step 2 both Aadhaar images, step 3 a
     * valid PAN, step 4 the PAN image and step 5 the photo. An unparsable page number leaves step
     * at 0, and nothing happens.
     */
    public void onNextClick(View view) {
        boolean isValid;
        int step = 0;

        try {
            step = Integer.parseInt(pageNumber.getText().toString().trim());
        } catch (Exception e) { }
        if (step == 1) {
            if (aadharNumber.getText().toString().trim().equals("")) {
                isValid = false;
                AppUtils.showToast(this, UiStyles.WARNING, getResources().getString(R.string.please_enter_aadhar_number));
            } else if (aadharNumber.getText().toString().trim().length() != 12) {
                isValid = false;
                AppUtils.showToast(this, UiStyles.WARNING, getResources().getString(R.string.please_enter_valid_aadhar_number));
            } else {
                isValid = true;
            }
            if (!isValid)
                return;
        } else if (step == 2) {
            // An image counts as uploaded when its ImageView holds a drawable. The remove actions
            // clear it with setImageDrawable(null), which makes this check fail again.
            if (aadhaarImage.getDrawable() == null) {
                isValid = false;
                AppUtils.showToast(this, UiStyles.WARNING, getResources().getString(R.string.please_upload_front_side_of_aadhaar_card));
            } else if (aadhaarBackImage.getDrawable() == null) {
                isValid = false;
                AppUtils.showToast(this, UiStyles.WARNING, getResources().getString(R.string.please_upload_back_side_of_aadhaar_card));
            } else {
                isValid = true;
            }

            if (!isValid)
                return;
        } else if (step == 3) {
            if (panNumber.getText().toString().trim().equals("")) {
                isValid = false;
                AppUtils.showToast(this, UiStyles.WARNING, getResources().getString(R.string.please_enter_pan_number));
            } else if (!AppUtils.isValidPan(panNumber.getText().toString().trim())) {
                isValid = false;
                AppUtils.showToast(this, UiStyles.WARNING, getResources().getString(R.string.please_enter_valid_pan_number));
            } else {
                isValid = true;
            }

            if (!isValid)
                return;
        } else if (step == 4) {
            if (panImage.getDrawable() == null) {
                isValid = false;
                AppUtils.showToast(this, UiStyles.WARNING, getResources().getString(R.string.please_upload_pan_card));
            } else {
                isValid = true;
            }
            if (!isValid)
                return;
        } else if (step == 5) {
            if (photoImage.getDrawable() == null) {
                isValid = false;
                AppUtils.showToast(this, UiStyles.WARNING, getResources().getString(R.string.please_upload_photo));
            } else {
                isValid = true;
            }

            // Step 5 never advances. A passing photo check hands off to the update button's click
            // handling instead.
            if (isValid) {
                updateButton.performClick();
            }
            return;
        } else {
            return;
        }
        setStep(step + 1);
    }

    /**
     * Moves back one step and stops at step 1. Like onNextClick, it treats pageNumber's text as
     * the current position.
     */
    public void onPreviousClick(View view) {
        int step = 0;

        try {
            step = Integer.parseInt(pageNumber.getText().toString().trim());
        } catch (Exception e) { }
        if (step != 1) {
            step = step - 1;
        }
        setStep(step);
    }

    public final void setStep(int stepPosition) {
        stepIcon1.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon2.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon3.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon4.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon5.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);

        stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        stepLine2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        stepLine3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        stepLine4.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));

        stepLabel1.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel2.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel3.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel4.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel5.setTextColor(ContextCompat.getColor(this, R.color.gray));

        stepLayout1.setVisibility(View.GONE);
        stepLayout2.setVisibility(View.GONE);
        stepLayout3.setVisibility(View.GONE);
        stepLayout4.setVisibility(View.GONE);
        stepLayout5.setVisibility(View.GONE);
        previousButton.setEnabled(false);
        nextButton.setEnabled(false);
        nextButton.setText(R.string.next);
        // Writing the step here keeps pageNumber in step with the visible layout, since the next
        // and previous handlers rely on it.
        pageNumber.setText(String.valueOf(stepPosition));

        if (stepPosition == 1) {
            stepIcon1.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel1.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout1.setVisibility(View.VISIBLE);
            previousButton.setEnabled(false);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
        } else if (stepPosition == 2) {
            stepIcon2.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel2.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout2.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
            stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (stepPosition == 3) {
            stepIcon3.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel3.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout3.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
            stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepLine2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (stepPosition == 4) {
            stepIcon4.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel4.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout4.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);

            stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepLine2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepLine3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));

            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (stepPosition == 5) {
            stepIcon5.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel5.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout5.setVisibility(View.VISIBLE);

            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            // On the last step the next button reads update, since onNextClick submits from step 5
            // instead of advancing.
            nextButton.setText(R.string.update);

            stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepLine2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepLine3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepLine4.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));

            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon4.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        }
    }

    /**
     * Offers remove or change for the front Aadhaar image. Remove clears the drawable, so step 2
     * of the wizard fails until a new image arrives, and shows the upload placeholder again.
     * Change closes the menu and reuses the placeholder layout's own click handling.
     */
    public void onAadhaarImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View menuView = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);

        TextView tvRemoveImage = menuView.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = menuView.findViewById(R.id.tvChangeImage);

        builder.setView(menuView);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        tvRemoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                aadhaarImage.setImageDrawable(null);
                aadhaarLayout.setVisibility(View.VISIBLE);
            }
        });

        tvChangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                aadhaarLayout.performClick();
            }
        });
        ViewUtils.applyClickEffect(tvRemoveImage, tvChangeImage);
    }

    /**
     * Same remove or change menu as onAadhaarImageClick, for the profile photo. Removing it makes
     * step 5 fail until a new photo is set.
     */
    public void onPhotoImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View menuView = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);

        TextView tvRemoveImage = menuView.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = menuView.findViewById(R.id.tvChangeImage);

        builder.setView(menuView);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        tvRemoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                photoImage.setImageDrawable(null);
                photoLayout.setVisibility(View.VISIBLE);
            }
        });

        tvChangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                photoLayout.performClick();
            }
        });
        ViewUtils.applyClickEffect(tvRemoveImage, tvChangeImage);
    }

    /**
     * Same remove or change menu as onAadhaarImageClick, for the PAN image. Removing it makes step
     * 4 fail until a new image is set.
     */
    public void onPANImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View menuView = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);

        TextView tvRemoveImage = menuView.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = menuView.findViewById(R.id.tvChangeImage);

        builder.setView(menuView);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        tvRemoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                panImage.setImageDrawable(null);
                panLayout.setVisibility(View.VISIBLE);
            }
        });

        tvChangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                panLayout.performClick();
            }
        });
        ViewUtils.applyClickEffect(tvRemoveImage, tvChangeImage);
    }

    /**
     * Same remove or change menu as onAadhaarImageClick, for the back Aadhaar image. Removing it
     * makes step 2 fail again.
     */
    public void onAadhaarBackImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View menuView = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);

        TextView tvRemoveImage = menuView.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = menuView.findViewById(R.id.tvChangeImage);

        builder.setView(menuView);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        tvRemoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                aadhaarBackImage.setImageDrawable(null);
                aadhaarBackLayout.setVisibility(View.VISIBLE);
            }
        });

        tvChangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                aadhaarBackLayout.performClick();
            }
        });
        ViewUtils.applyClickEffect(tvRemoveImage, tvChangeImage);
    }

    /**
     * Shows a non-cancelable progress dialog with a transparent window background as soon as it is
     * constructed, so creating one is what puts the screen into its waiting state. profileNew
     * gives whoever holds the helper a reference to the activity.
     */
    public class ProgressHelper {
        public final ProfileNew profileNew = ProfileNew.this;
        public Dialog dialog;

        public ProgressHelper() {
            if (dialog == null) {
                dialog = new Dialog(ProfileNew.this);
                dialog.setContentView(R.layout.progress_dialog);
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.show();
        }

        /**
         * Closes the dialog only while it is showing. Any exception from dismiss is printed rather
         * than thrown, so callers can invoke this without their own guard.
         */
        public static void dismiss(ProgressHelper progressHelper) {
            if (progressHelper.dialog != null && progressHelper.dialog.isShowing()) {
                try {
                    progressHelper.dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
