/*
 * Runs a member-editing screen with five step panels and three tabs, filled by two chained server
 * calls. On creation it asks for the package list; that reply refills the package choices and then
 * asks for the member's details. The details reply fills every field, turns on pincode lookups,
 * locks the documents when the KYC status calls for it, and starts background downloads of stored
 * document images. The shared requestState field tells onResponse which call a reply answers, so
 * it must be set before each send. Document capture runs through uploadType: an upload click sets
 * it, and the camera, cropper and result handling all read it before the cropped bitmap lands in
 * the matching image view.
 */
package com.fennotro.other_services;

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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ui.text.FormUtils;
import app.ui.listeners.AppConstants;
import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.DetailRecord;
import app.common.MessageType;
import app.common.ModeConstants;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.ViewUtils;
import app.common.VolleySingleton;
import app.listeners.EditMemberDateSetListener;
import app.listeners.EditMemberItemClickListener;
import app.listeners.MemberUpdateErrorListener;
import app.listeners.MemberUpdateRequest;
import app.listeners.MemberUpdateResponseListener;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.patil_recharge.R;
import com.fennotro.profile.CameraActivity;
import com.fennotro.profile.PhotoCameraActivity;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own ResponseListener. Every ApiRequest here passes this activity as the listener,
 * and onResponse sorts the replies by requestState.
 */
public class EditMember extends AppCompatActivity implements ResponseListener {

    public TabHost tabHost;

    /**
     * Text fields filled from the member-details reply; onNextClick and onUpdateClick read them
     * back for validation.
     */
    public TextInputEditText firstNameInput, lastNameInput, mobileInput, emailInput, pincodeInput,
            packageInput, accountTypeInput, businessNameInput, gstNumberInput, birthDateInput,
            rechargeWalletLockInput, fundRequestLockInput, moneyTransferWalletLockInput,
            addressInput, cityInput, talukaInput, districtInput, stateInput, aadhaarNumberInput,
            panNumberInput;
    public Button updateButton;
    public TextInputLayout ipMoneyTransferLayout;
    public TextView packageIdView;
    /**
     * Document image views, each filled either by a background loader from a stored file or by a
     * cropped bitmap in onActivityResult.
     */
    public ImageView aadhaarImageView, panImageView, photoImageView, aadhaarBackImageView;

    /**
     * Id of the member being edited. It comes from the Details extra in onCreate, is sent
     * encrypted with the member-details call, and stays empty when the extra is absent.
     */
    public String downlineCustomerId = "";
    // Tells onResponse which server call the reply belongs to
    public Integer requestState = 0;
    /**
     * Values stored in requestState before each send. They are compared with compareTo, which
     * compares the numbers rather than object identity, so boxed Integers still match.
     */
    public final Integer pincodeLookupState = 3, packageListState = 2, memberDetailsState = 4;
    /**
     * False until the member-details reply has been applied. The pincode watcher checks it, so the
     * pincode written from that reply does not fire a lookup.
     */
    public Boolean detailsLoaded = false;

    /**
     * Choices for the package dialog. The package-list reply rebuilds it, and the member's own
     * package is appended when the list lacks it.
     */
    public ArrayList<PackageEntry> packages = new ArrayList<>();
    /**
     * Names the document being captured. The four upload click handlers set it to one of the
     * upload string resources, and launchCamera and onActivityResult read it; it is cleared once a
     * crop result arrives.
     */
    public String uploadType = "";

    /**
     * Set together when the KYC status locks the documents in onResponse.
     */
    public Boolean kycLockedAadhaarNumber = false, kycLockedPanNumber = false, kycLockedAadhaarBackImage = false, kycLockedAadhaarImage = false;

    /**
     * pageNumberView holds the current step as text; onNextClick and onPreviousClick parse it back
     * to know which step is showing.
     */
    public TextView pageNumberView, stepLabel1, stepLabel2, stepLabel3, stepLabel4, stepLabel5;
    public ImageView stepIcon1, stepIcon2, stepIcon3, stepIcon4, stepIcon5;
    public View stepLine1, stepLine2, stepLine3, stepLine4;
    public LinearLayout stepLayout1, stepLayout2, stepLayout3, stepLayout4, stepLayout5;
    public Button previousButton, nextButton;

    /**
     * Upload placeholders. Each is hidden while its document has an image and shown again when the
     * image is removed.
     */
    public LinearLayout aadhaarLayout, panLayout, photoLayout, aadhaarBackLayout;

    public static final int DEFAULT_INDEX = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_member);

        getSupportActionBar().setTitle(R.string.edit_member);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        tabHost = findViewById(R.id.tabHost);
        // setup() must run before tabs are added when the TabHost is found by id rather than
        // hosted by a TabActivity.
        tabHost.setup();

        // Tab indexes follow the order of adding: 0 is personal, 1 is address and 2 is KYC.
        // onUpdateClick switches to 0 or 1 by index.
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

        firstNameInput = findViewById(R.id.txtFirstName);
        lastNameInput = findViewById(R.id.txtLastName);
        mobileInput = findViewById(R.id.txtMobileNumber);
        emailInput = findViewById(R.id.txtEmailID);
        pincodeInput = findViewById(R.id.txtPincode);
        updateButton = findViewById(R.id.btnUpdate);
        packageInput = findViewById(R.id.txtSelectPackage);
        accountTypeInput = findViewById(R.id.txtAccountType);
        packageIdView = findViewById(R.id.tvPackageID);
        businessNameInput = findViewById(R.id.txtBusinessName);
        gstNumberInput = findViewById(R.id.txtGSTNumber);
        birthDateInput = findViewById(R.id.txtBirthDate);
        cityInput = findViewById(R.id.txtCity);
        districtInput = findViewById(R.id.txtDistrict);
        stateInput = findViewById(R.id.txtState);
        talukaInput = findViewById(R.id.txtTaluka);
        addressInput = findViewById(R.id.txtAddress);
        rechargeWalletLockInput = findViewById(R.id.txtRechargeWalletLock);
        fundRequestLockInput = findViewById(R.id.txtFundRequestLock);
        moneyTransferWalletLockInput = findViewById(R.id.txtMoneyTransferWalletLock);
        ipMoneyTransferLayout = findViewById(R.id.txtIpMoneyTransfer);
        aadhaarImageView = findViewById(R.id.ivUploadAadhar);
        panImageView = findViewById(R.id.ivUploadPAN);
        photoImageView = findViewById(R.id.ivUploadPhoto);
        aadhaarBackImageView = findViewById(R.id.ivUploadAadharBack);

        pageNumberView = findViewById(R.id.tvPageNumber);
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

        aadhaarNumberInput = findViewById(R.id.txtAadharNumber);
        panNumberInput = findViewById(R.id.txtPANNumber);
        // Forces upper case and limits PAN input to 10 characters. setFilters replaces the view's
        // whole filter array, so any length limit from the layout is replaced as well.
        panNumberInput.setFilters(new InputFilter[] {
                new InputFilter.AllCaps(),
                new InputFilter.LengthFilter(10)
        });

        Intent intent = getIntent();
        // Only the first value of the passed record is used, as the downline customer id.
        if(intent.hasExtra("Details")) {
            DetailRecord details = (DetailRecord) intent.getSerializableExtra("Details");
            downlineCustomerId = details.firstValue;
        }

        pincodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips lookups until the member's details are loaded, so the pincode that
                // onResponse writes does not trigger one.
                if(detailsLoaded) {
                    // Sends only at exactly six characters. Typing the sixth digit sends a lookup,
                    // while a fifth or a seventh digit does not.
                    if (FormUtils.getEditTextLength(pincodeInput) == 6) {
                        HashMap<String, String> params = new HashMap<>();
                        FormUtils.putTextViewValue(pincodeInput, params, "pincode");
                        // Set before sending so the reply is parsed for taluka, district and
                        // state. A single field tracks the pending call, so any later send
                        // overwrites it.
                        requestState = pincodeLookupState;
                        new ApiRequest(EditMember.this, EditMember.this, ApiEndpoints.PINCODE_LOOKUP, params, EditMember.this, true).send();
                    }
                }
            }
        });

        // Starts the load chain: the package-list reply in onResponse sends the member-details
        // request in turn.
        requestState = packageListState;
        HashMap<String, String> params = new HashMap<>();
        new ApiRequest(this, this, ApiEndpoints.PACKAGE_LIST, params, this, true).send();

        packageInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EditMember.this);
                builder.setTitle(R.string.select_package);

                ListView packagesView = new ListView(EditMember.this);
                // The adapter is built on each click over the current packages list, so it shows
                // the list that onResponse last replaced. Each row shows the package name through
                // PackageEntry.toString.
                ArrayAdapter<PackageEntry> packagesAdapter = new ArrayAdapter<>(EditMember.this, android.R.layout.simple_list_item_1, packages);
                packagesView.setAdapter(packagesAdapter);
                builder.setView(packagesView);

                AlertDialog packagesDialog = builder.create();
                // A failure while showing the dialog is printed and ignored.
                try {
                    packagesDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                packagesView.setOnItemClickListener(new EditMemberItemClickListener(EditMember.this, packagesView, packagesDialog));
            }
        });

        birthDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                // An existing date seeds the picker; an empty field leaves the calendar at the
                // current date.
                if (!FormUtils.textViewEquals(birthDateInput, "")) {
                    Date birthDate;
                    try {
                        // Reads the dd/MM/yyyy text that onResponse writes. A ParseException falls
                        // back to whatever FormUtils.parseErrorDate returns.
                        birthDate = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateInput.getText().toString().trim());
                    } catch (ParseException e) {
                        birthDate = FormUtils.parseErrorDate(e);
                    }
                    c.setTime(birthDate);
                }
                int year = c.get(Calendar.YEAR);
                // Calendar months are zero-based, as DatePickerDialog expects. For example,
                // "15/04/1990" opens at year 1990, month 3, day 15.
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog birthDatePickerDialog = new DatePickerDialog(EditMember.this, new EditMemberDateSetListener(EditMember.this), year, month, day);
                FormUtils.showDatePickerMaxToday(birthDatePickerDialog.getDatePicker(), birthDatePickerDialog);
            }
        });

        ViewUtils.applyClickEffect(updateButton, packageInput, birthDateInput, aadhaarImageView, panImageView, photoImageView, aadhaarBackImageView);

        // Starts on step 1, which also writes the page text that the step buttons parse.
        showStep(1);

        // Upper-cases the name and address fields as they are typed.
        businessNameInput.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        firstNameInput.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        lastNameInput.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        addressInput.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        cityInput.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        talukaInput.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        districtInput.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        stateInput.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * One package choice. Its id goes to packageIdView, and its name is what the list shows.
     */
    public class PackageEntry {
        public String packageId;
        public String packageName;

        public PackageEntry(String packageId, String packageName) {
            this.packageId = packageId;
            this.packageName = packageName;
        }

        @Override
        public String toString() {
            // ArrayAdapter displays this text for each row.
            return packageName;
        }
    }

    public final void showStep(int step) {
        stepIcon1.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon2.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon3.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon4.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon5.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);

        FormUtils.setMemberBackground(this, R.drawable.horizontal_line_gray, null, stepLine1);
        FormUtils.setMemberBackground(this, R.drawable.horizontal_line_gray, null, stepLine2);
        FormUtils.setMemberBackground(this, R.drawable.horizontal_line_gray, null, stepLine3);
        FormUtils.setMemberBackground(this, R.drawable.horizontal_line_gray, null, stepLine4);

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

        // The page text is the only record of the current step.
        pageNumberView.setText(String.valueOf(step));

        if (step == 1) {
            stepIcon1.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel1.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout1.setVisibility(View.VISIBLE);

            // Previous stays disabled on the first step.
            previousButton.setEnabled(false);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
        } else if (step == 2) {
            stepIcon2.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel2.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout2.setVisibility(View.VISIBLE);

            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);

            // Completed steps get a primary-colored line and a check icon.
            FormUtils.setMemberBackground(this, R.drawable.horizontal_line_color_primary, null, stepLine1);
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 3) {
            stepIcon3.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel3.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout3.setVisibility(View.VISIBLE);

            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);

            FormUtils.setMemberBackground(this, R.drawable.horizontal_line_color_primary, null, stepLine1);
            FormUtils.setMemberBackground(this, R.drawable.horizontal_line_color_primary, null, stepLine2);
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 4) {
            stepIcon4.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel4.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout4.setVisibility(View.VISIBLE);

            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);

            FormUtils.setMemberBackground(this, R.drawable.horizontal_line_color_primary, null, stepLine1);
            FormUtils.setMemberBackground(this, R.drawable.horizontal_line_color_primary, null, stepLine2);
            FormUtils.setMemberBackground(this, R.drawable.horizontal_line_color_primary, null, stepLine3);
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 5) {
            stepIcon5.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel5.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout5.setVisibility(View.VISIBLE);

            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            // On the last step the Next button reads as update, and onNextClick turns a click on
            // it into an update click.
            nextButton.setText(R.string.update);

            FormUtils.setMemberBackground(this, R.drawable.horizontal_line_color_primary, null, stepLine1);
            FormUtils.setMemberBackground(this, R.drawable.horizontal_line_color_primary, null, stepLine2);
            FormUtils.setMemberBackground(this, R.drawable.horizontal_line_color_primary, null, stepLine3);
            FormUtils.setMemberBackground(this, R.drawable.horizontal_line_color_primary, null, stepLine4);
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon4.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        }
    }

    /**
     * Validates the current step, then advances by one. The step is parsed from pageNumberView;
     * text that does not parse leaves it at 0, which matches no branch, so the method returns
     * without moving.
     */
    public void onNextClick(View v) {
        int stepNo = 0;
        try {
            stepNo = Integer.parseInt(pageNumberView.getText().toString().trim());
        } catch (Exception ignored) {}
        AtomicReference<Boolean> valid = new AtomicReference<>(true);
        // Step 1 needs a 12-character Aadhaar number. An 11-character value shows the
        // invalid-number warning and stays on step 1.
        if (stepNo == 1) {
            if (FormUtils.textViewEquals(aadhaarNumberInput, "")) {
                valid.set(false);
                AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_enter_aadhar_number));
            } else if (FormUtils.getEditTextLength(aadhaarNumberInput) != 12) {
                valid.set(false);
                AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_enter_valid_aadhar_number));
            }
            if (!valid.get()) {
                return;
            }
        } else if (stepNo == 2) {

        } else if (stepNo == 3) {
            // Step 3 needs a PAN that passes AppUtils.isValidPan; an empty field gets its own
            // warning first.
            if (FormUtils.textViewEquals(panNumberInput, "")) {
                valid.set(false);
                AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_enter_pan_number));
            } else if (!AppUtils.isValidPan(panNumberInput.getText().toString().trim())) {
                valid.set(false);
                AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_enter_valid_pan_number));
            }
            if (!valid.get()) {
                return;
            }
        } else if (stepNo == 4) {

        } else if (stepNo == 5){
            // Step 5 does not advance; it clicks the update button instead.
            updateButton.performClick();
            return;
        } else {
            return;
        }
        // The pre-increment passes the next step number, so step 2 moves to 3.
        showStep(++stepNo);
    }

    /**
     * Moves back one step but never below 1. Page text that does not parse gives 0, and
     * showStep(0) then hides every panel and disables both buttons.
     */
    public void onPreviousClick(View v) {
        int stepNo = 0;
        try {
            stepNo = Integer.parseInt(pageNumberView.getText().toString().trim());
        } catch (Exception ignored) {}
        if(stepNo != 1) {
            stepNo--;
        }
        showStep(stepNo);
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if(!isError) {
            if(requestState.compareTo(pincodeLookupState) == 0) {
                // A reply equal to responseCode41 is treated as an invalid pincode; any other
                // reply is parsed as a JSON object.
                if(response.equals(ResponseCode.responseCode41.toString())) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.invalid_pincode));
                } else {
                    try {
                        JSONObject object = new JSONObject(response);

                        // Overwrites the three address fields from the lookup. A missing key
                        // throws and stops at that field; for example, a reply without district
                        // updates only the taluka.
                        talukaInput.setText(object.getString("taluka"));
                        districtInput.setText(object.getString("district"));
                        stateInput.setText(object.getString("state"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if(requestState.compareTo(packageListState) == 0) {
                // A fresh list replaces the old one before parsing, so a parse failure keeps only
                // the entries read up to that point.
                packages = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);

                        String packageId = object.getString("package_id");
                        String packageName = object.getString("package_name");
                        packages.add(new PackageEntry(packageId, packageName));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Sent whatever the parse outcome, which chains the member-details request.
                requestState = memberDetailsState;
                HashMap<String, String> params = new HashMap<>();
                // The customer id goes through AppUtils.encrypt before sending.
                params.put("downline_customer", AppUtils.encrypt(downlineCustomerId));
                new ApiRequest(this, this, ApiEndpoints.MEMBER_DETAILS, params, this, true).send();
            } else if(requestState.compareTo(memberDetailsState) == 0) {
                try {
                    // Every key is read before any field is set. A missing key jumps to the outer
                    // catch, which leaves the form untouched and detailsLoaded false.
                    JSONObject object = new JSONObject(response);

                    String customerType = object.getString("customer_type");
                    String packageId = object.getString("package_id");
                    String packageName = object.getString("package_name");
                    String businessName = object.getString("business_name");
                    String gstNumber = object.getString("gst_number");
                    String firstName = object.getString("first_name");
                    String lastName = object.getString("last_name");
                    String dob = object.getString("date_of_birth");
                    String mobile = object.getString("mobile");
                    String email = object.getString("email");
                    String rechargeWalletLock = object.getString("recharge_wallet_lock");
                    String fundRequestLock = object.getString("fund_request_lock");
                    String moneyTransferWalletLock = object.getString("money_transfer_wallet_lock");
                    String address = object.getString("address");
                    String pincode = object.getString("pincode");
                    String city = object.getString("village");
                    String district = object.getString("district");
                    String taluka = object.getString("taluka");
                    String state = object.getString("state");
                    String kycStatus = object.getString("kyc_status");
                    String aadhaarFile = object.getString("aadhaar_file");
                    String panFile = object.getString("pan_file");
                    String photoFile = object.getString("photo_file");
                    String aadhaarBackFile = object.getString("aadhaar_back_file");
                    String ipMoneyTransfer = object.getString("dmt_activated");

                    String aadhaarNumber = object.getString("aadhaar_number");
                    String panNumber = object.getString("pan_number");

                    // Only the string "1" shows the money-transfer lock field.
                    if(ipMoneyTransfer.equals("1")) {
                        ipMoneyTransferLayout.setVisibility(View.VISIBLE);
                    } else {
                        ipMoneyTransferLayout.setVisibility(View.GONE);
                    }

                    // A non-numeric customer_type leaves 0, which no case matches, so the account
                    // type shows empty.
                    int customerTypeNo = 0;
                    try {
                        customerTypeNo = Integer.parseInt(customerType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Appends the member's package when it is absent from the fetched list, so the
                    // dialog can still show it by name.
                    boolean found = false;
                    for(int i = 0; i < packages.size(); i++) {
                        if(packages.get(i).packageId.equals(packageId)) {
                            found = true;
                            break;
                        }
                    }
                    if(!found) {
                        PackageEntry package1 = new PackageEntry(packageId, packageName);
                        packages.add(package1);
                    }

                    // packageIdView keeps the chosen id that onUpdateClick checks, while
                    // packageInput shows the name.
                    packageIdView.setText(packageId);
                    packageInput.setText(packageName);
                    businessNameInput.setText(businessName);
                    gstNumberInput.setText(gstNumber);
                    firstNameInput.setText(firstName);
                    lastNameInput.setText(lastName);
                    mobileInput.setText(mobile);
                    emailInput.setText(email);
                    rechargeWalletLockInput.setText(rechargeWalletLock);
                    fundRequestLockInput.setText(fundRequestLock);
                    moneyTransferWalletLockInput.setText(moneyTransferWalletLock);
                    addressInput.setText(address);
                    // Written while detailsLoaded is still false, so the watcher does not send a
                    // lookup for it.
                    pincodeInput.setText(pincode);
                    cityInput.setText(city);
                    districtInput.setText(district);
                    talukaInput.setText(taluka);
                    stateInput.setText(state);

                    aadhaarNumberInput.setText(aadhaarNumber);
                    panNumberInput.setText(panNumber);

                    String memberCustomerType = "";
                    // Maps type numbers 1 to 7 to role names; any other number leaves the text
                    // empty.
                    switch (customerTypeNo) {
                        case 1:
                            memberCustomerType = getResources().getString(R.string.master_admin);
                            break;
                        case 2:
                            memberCustomerType = getResources().getString(R.string.white_label);
                            break;
                        case 3:
                            memberCustomerType = getResources().getString(R.string.master_distributor);
                            break;
                        case 4:
                            memberCustomerType = getResources().getString(R.string.distributor);
                            break;
                        case 5:
                            memberCustomerType = getResources().getString(R.string.retailer);
                            break;
                        case 6:
                            memberCustomerType = getResources().getString(R.string.customer);
                            break;
                        case 7:
                            memberCustomerType = getResources().getString(R.string.api_user);
                            break;
                    }
                    accountTypeInput.setText(memberCustomerType);

                    try {
                        // Converts the server's yyyy-MM-dd date to the dd/MM/yyyy form shown, so
                        // 1990-04-15 becomes 15/04/1990. A parse failure leaves the field as it
                        // was.
                        Date bDate = new SimpleDateFormat("yyyy-MM-dd").parse(dob);
                        String newDate = new SimpleDateFormat("dd/MM/yyyy").format(bDate);
                        birthDateInput.setText(newDate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // From here on, typed pincodes trigger lookups.
                    detailsLoaded = true;

                    // When kyc_status equals mode2, both document numbers are disabled, and all
                    // four upload placeholders are hidden with their image views disabled.
                    if(kycStatus.equals(ModeConstants.mode2.toString())) {
                        kycLockedAadhaarNumber = true;
                        aadhaarNumberInput.setEnabled(false);
                        aadhaarLayout.setVisibility(View.GONE);
                        aadhaarImageView.setEnabled(false);

                        kycLockedAadhaarImage = true;
                        aadhaarNumberInput.setEnabled(false);
                        aadhaarBackLayout.setVisibility(View.GONE);
                        aadhaarBackImageView.setEnabled(false);

                        kycLockedPanNumber = true;
                        panNumberInput.setEnabled(false);
                        panLayout.setVisibility(View.GONE);
                        panImageView.setEnabled(false);

                        kycLockedAadhaarBackImage = true;
                        photoLayout.setVisibility(View.GONE);
                        photoImageView.setEnabled(false);
                    }

                    // A stored file name hides the placeholder and downloads the image from
                    // IMAGE_BASE_URL plus the name. The view stays blank if the download fails.
                    if(!aadhaarFile.equals("")) {
                        aadhaarLayout.setVisibility(View.GONE);
                        new EditMember.AadhaarImageLoader().execute(AppConstants.IMAGE_BASE_URL + aadhaarFile);
                    }

                    // The name is trimmed first, so a name made only of whitespace counts as none.
                    if(!aadhaarBackFile.trim().equals("")) {
                        aadhaarBackLayout.setVisibility(View.GONE);
                        new EditMember.AadhaarBackImageLoader().execute(AppConstants.IMAGE_BASE_URL + aadhaarBackFile);
                    }

                    if(!panFile.trim().equals("")){
                        panLayout.setVisibility(View.GONE);
                        new EditMember.PanImageLoader().execute(AppConstants.IMAGE_BASE_URL + panFile);
                    }

                    if(!photoFile.equals("")){
                        photoLayout.setVisibility(View.GONE);
                        new EditMember.PhotoImageLoader().execute(AppConstants.IMAGE_BASE_URL + photoFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure. Only that field is
     * flagged, and the screen switches to its tab: 0 for personal fields, 1 for address fields. If
     * every check passes, the update is posted.
     */
    public void onUpdateClick(View v) {
        AtomicReference<Boolean> valid = new AtomicReference<>(true);

        String gstNumber = FormUtils.getTextViewString(gstNumberInput);
        // GST is optional. Empty passes; otherwise the value needs 15 characters and must pass
        // AppUtils.isValidGstin. A 14-character value fails on length without the validator being
        // called.
        if (!gstNumber.equals("") && (gstNumber.length() != 15 || !AppUtils.isValidGstin(gstNumber))) {
            valid.set(false);
            gstNumberInput.setError(getResources().getString(R.string.please_enter_valid_gst_number));
            gstNumberInput.requestFocus();
            tabHost.setCurrentTab(0);
        } else if (FormUtils.textViewEquals(firstNameInput, "")) {
            valid.set(false);
            firstNameInput.setError(getResources().getString(R.string.please_enter_first_name));
            tabHost.setCurrentTab(0);
            firstNameInput.requestFocus();
        } else if (FormUtils.textViewEquals(lastNameInput, "")) {
            valid.set(false);
            lastNameInput.setError(getResources().getString(R.string.please_enter_last_name));
            tabHost.setCurrentTab(0);
            lastNameInput.requestFocus();
        } else if (FormUtils.textViewEquals(packageIdView, "0")) {
            valid.set(false);
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_package));
            tabHost.setCurrentTab(0);
        } else if(FormUtils.textViewEquals(birthDateInput, "")) {
            valid.set(false);
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_enter_birth_date));
            tabHost.setCurrentTab(0);
        } else if(FormUtils.textViewEquals(addressInput, "")) {
            valid.set(false);
            addressInput.setError(getResources().getString(R.string.please_enter_address));
            tabHost.setCurrentTab(1);
            addressInput.requestFocus();
        } else if(FormUtils.textViewEquals(pincodeInput, "")) {
            valid.set(false);
            pincodeInput.setError(getResources().getString(R.string.please_enter_pincode));
            tabHost.setCurrentTab(1);
            pincodeInput.requestFocus();
        } else if(!FormUtils.textViewEquals(pincodeInput, "") && FormUtils.getEditTextLength(pincodeInput) != 6) {
            valid.set(false);
            pincodeInput.setError(getResources().getString(R.string.please_enter_valid_pincode));
            tabHost.setCurrentTab(1);
            pincodeInput.requestFocus();
        } else if(FormUtils.textViewEquals(cityInput, "")) {
            valid.set(false);
            cityInput.setError(getResources().getString(R.string.please_enter_village));
            tabHost.setCurrentTab(1);
            cityInput.requestFocus();
        } else if(FormUtils.textViewEquals(talukaInput, "")) {
            valid.set(false);
            talukaInput.setError(getResources().getString(R.string.please_enter_taluka));
            tabHost.setCurrentTab(1);
            talukaInput.requestFocus();
        } else if(FormUtils.textViewEquals(districtInput, "")) {
            valid.set(false);
            districtInput.setError(getResources().getString(R.string.please_enter_district));
            tabHost.setCurrentTab(1);
            districtInput.requestFocus();
        } else if(FormUtils.textViewEquals(stateInput, "")) {
            valid.set(false);
            stateInput.setError(getResources().getString(R.string.please_enter_state));
            tabHost.setCurrentTab(1);
            stateInput.requestFocus();
        }

        if(valid.get()) {
            // Creating the helper shows the blocking progress dialog, and the same helper goes to
            // the request and to both listeners.
            final EditMember.ProgressDialogHelper progressDialog = new EditMember.ProgressDialogHelper();

            Request memberRequest = new MemberUpdateRequest(progressDialog, Request.Method.POST, ApiEndpoints.MEMBER_UPDATE,
                            new MemberUpdateResponseListener(progressDialog),
                            new MemberUpdateErrorListener(progressDialog));
            RequestQueue requestQueue = VolleySingleton.getInstance(getApplicationContext()).createRequestQueue();
            // Volley policy with a 60000 ms timeout and zero retries, so a slow reply is never
            // resent.
            memberRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(memberRequest);
        }
    }

    /**
     * Offers camera or gallery for the document named by uploadType. Each option dismisses the
     * menu, then either goes ahead at once or requests the missing permission. The request code
     * sends the grant to onRequestPermissionsResult, which goes ahead the same way.
     */
    public final void showPhotoSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = LayoutInflater.from(this).inflate(R.layout.photo_menu, null);

        TextView takePhoto = view.findViewById(R.id.tvTakePhoto);
        TextView pickFromGallery = view.findViewById(R.id.tvSelectImage);
        builder.setView(view);
        AlertDialog photoMenu = builder.create();
        // A transparent window lets the inflated layout's own background show.
        photoMenu.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        photoMenu.show();

        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoMenu.dismiss();

                int permissionCheck = ContextCompat.checkSelfPermission(EditMember.this, Manifest.permission.CAMERA);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(EditMember.this, Manifest.permission.CAMERA)) {
                        // 6874 links the camera grant to its case in onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(EditMember.this, new String[]{Manifest.permission.CAMERA}, 6874);
                    } else {
                        ActivityCompat.requestPermissions(EditMember.this, new String[]{Manifest.permission.CAMERA}, 6874);
                    }
                } else {
                    launchCamera();
                }
            }
        });

        pickFromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoMenu.dismiss();

                int permissionCheck = ContextCompat.checkSelfPermission(EditMember.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(EditMember.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        // 7844 links the storage grant to its case in onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(EditMember.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 7844);
                    } else {
                        ActivityCompat.requestPermissions(EditMember.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 7844);
                    }
                } else {
                    // Request code 100 marks a gallery pick in onActivityResult.
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 100);
                }
            }
        });

        ViewUtils.applyClickEffect(takePhoto, pickFromGallery);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Resumes the action whose permission was requested: the camera for 6874, the gallery for
        // 7844. A denial, or an empty result array, shows a toast instead.
        switch (requestCode) {
            case 6874:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchCamera();
                } else {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.permission_denied));
                }
                break;
            case 7844:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 100);
                } else {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri resultUri, sourceUri = null;
        CropImage.ActivityBuilder cropImageRequest = null;
        int width = 700, height = 500;

        // 100: gallery pick, 101: in-app camera, 203: cropper result
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            sourceUri = data.getData();
            // The photo crops portrait at 700 by 1000; every other document crops wide at 1000 by
            // 500.
            if (uploadType.equals(getResources().getString(R.string.upload_photo)))  {
                height = 1000;
            } else {
                width = 1000;
            }
            cropImageRequest = CropImage.activity(sourceUri);
        } else if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            // The in-app camera returns a file path in the file_path extra, which becomes a file
            // Uri for the cropper.
            String imagePath = data.getStringExtra("file_path");
            sourceUri = Uri.fromFile(new File(imagePath));
            if (uploadType.equals(getResources().getString(R.string.upload_photo))) {
                height = 1000;
            } else {
                width = 1000;
            }
            cropImageRequest = CropImage.activity(sourceUri);
        } else if (requestCode == 203) {
            // CropImage.getActivityResult reads the crop result from the returned intent.
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                try {
                    resultUri = result.getUri();
                    // Loads the cropped file as a bitmap. The target view is chosen by uploadType,
                    // and an unmatched type sets nothing.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);

                    if (bitmap != null) {
                        if(uploadType.equals(getResources().getString(R.string.upload_aadhar))) {
                            aadhaarImageView.setImageBitmap(bitmap);
                            aadhaarLayout.setVisibility(View.GONE);
                        } else if(uploadType.equals(getResources().getString(R.string.upload_aadhaar_back))) {
                            aadhaarBackImageView.setImageBitmap(bitmap);
                            aadhaarBackLayout.setVisibility(View.GONE);
                        } else if(uploadType.equals(getResources().getString(R.string.upload_pan))) {
                            panImageView.setImageBitmap(bitmap);
                            panLayout.setVisibility(View.GONE);
                        } else if(uploadType.equals(getResources().getString(R.string.upload_photo))) {
                            photoImageView.setImageBitmap(bitmap);
                            photoLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == 204) {
                // For result code 204 the crop result's error is printed.
                Exception error = result.getError();
                error.printStackTrace();
            }
            // Cleared after any crop result, success or not, so the next capture must set it
            // again.
            uploadType = "";
        }

        // Set only after a successful pick or photo, so the crop stage itself never starts another
        // crop.
        if (cropImageRequest != null) {
            // Auto zoom is off and the aspect ratio is fixed: 2:1 for Aadhaar or PAN, 7:10 for the
            // photo.
            cropImageRequest.setAutoZoomEnabled(false);
            cropImageRequest.setAspectRatio(width, height);
            cropImageRequest.start(this);
        }
    }

    /**
     * Opens the in-app camera: PhotoCameraActivity for the photo, CameraActivity for the other
     * documents. A title, a message and a sample drawable are chosen by uploadType, and an
     * unmatched type sends empty text and 0 as the drawable. The result comes back with request
     * code 101.
     */
    public final void launchCamera() {
        Intent intent;
        if(uploadType.equals(getResources().getString(R.string.upload_photo))) {
            intent = new Intent(this, PhotoCameraActivity.class);
        } else {
            intent = new Intent(this, CameraActivity.class);
        }

        String message = "", title = "";
        int img = 0;
        if(uploadType.equals(getResources().getString(R.string.upload_aadhar))) {
            title = getResources().getString(R.string.aadhaar_card);
            message = getResources().getString(R.string.aadhaar_msg_front);
            img = R.drawable.aadhaar_front;
        } else if(uploadType.equals(getResources().getString(R.string.upload_aadhaar_back))) {
            title = getResources().getString(R.string.aadhaar_card);
            message = getResources().getString(R.string.aadhaar_msg_back);
            img = R.drawable.aadhaar_back;
        } else if(uploadType.equals(getResources().getString(R.string.upload_pan))) {
            title = getResources().getString(R.string.pan_card);
            message = getResources().getString(R.string.pan_msg);
            img = R.drawable.sample_pan_card;
        } else if(uploadType.equals(getResources().getString(R.string.upload_photo))) {
            title = getResources().getString(R.string.photo);
            message = getResources().getString(R.string.photo_msg);
            img = R.drawable.sample_photo;
        }
        intent.putExtra("Title", title);
        intent.putExtra("Message", message);
        intent.putExtra("Photo", img);
        intent.putExtra("isEditMember", true);
        startActivityForResult(intent, 101);
    }

    /**
     * Menu for an Aadhaar front image already on screen. Remove clears the image and shows the
     * placeholder again; change dismisses the menu and clicks the placeholder, which reuses that
     * layout's own click handling.
     */
    public void onAadhaarImageClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);

        TextView removePhoto = view.findViewById(R.id.tvRemoveImage);
        TextView changePhoto = view.findViewById(R.id.tvChangeImage);
        builder.setView(view);
        AlertDialog photoMenu = builder.create();

        photoMenu.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        photoMenu.show();

        removePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoMenu.dismiss();
                aadhaarImageView.setImageDrawable(null);
                aadhaarLayout.setVisibility(View.VISIBLE);
            }
        });

        changePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoMenu.dismiss();
                aadhaarLayout.performClick();
            }
        });

        ViewUtils.applyClickEffect(removePhoto, changePhoto);
    }

    /**
     * Same menu as onAadhaarImageClick, acting on the photo view and its placeholder.
     */
    public void onPhotoImageClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);

        TextView removePhoto = view.findViewById(R.id.tvRemoveImage);
        TextView changePhoto = view.findViewById(R.id.tvChangeImage);
        builder.setView(view);
        AlertDialog photoMenu = builder.create();

        photoMenu.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        photoMenu.show();

        removePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoMenu.dismiss();
                photoImageView.setImageDrawable(null);
                photoLayout.setVisibility(View.VISIBLE);
            }
        });

        changePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoMenu.dismiss();
                photoLayout.performClick();
            }
        });

        ViewUtils.applyClickEffect(removePhoto, changePhoto);
    }

    /**
     * Same menu as onAadhaarImageClick, acting on the Aadhaar back view and its placeholder.
     */
    public void onAadhaarBackImageClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);

        TextView removePhoto = view.findViewById(R.id.tvRemoveImage);
        TextView changePhoto = view.findViewById(R.id.tvChangeImage);
        builder.setView(view);
        AlertDialog photoMenu = builder.create();

        photoMenu.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        photoMenu.show();

        removePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoMenu.dismiss();
                aadhaarBackImageView.setImageDrawable(null);
                aadhaarBackLayout.setVisibility(View.VISIBLE);
            }
        });

        changePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoMenu.dismiss();
                aadhaarBackLayout.performClick();
            }
        });

        ViewUtils.applyClickEffect(removePhoto, changePhoto);
    }

    /**
     * Same menu as onAadhaarImageClick, acting on the PAN view and its placeholder.
     */
    public void onPANImageClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);

        TextView removePhoto = view.findViewById(R.id.tvRemoveImage);
        TextView changePhoto = view.findViewById(R.id.tvChangeImage);
        builder.setView(view);
        AlertDialog photoMenu = builder.create();

        photoMenu.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        photoMenu.show();

        removePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoMenu.dismiss();
                panImageView.setImageDrawable(null);
                panLayout.setVisibility(View.VISIBLE);
            }
        });

        changePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoMenu.dismiss();
                panLayout.performClick();
            }
        });

        ViewUtils.applyClickEffect(removePhoto, changePhoto);
    }

    /**
     * Encodes a bitmap as JPEG at quality 100 into a byte array held in memory.
     */
    public byte[] bitmapToJpegBytes(Bitmap bm) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Each upload handler sets uploadType before opening the source dialog, since every later
     * capture step reads it.
     */
    public void onAadhaarUploadClick(View v) {
        uploadType = getResources().getString(R.string.upload_aadhar);
        showPhotoSourceDialog();
    }

    public void onPhotoUploadClick(View v) {
        uploadType = getResources().getString(R.string.upload_photo);
        showPhotoSourceDialog();
    }

    public void onAadhaarBackUploadClick(View v) {
        uploadType = getResources().getString(R.string.upload_aadhaar_back);
        showPhotoSourceDialog();
    }

    public void onPANUploadClick(View v) {
        uploadType = getResources().getString(R.string.upload_pan);
        showPhotoSourceDialog();
    }

    /**
     * Blocking progress dialog for the update call: creating an instance shows it, and
     * dismissDialog closes it.
     */
    public class ProgressDialogHelper {
        public final EditMember editMember = EditMember.this;
        public Dialog dialog;

        public ProgressDialogHelper() {
            if (dialog == null) {
                dialog = new Dialog(EditMember.this);
                dialog.setContentView(R.layout.progress_dialog);
                // Not cancelable, so the back button does not close it while the request runs.
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            // Shown inside the constructor, so the dialog is already up before the request is
            // queued.
            dialog.show();
        }

        /**
         * Dismisses only a dialog that is showing; an exception from dismiss is printed and
         * ignored.
         */
        public static void dismissDialog(EditMember.ProgressDialogHelper fragment) {
            if (fragment.dialog != null && fragment.dialog.isShowing()) {
                try {
                    fragment.dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Downloads the stored Aadhaar front image on a background thread and shows it when done. Any
     * failure yields null, and a null result leaves the view as it was.
     */
    public class AadhaarImageLoader extends AsyncTask {

        @Override
        public Object doInBackground(Object[] objects) {
            // The URL, IMAGE_BASE_URL plus the file name, is the only argument passed to execute.
            String imageUrl = (String) objects[0];
            Bitmap bitmap = null;
            try {
                URL url = new URL(imageUrl);
                // FirebasePerfUrlConnection.openStream opens the URL through the Firebase
                // Performance Monitoring wrapper; decodeStream returns null for data it cannot
                // decode.
                bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Object o) {
            // onPostExecute runs on the main thread, so the view can be updated here.
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);
            if(bitmap != null) {
                aadhaarImageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Same download as AadhaarImageLoader, shown in the photo view.
     */
    public class PhotoImageLoader extends AsyncTask {

        @Override
        public Object doInBackground(Object[] objects) {
            String imageUrl = (String) objects[0];
            Bitmap bitmap = null;
            try {
                URL url = new URL(imageUrl);
                bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);
            if(bitmap != null) {
                photoImageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Same download as AadhaarImageLoader, shown in the PAN view.
     */
    public class PanImageLoader extends AsyncTask {

        @Override
        public Object doInBackground(Object[] objects) {
            String imageUrl = (String) objects[0];
            Bitmap bitmap = null;
            try {
                URL url = new URL(imageUrl);
                bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);
            if(bitmap != null) {
                panImageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Same download as AadhaarImageLoader, shown in the Aadhaar back view.
     */
    public class AadhaarBackImageLoader extends AsyncTask {

        @Override
        public Object doInBackground(Object[] objects) {
            String imageUrl = (String) objects[0];
            Bitmap bitmap = null;
            try {
                URL url = new URL(imageUrl);
                bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);
            if(bitmap != null) {
                aadhaarBackImageView.setImageBitmap(bitmap);
            }
        }
    }
}
