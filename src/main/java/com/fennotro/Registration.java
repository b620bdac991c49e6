/*
 * Registration screen that collects personal and address details over two tabs, checks them in a
 * fixed order, and posts them to the registration API. Entering a six-character pincode fires a
 * separate lookup whose reply fills taluka, district, state and country. Both requests report to
 * onResponse on this activity, which uses the shared requestType field to tell which reply it is
 * handling. A successful registration reply closes the screen, and other known replies show an
 * error toast.
 */
package com.fennotro;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.patil_recharge.R;

import app.ui.listeners.AppConstants;
import app.ui.listeners.RegistrationDateListener;
import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.ViewUtils;

import app.ui.text.FormUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Registration extends AppCompatActivity implements ResponseListener {

    public static final int ZERO = 0;
    public AutoCompleteTextView accountTypeField;
    public EditText firstNameField, lastNameField, mobileField, emailField, pincodeField, businessNameField, gstNumberField, birthDateField, cityField, districtField, stateField, talukaField, addressField;
    public TextInputLayout gstLayout, birthDateLayout, emailLayout;
    public TextView countryView;
    public Button registerButton;
    public CheckBox termsCheckBox;
    public TabHost tabHost;

    /**
     * Shared by both requests and set just before each send. onResponse reads it to pick a branch,
     * so a reply is handled according to whichever request was sent last.
     */
    public Integer requestType = 0;
    public final Integer REGISTER_REQUEST = 1, PINCODE_REQUEST = 3;
    /**
     * Kept at its initial value unless the launching intent carries a ReferCode extra. It is sent
     * encrypted as refer_code on registration.
     */
    public String referCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        getSupportActionBar().setTitle(R.string.registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tabHost = findViewById(R.id.tabHost);
        tabHost.setup();

        TabHost.TabSpec tab1 = tabHost.newTabSpec(getResources().getString(R.string.personal));
        tab1.setContent(R.id.tab1);
        tab1.setIndicator(getResources().getString(R.string.personal));
        tabHost.addTab(tab1);

        TabHost.TabSpec tab2 = tabHost.newTabSpec(getResources().getString(R.string.address));
        tab2.setContent(R.id.tab2);
        tab2.setIndicator(getResources().getString(R.string.address));
        tabHost.addTab(tab2);

        accountTypeField = findViewById(R.id.txtAccount);
        firstNameField = findViewById(R.id.txtFirstName);
        lastNameField = findViewById(R.id.txtLastName);
        mobileField = findViewById(R.id.txtMobileNumber);
        emailField = findViewById(R.id.txtEmailID);
        pincodeField = findViewById(R.id.txtPincode);
        registerButton =  findViewById(R.id.btnRegister);
        termsCheckBox = findViewById(R.id.cbTerms);
        businessNameField = findViewById(R.id.txtBusinessName);
        gstNumberField = findViewById(R.id.txtGSTNumber);
        birthDateField = findViewById(R.id.txtBirthDate);

        gstLayout = findViewById(R.id.txtIpGSTNumber);
        birthDateLayout = findViewById(R.id.txtIpBirthDate);
        emailLayout = findViewById(R.id.txtIpEmail);

        // The link label is picked by the device language code so it matches text in the localized
        // checkbox label. setClickableLinks pairs it with the listener so tapping that text opens
        // the terms page in WebViewActivity.
        String termsAndConditionsString = "";
        if (AppUtils.getLanguageCode(this).equals("hi")) {
            termsAndConditionsString = "नियम और शर्तों";
        } else if (AppUtils.getLanguageCode(this).equals("mr")) {
            termsAndConditionsString = "अटी व शर्तींशी";
        } else {
            termsAndConditionsString = "Terms and Conditions";
        }
        Pair<String, View.OnClickListener> pair = new Pair<>(termsAndConditionsString, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Registration.this, WebViewActivity.class);
                i.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                i.putExtra("Url", AppConstants.TERMS_AND_CONDITIONS_URL);
                startActivity(i);
            }
        });
        AppUtils.setClickableLinks(termsCheckBox, new Pair[]{pair});

        // Prefilling needs both MobileNumber and ReferCode; with only one of them, nothing is
        // filled or locked. The email is locked only when it is also supplied, and locked fields
        // cannot be edited before submitting.
        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("ReferCode")) {
            mobileField.setText(intent.getStringExtra("MobileNumber"));
            mobileField.setEnabled(false);

            if (intent.hasExtra("EmailID")) {
                emailField.setText(intent.getStringExtra("EmailID"));
                emailField.setEnabled(false);
            }
            referCode = intent.getStringExtra("ReferCode");
        }

        // onRegisterClick maps the chosen text back to an account type by comparing it with these
        // same two resource strings, so the labels here and there must stay identical.
        ArrayList<String> dropDownList = new ArrayList<>();
        dropDownList.add(getResources().getString(R.string.customer));
        dropDownList.add(getResources().getString(R.string.retailer));

        ArrayAdapter<String> adp = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, dropDownList);
        accountTypeField.setAdapter(adp);
        // Showing the list on click lets a single tap open the choices, without typing to trigger
        // completion.
        accountTypeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountTypeField.showDropDown();
            }
        });

        cityField = findViewById(R.id.txtCity);
        districtField = findViewById(R.id.txtDistrict);
        stateField = findViewById(R.id.txtState);
        talukaField = findViewById(R.id.txtTaluka);
        addressField = findViewById(R.id.txtAddress);
        countryView = findViewById(R.id.tvCountry);

        pincodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A complete pincode triggers a lookup of taluka, district and state
                if (FormUtils.getEditTextLength(pincodeField) == 6) {
                    HashMap<String, String> params = new HashMap<>();
                    FormUtils.putTextViewValue(pincodeField, params, "pincode");

                    // This is set before sending so that onResponse parses the reply as taluka,
                    // district and state JSON, not as a registration result code.
                    requestType = PINCODE_REQUEST;
                    new ApiRequest(Registration.this, Registration.this, ApiUrls.PINCODE_DETAILS, params, Registration.this, true).send();
                }
            }
        });

        birthDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today unless the field already holds a date. In that case
                // the text is parsed as dd/MM/yyyy: "15/08/1990" gives year 1990, month 7
                // (Calendar months start at zero) and day 15. If parsing fails,
                // FormUtils.parseErrorDate supplies the date instead.
                final Calendar cal = Calendar.getInstance();
                Date date = null;
                if (!FormUtils.textViewEquals(birthDateField, "")) {
                    try {
                        date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateField.getText().toString().trim());
                    } catch (ParseException e) {
                        date = FormUtils.parseErrorDate(e);
                    }
                    cal.setTime(date);
                }
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                // The chosen date is delivered to RegistrationDateListener, which is given this
                // activity.
                DatePickerDialog datePickerDialog = new DatePickerDialog(Registration.this, new RegistrationDateListener(Registration.this), year, month, day);
                FormUtils.showDatePickerMaxToday(datePickerDialog.getDatePicker(), datePickerDialog);
            }
        });

        ViewUtils.applyClickEffect(registerButton, birthDateField);

        // setFilters replaces any filters already on a field, so these fields keep only the
        // upper-case filter. Text typed or set into them is converted to capitals.
        businessNameField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        firstNameField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        lastNameField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        addressField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        cityField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        talukaField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        districtField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        stateField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
    }

    /**
     * Checks run in a fixed order and stop at the first failure. The offending field gets an error
     * and focus, and the tab that holds it is brought forward (0 personal, 1 address). For
     * example, a form complete except for the pincode switches to tab 1, flags the pincode and
     * sends nothing. Only when every check passes are the parameters built and the registration
     * request sent.
     */
    public void onRegisterClick(View view) {
        Boolean isValid = false;

        String gstNo = FormUtils.getTextViewString(gstNumberField);
        // GST is optional. An empty value passes, but any other value must be exactly 15
        // characters and also pass AppUtils.isValidGstin.
        if (!gstNo.equals("") && (gstNo.length() != 15 || !AppUtils.isValidGstin(gstNo))) {
            isValid = false;
            gstNumberField.setError(getResources().getString(R.string.please_enter_valid_gst_number));
            gstNumberField.requestFocus();
            tabHost.setCurrentTab(0);
        } else if (FormUtils.textViewEquals(accountTypeField, "")) {
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_select_account_type));
            isValid = false;
            tabHost.setCurrentTab(0);
        } else if (FormUtils.textViewEquals(firstNameField, "")) {
            firstNameField.setError(getResources().getString(R.string.please_enter_first_name));
            tabHost.setCurrentTab(0);
            firstNameField.requestFocus();
            isValid = false;
        } else if (FormUtils.textViewEquals(lastNameField, "")) {
            lastNameField.setError(getResources().getString(R.string.please_enter_last_name));
            tabHost.setCurrentTab(0);
            lastNameField.requestFocus();
            isValid = false;
        } else if (FormUtils.textViewEquals(mobileField, "")) {
            mobileField.setError(getResources().getString(R.string.please_enter_mobile_number));
            tabHost.setCurrentTab(0);
            mobileField.requestFocus();
            isValid = false;
        } else if (!FormUtils.textViewEquals(mobileField, "") && FormUtils.getEditTextLength(mobileField) != 10) {
            mobileField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            tabHost.setCurrentTab(0);
            mobileField.requestFocus();
            isValid = false;
        } else if (FormUtils.textViewEquals(emailField, "")) {
            emailField.setError(getResources().getString(R.string.please_enter_email_id));
            tabHost.setCurrentTab(0);
            emailField.requestFocus();
            isValid = false;
        } else if (!FormUtils.textViewEquals(emailField, "") && !Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()) {
            emailField.setError(getResources().getString(R.string.please_enter_valid_email_id));
            tabHost.setCurrentTab(0);
            emailField.requestFocus();
            isValid = false;
        } else if (FormUtils.textViewEquals(birthDateField, "")) {
            isValid = false;
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_birth_date));
            tabHost.setCurrentTab(0);
        } else if (FormUtils.textViewEquals(addressField, "")) {
            addressField.setError(getResources().getString(R.string.please_enter_address));
            tabHost.setCurrentTab(1);
            addressField.requestFocus();
            isValid = false;
        } else if (FormUtils.textViewEquals(pincodeField, "")) {
            pincodeField.setError(getResources().getString(R.string.please_enter_pincode));
            tabHost.setCurrentTab(1);
            pincodeField.requestFocus();
            isValid = false;
        } else if (!FormUtils.textViewEquals(pincodeField, "") && FormUtils.getEditTextLength(pincodeField) != 6) {
            pincodeField.setError(getResources().getString(R.string.please_enter_valid_pincode));
            tabHost.setCurrentTab(1);
            pincodeField.requestFocus();
            isValid = false;
        } else if (FormUtils.textViewEquals(cityField, "")) {
            cityField.setError(getResources().getString(R.string.please_enter_village));
            tabHost.setCurrentTab(1);
            cityField.requestFocus();
            isValid = false;
        } else if (FormUtils.textViewEquals(talukaField, "")) {
            talukaField.setError(getResources().getString(R.string.please_enter_taluka));
            tabHost.setCurrentTab(1);
            talukaField.requestFocus();
            isValid = false;
        } else if (FormUtils.textViewEquals(districtField, "")) {
            districtField.setError(getResources().getString(R.string.please_enter_district));
            tabHost.setCurrentTab(1);
            districtField.requestFocus();
            isValid = false;
        } else if (FormUtils.textViewEquals(stateField, "")) {
            stateField.setError(getResources().getString(R.string.please_enter_state));
            tabHost.setCurrentTab(1);
            stateField.requestFocus();
            isValid = false;
        } else if (!termsCheckBox.isChecked()) {
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_check_terms_and_conditions));
            isValid = false;
        } else {
            isValid = true;
        }

        if (isValid) {
            HashMap<String, String> params = new HashMap<>();

            // The label from the dropdown becomes a numeric code: the customer string sends 6, and
            // the retailer string sends 5.
            String accountType = "";
            if (FormUtils.getTextViewString(accountTypeField).equals(getResources().getString(R.string.customer))) {
                accountType = String.valueOf(6);
            } else if (FormUtils.getTextViewString(accountTypeField).equals(getResources().getString(R.string.retailer))) {
                accountType = String.valueOf(5);
            }
            // customer_type, date_of_birth and refer_code are passed through AppUtils.encrypt here
            // directly; every other field goes through FormUtils.putTextViewValue.
            params.put("customer_type", AppUtils.encrypt(accountType));
            FormUtils.putTextViewValue(businessNameField, params, "business_name");
            FormUtils.putTextViewValue(firstNameField, params, "first_name");
            FormUtils.putTextViewValue(lastNameField, params, "last_name");
            FormUtils.putTextViewValue(gstNumberField, params, "gst_number");

            // The displayed dd/MM/yyyy date is reformatted for the API as yyyy-MM-dd, so
            // "05/03/1992" is sent as "1992-03-05". If parsing fails, the stack trace is printed
            // and birthDate keeps its initial value.
            String birthDate = "";
            Date date = null;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateField.getText().toString().trim());
                birthDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            params.put("date_of_birth", AppUtils.encrypt(birthDate));

            FormUtils.putTextViewValue(emailField, params, "email");
            FormUtils.putTextViewValue(addressField, params, "address");
            FormUtils.putTextViewValue(cityField, params, "village");
            FormUtils.putTextViewValue(pincodeField, params, "pincode");
            FormUtils.putTextViewValue(talukaField, params, "taluka");
            FormUtils.putTextViewValue(districtField, params, "district");
            FormUtils.putTextViewValue(stateField, params, "state");
            FormUtils.putTextViewValue(mobileField, params, "mobile");
            params.put("refer_code", AppUtils.encrypt(referCode));

            // This marks the pending reply as a registration result before sending, so onResponse
            // compares it against the registration codes.
            requestType = REGISTER_REQUEST;
            new ApiRequest(Registration.this, Registration.this, ApiUrls.REGISTRATION, params, Registration.this, true).send();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Replies flagged as errors are ignored here entirely. No toast is shown and no field
        // changes.
        if (!isError) {
            if (requestType.compareTo(REGISTER_REQUEST) == ZERO) {
                // The reply is compared as a whole string with the ResponseCode values. Only the
                // first code closes the screen with a success toast; any reply matching none of
                // the three codes is ignored.
                if (response.equals(ResponseCode.responseCode36.toString())) {
                    AppUtils.showToast(this, MessageType.SUCCESS, getResources().getString(R.string.registration_successful));
                    finish();
                } else if (response.equals(ResponseCode.responseCode37.toString())) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.registration_failed));
                } else if (response.equals(ResponseCode.responseCode38.toString())) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.email_id_already_exists));
                }
            } else if (requestType.compareTo(PINCODE_REQUEST) == ZERO) {
                // A reply equal to responseCode41 gets a warning toast, and any other reply is
                // parsed as a JSON object.
                if (response.equals(ResponseCode.responseCode41.toString())) {
                    AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.invalid_pincode));
                } else {
                    try {
                        // Fields are filled in order, so if a key is missing, the fields set
                        // before it keep their new text and the rest stay unchanged. The exception
                        // is only printed. The country label is set to the fixed text "India" only
                        // when all three keys are present.
                        JSONObject jsonObject = new JSONObject(response);
                        talukaField.setText(jsonObject.getString("taluka"));
                        districtField.setText(jsonObject.getString("district"));
                        stateField.setText(jsonObject.getString("state"));
                        countryView.setText("India");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves like the back button, which ends this activity, before the
        // superclass result is returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
