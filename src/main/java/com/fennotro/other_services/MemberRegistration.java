/*
 * Collects a new member's personal and address details across two tabs and submits them as an
 * encrypted registration request. onCreate wires the views, requests the package list straight
 * away, and sends a pincode lookup whenever the pincode field reaches six characters.
 * onRegisterClick checks the fields in a fixed order and posts the form. Every request goes
 * through ApiRequest with this activity as its listener. onResponse decides how to read each reply
 * only from the shared currentRequest field, which is set just before each send. packageOptions is
 * filled from the packages reply and read by the package picker dialog.
 */
package com.fennotro.other_services;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.patil_recharge.R;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.ViewUtils;
import app.listeners.MemberRegistrationDateSetListener;
import app.listeners.MemberRegistrationItemClickListener;
import app.ui.text.FormUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberRegistration extends AppCompatActivity implements ResponseListener {

    public TabHost tabHost;
    public TextInputEditText businessNameInput, firstNameInput, lastNameInput, birthDateInput, addressInput, pincodeInput, cityInput, talukaInput, districtInput, stateInput, emailInput, mobileInput, gstNumberInput, packageInput;
    public TextView countryView, packageIdView;

    public AutoCompleteTextView accountTypeView;

    public Button registerButton;
    /**
     * Code of the request sent most recently. onResponse compares it with the constants below, so
     * it must be assigned before each ApiRequest is sent. Its start value of 0 matches none of
     * them, so a reply arriving before any assignment is ignored.
     */
    public Integer currentRequest = 0;
    /**
     * Request codes for currentRequest. Their values only need to differ from each other and from
     * 0.
     */
    public final Integer REQUEST_REGISTER = 1;
    public final Integer REQUEST_PINCODE = 3;
    public final Integer REQUEST_PACKAGES = 2;
    /**
     * Index of the personal tab, the first tab added in onCreate. The address tab added after it
     * is index 1, which onRegisterClick uses directly.
     */
    public static final int DEFAULT_TAB_INDEX = 0;

    /**
     * Choices shown in the package picker. Each packages reply replaces this with a new list, so a
     * picker opened before that reply arrives shows no rows.
     */
    public ArrayList<PackageOption> packageOptions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_registration);
        getSupportActionBar().setTitle(R.string.member_registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tabHost = findViewById(R.id.tabHost);
        // setup() has to run before addTab when the TabHost is looked up by id instead of being
        // hosted by a TabActivity.
        tabHost.setup();

        TabHost.TabSpec spec1 = tabHost.newTabSpec(getResources().getString(R.string.personal));
        spec1.setContent(R.id.tab1);
        spec1.setIndicator(getResources().getString(R.string.personal));
        tabHost.addTab(spec1);

        TabHost.TabSpec spec2 = tabHost.newTabSpec(getResources().getString(R.string.address));
        spec2.setContent(R.id.tab2);
        spec2.setIndicator(getResources().getString(R.string.address));
        tabHost.addTab(spec2);

        firstNameInput = findViewById(R.id.txtFirstName);
        lastNameInput = findViewById(R.id.txtLastName);
        mobileInput = findViewById(R.id.txtMobileNumber);
        emailInput = findViewById(R.id.txtEmailID);
        pincodeInput = findViewById(R.id.txtPincode);
        registerButton = findViewById(R.id.btnRegister);
        packageInput = findViewById(R.id.txtSelectPackage);
        accountTypeView = findViewById(R.id.txtAccountType);
        packageIdView = findViewById(R.id.tvPackageID);

        businessNameInput = findViewById(R.id.txtBusinessName);
        gstNumberInput = findViewById(R.id.txtGSTNumber);
        birthDateInput = findViewById(R.id.txtBirthDate);

        // Labels for the account type dropdown. onRegisterClick maps these exact strings to
        // numeric type codes, so the labels and that mapping must stay in step.
        ArrayList<String> account = new ArrayList<>();

        account.add(getResources().getString(R.string.customer));
        account.add(getResources().getString(R.string.retailer));

        // The distributor choice is added only when the logged-in user's display id starts with
        // MD. For every other user the list holds two entries.
        if (AppUtils.userSession.customerDisplayId.startsWith("MD")) {
            account.add(getResources().getString(R.string.distributor));
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(MemberRegistration.this, R.layout.list_item, R.id.txt, account);
        accountTypeView.setAdapter(adapter);
        // Opens the whole list on a tap instead of waiting for typed text to filter it.
        accountTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountTypeView.showDropDown();
            }
        });

        Intent intent = getIntent();
        // When the caller passes a mobile number, it is shown and locked. The email is locked too
        // if it was also passed. Otherwise the email box gets a white background and loses its
        // compound drawables, and it is left enabled.
        if (intent.hasExtra("MobileNumber")) {
            mobileInput.setText(intent.getStringExtra("MobileNumber"));
            mobileInput.setEnabled(false);
            if (intent.hasExtra("EmailID")) {
                emailInput.setText(intent.getStringExtra("EmailID"));
                emailInput.setEnabled(false);
            } else {
                TextInputLayout emailInputLayout = findViewById(R.id.txtIpEmail);
                emailInputLayout.setBoxBackgroundColor(Color.WHITE);
                emailInput.setCompoundDrawables(null, null, null, null);
            }
        }

        cityInput = findViewById(R.id.txtCity);
        districtInput = findViewById(R.id.txtDistrict);
        stateInput = findViewById(R.id.txtState);
        talukaInput = findViewById(R.id.txtTaluka);
        addressInput = findViewById(R.id.txtAddress);
        countryView = findViewById(R.id.tvCountry);

        pincodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Look up taluka, district and state once a full pincode is entered
                if (FormUtils.getEditTextLength(pincodeInput) == 6) {
                    // Each edit that leaves exactly six characters sends a new lookup. For
                    // example, typing a sixth digit sends one, and replacing the last digit sends
                    // another.
                    HashMap<String, String> data = new HashMap<>();
                    FormUtils.putTextViewValue(pincodeInput, data, "pincode");
                    // Marks the reply as a pincode lookup, so onResponse fills taluka, district
                    // and state from it.
                    currentRequest = REQUEST_PINCODE;
                    new ApiRequest(MemberRegistration.this, MemberRegistration.this, ApiEndpoints.PINCODE, data, MemberRegistration.this, true).send();
                }
            }
        });

        // The package list is requested as soon as the screen opens, with an empty request body.
        currentRequest = REQUEST_PACKAGES;
        HashMap<String, String> data = new HashMap<>();
        new ApiRequest(MemberRegistration.this, MemberRegistration.this, ApiEndpoints.PACKAGES, data, MemberRegistration.this, true).send();

        packageInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MemberRegistration.this);
                builder.setTitle(R.string.select_package);

                ListView packageListView = new ListView(MemberRegistration.this);
                // The adapter is built from packageOptions at the moment of the click, so it shows
                // whatever list the latest packages reply produced. ArrayAdapter labels each row
                // with PackageOption.toString, which is the package name.
                ArrayAdapter<PackageOption> adapter = new ArrayAdapter<>(MemberRegistration.this, android.R.layout.simple_list_item_1, packageOptions);
                packageListView.setAdapter(adapter);

                builder.setView(packageListView);

                final AlertDialog dialog = builder.create();
                // show() is wrapped, so an exception while displaying the dialog is only logged
                // instead of ending the activity.
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // What happens when a package is picked is handled in
                // MemberRegistrationItemClickListener, which receives this activity, the list and
                // the dialog.
                packageListView.setOnItemClickListener(new MemberRegistrationItemClickListener(MemberRegistration.this, packageListView, dialog));
            }
        });

        birthDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();

                // A filled birth date such as 05/03/1990 opens the picker on that day, in the same
                // dd/MM/yyyy pattern used when submitting. An empty field leaves the calendar on
                // the current date.
                if (!FormUtils.textViewEquals(birthDateInput, "")) {
                    Date dob;
                    try {
                        dob = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateInput.getText().toString().trim());
                    } catch (ParseException e) {
                        dob = FormUtils.parseErrorDate(e);
                    }
                    cal.setTime(dob);
                }

                // Calendar.MONTH is zero-based, which is the same convention DatePickerDialog
                // uses, so the value is passed through unchanged.
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(MemberRegistration.this, new MemberRegistrationDateSetListener(MemberRegistration.this), year, month, day);
                FormUtils.showDatePickerMaxToday(datePickerDialog.getDatePicker(), datePickerDialog);
            }
        });

        ViewUtils.applyClickEffect(registerButton, packageInput, birthDateInput);

        // Each call replaces the field's filter array with a single filter that upper-cases
        // letters as they are typed or pasted.
        businessNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        firstNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        lastNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        addressInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        cityInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        talukaInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        districtInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        stateInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
    }

    /**
     * Runs the checks as one else-if chain, so only the first failing field is reported. That
     * field gets an error or a toast, its tab is brought forward and it takes focus. The request
     * is sent only when every check passes. Account type is checked first, then the personal-tab
     * fields, then the address-tab fields.
     */
    public void onRegisterClick(View view) {
        String gstno = FormUtils.getTextViewString(gstNumberInput);
        Boolean valid = false;

        if (!FormUtils.textViewEquals(accountTypeView, "")) {
            if (FormUtils.textViewEquals(firstNameInput, "")) {
                valid = false;
                firstNameInput.setError(getResources().getString(R.string.please_enter_first_name));
                tabHost.setCurrentTab(DEFAULT_TAB_INDEX);
                firstNameInput.requestFocus();
            } else if (FormUtils.textViewEquals(lastNameInput, "")) {
                valid = false;
                lastNameInput.setError(getResources().getString(R.string.please_enter_last_name));
                tabHost.setCurrentTab(DEFAULT_TAB_INDEX);
                lastNameInput.requestFocus();
            } else if (FormUtils.textViewEquals(mobileInput, "")) {
                valid = false;
                mobileInput.setError(getResources().getString(R.string.please_enter_mobile_number));
                tabHost.setCurrentTab(DEFAULT_TAB_INDEX);
                mobileInput.requestFocus();
            } else if (!FormUtils.textViewEquals(mobileInput, "") && FormUtils.getEditTextLength(mobileInput) != 10) {
                valid = false;
                mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                tabHost.setCurrentTab(DEFAULT_TAB_INDEX);
                mobileInput.requestFocus();
            } else if (FormUtils.textViewEquals(emailInput, "")) {
                valid = false;
                emailInput.setError(getResources().getString(R.string.please_enter_email_id));
                tabHost.setCurrentTab(DEFAULT_TAB_INDEX);
                emailInput.requestFocus();
            } else if (!FormUtils.textViewEquals(emailInput, "") && !Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()) {
                valid = false;
                emailInput.setError(getResources().getString(R.string.please_enter_valid_email_id));
                tabHost.setCurrentTab(DEFAULT_TAB_INDEX);
                emailInput.requestFocus();
            } else if (FormUtils.textViewEquals(packageIdView, "0")) {
                valid = false;
                AppUtils.showToast(MemberRegistration.this, MessageType.ERROR, getResources().getString(R.string.please_select_package));
                tabHost.setCurrentTab(DEFAULT_TAB_INDEX);
            } else if (!gstno.equals("") && (gstno.length() != 15 || !AppUtils.isValidGstin(gstno))) {
                valid = false;
                gstNumberInput.setError(getResources().getString(R.string.please_enter_valid_gst_number));
                gstNumberInput.requestFocus();
                tabHost.setCurrentTab(DEFAULT_TAB_INDEX);
            } else if (FormUtils.textViewEquals(birthDateInput, "")) {
                valid = false;
                AppUtils.showToast(MemberRegistration.this, MessageType.ERROR, getResources().getString(R.string.please_enter_birth_date));
                tabHost.setCurrentTab(DEFAULT_TAB_INDEX);
            } else if (FormUtils.textViewEquals(addressInput, "")) {
                valid = false;
                addressInput.setError(getResources().getString(R.string.please_enter_address));
                tabHost.setCurrentTab(1);
                addressInput.requestFocus();
            } else if (FormUtils.textViewEquals(pincodeInput, "")) {
                valid = false;
                pincodeInput.setError(getResources().getString(R.string.please_enter_pincode));
                tabHost.setCurrentTab(1);
                pincodeInput.requestFocus();
            } else if (!FormUtils.textViewEquals(pincodeInput, "") && FormUtils.getEditTextLength(pincodeInput) != 6) {
                valid = false;
                pincodeInput.setError(getResources().getString(R.string.please_enter_valid_pincode));
                tabHost.setCurrentTab(1);
                pincodeInput.requestFocus();
            } else if (FormUtils.textViewEquals(cityInput, "")) {
                valid = false;
                cityInput.setError(getResources().getString(R.string.please_enter_village));
                tabHost.setCurrentTab(1);
                cityInput.requestFocus();
            } else if (FormUtils.textViewEquals(talukaInput, "")) {
                valid = false;
                talukaInput.setError(getResources().getString(R.string.please_enter_taluka));
                tabHost.setCurrentTab(1);
                talukaInput.requestFocus();
            } else if (FormUtils.textViewEquals(districtInput, "")) {
                valid = false;
                districtInput.setError(getResources().getString(R.string.please_enter_district));
                tabHost.setCurrentTab(1);
                districtInput.requestFocus();
            } else if (FormUtils.textViewEquals(stateInput, "")) {
                valid = false;
                stateInput.setError(getResources().getString(R.string.please_enter_state));
                tabHost.setCurrentTab(1);
                stateInput.requestFocus();
            } else {
                valid = true;
            }
        } else {
            valid = false;
            AppUtils.showToast(MemberRegistration.this, MessageType.ERROR, getResources().getString(R.string.please_select_account_type));
            tabHost.setCurrentTab(DEFAULT_TAB_INDEX);
        }

        // Business name is not among the checked fields, so it may be sent empty.
        if (valid) {
            HashMap<String, String> data = new HashMap<>();
            String input = FormUtils.getTextViewString(accountTypeView);
            String customer;
            // Maps the chosen label to a type code: customer gives 6, retailer 5 and distributor
            // 4. Any other text, such as an unmatched value, gives an empty code.
            if (input.equals(getResources().getString(R.string.customer))) {
                customer = String.valueOf(6);
            } else if (input.equals(getResources().getString(R.string.retailer))) {
                customer = String.valueOf(5);
            } else if (input.equals(getResources().getString(R.string.distributor))) {
                customer = String.valueOf(4);
            } else {
                customer = "";
            }
            // Values built in code, namely this type code, the birth date and the upline id, are
            // passed through AppUtils.encrypt before being put in the map. Values read from views
            // go through FormUtils.putTextViewValue.
            data.put("customer_type", AppUtils.encrypt(customer));
            FormUtils.putTextViewValue(businessNameInput, data, "business_name");
            FormUtils.putTextViewValue(gstNumberInput, data, "gst_number");
            FormUtils.putTextViewValue(firstNameInput, data, "first_name");
            FormUtils.putTextViewValue(lastNameInput, data, "last_name");

            // Converts the picker format to year-month-day. For example, 05/03/1990 becomes
            // 1990-03-05. If parsing fails, the empty string is what gets encrypted and sent.
            String formatedBirthDate = "";
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateInput.getText().toString().trim());
                formatedBirthDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            data.put("date_of_birth", AppUtils.encrypt(formatedBirthDate));
            FormUtils.putTextViewValue(addressInput, data, "address");
            FormUtils.putTextViewValue(cityInput, data, "village");
            FormUtils.putTextViewValue(pincodeInput, data, "pincode");
            FormUtils.putTextViewValue(talukaInput, data, "taluka");
            FormUtils.putTextViewValue(districtInput, data, "district");
            FormUtils.putTextViewValue(stateInput, data, "state");
            FormUtils.putTextViewValue(emailInput, data, "email");
            FormUtils.putTextViewValue(mobileInput, data, "mobile");

            // The new member's upline is the logged-in customer, taken from AppUtils.customerId.
            data.put("upline_id", AppUtils.encrypt(AppUtils.customerId));

            FormUtils.putTextViewValue(packageIdView, data, "package_id");

            // Set before sending, so the reply is read as a registration result.
            currentRequest = REQUEST_REGISTER;
            new ApiRequest(MemberRegistration.this, MemberRegistration.this, ApiEndpoints.REGISTER, data, MemberRegistration.this, true).send();
        }
    }

    @Override
    public void onResponse(String response, boolean hasError) {
        if (hasError)
            return;
        if (currentRequest.compareTo(REQUEST_REGISTER) == 0) {
            if (response.equals(ResponseCode.responseCode36.toString()))
                // Registration Successful
            {
                AppUtils.showToast(MemberRegistration.this, MessageType.SUCCESS, getResources().getString(R.string.registration_successful));
                // Only a successful registration closes the form. A failure or duplicate email
                // leaves it open for correction.
                finish();
            } else if (response.equals(ResponseCode.responseCode37.toString())) {
                // Registration Failed
                AppUtils.showToast(MemberRegistration.this, MessageType.ERROR, getResources().getString(R.string.registration_failed));
            } else if (response.equals(ResponseCode.responseCode38.toString())) {
                // Email ID Already Exists
                AppUtils.showToast(MemberRegistration.this, MessageType.INFO, getResources().getString(R.string.email_id_already_exists));
            }
        } else if (currentRequest.compareTo(REQUEST_PINCODE) == 0) {
            // The pincode reply is either code 41 or a JSON object with taluka, district and state
            // keys. The fields are set in that order, so if a later key is missing, the fields
            // already set keep their new values and the JSONException is only logged. The country
            // is always set to India on success.
            if (response.equals(ResponseCode.responseCode41.toString())) {
                // Invalid Pincode
                AppUtils.showToast(MemberRegistration.this, MessageType.WARNING, getResources().getString(R.string.invalid_pincode));
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    talukaInput.setText(jsonObject.getString("taluka"));
                    districtInput.setText(jsonObject.getString("district"));
                    stateInput.setText(jsonObject.getString("state"));
                    countryView.setText("India");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (currentRequest.compareTo(REQUEST_PACKAGES) == 0) {
            // A fresh list is created before parsing. The reply is expected as a JSON array of
            // objects with package_id and package_name. If an element fails to parse, the packages
            // read before it stay in the list.
            packageOptions = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String packageId = jsonObject.getString("package_id");
                    String packageName = jsonObject.getString("package_name");
                    packageOptions.add(new PackageOption(packageId, packageName));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pairs a package id with its display name. toString returns the name, so list adapters show
     * the name.
     */
    public class PackageOption {
        public String packageId;
        public String packageName;

        public PackageOption(String packageId, String packageName) {
            this.packageId = packageId;
            this.packageName = packageName;
        }

        @Override
        public String toString() {
            return packageName;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
