/*
 * Collects a new account's details on one form, checks them, and passes them as a map to
 * CustomerVerifyOTP for the OTP step. Three server lookups share one callback: a six-character
 * pincode fills the location fields, and the mobile and email check buttons lock each field once
 * the server accepts it. currentVerifyMode is set just before each request so onResponse knows
 * which reply it is reading. onRegisterClick validates fields in a fixed order and stops at the
 * first failure, and a RESULT_OK from the OTP screen closes this one. The screen finishes at once
 * when login credentials are already stored; otherwise it reads a refer code from an incoming
 * dynamic link.
 */
package com.fennotro;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.patil_recharge.R;

import com.google.android.gms.tasks.OnSuccessListener;
import app.ui.text.FormUtils;
import app.ui.listeners.AppConstants;
import app.ui.listeners.CustomerRegistrationDateListener;
import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.UiStyles;
import app.common.ViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

/**
 * Implements ResponseListener so that every ApiRequest started here reports back to onResponse on
 * this same activity.
 */
public class CustomerRegistration extends AppCompatActivity implements ResponseListener {

    /**
     * birthDate holds text in dd/MM/yyyy form, the pattern that both the date picker click handler
     * and onRegisterClick parse.
     */
    public EditText firstName, lastName, mobileNumber, emailId, pincode, businessName, gstNumber, birthDate;
    public AutoCompleteTextView accountType;
    public TextView countryView;
    public Button registerButton, mobileVerifyButton, emailVerifyButton;
    public CheckBox termsCheckBox;
    public LinearLayout emailOtpLayout;
    public TextInputLayout mobileInputLayout, emailInputLayout;

    /**
     * Location fields: taluka, district and state are filled by the pincode lookup but stay
     * editable, and city is sent to the server under the key village.
     */
    public EditText address, city, taluka, district, state;

    /**
     * Says which lookup the next onResponse reply belongs to; it stays 0 until the first request,
     * and onResponse ignores replies in that mode.
     */
    public Integer currentVerifyMode = 0;
    /**
     * The modes are compared in onResponse with compareTo, so the boxed Integer values match by
     * value rather than by object identity.
     */
    public final Integer PINCODE_MODE = 1;
    public final Integer MOBILE_MODE = 2;
    public final Integer EMAIL_MODE = 3;

    /**
     * Stays empty unless a dynamic link with a referrer parameter sets it; it is sent as
     * refer_code either way.
     */
    public String referCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_registration);

        getSupportActionBar().setTitle(R.string.registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mobileInputLayout = findViewById(R.id.txtIpMobileNumber);
        emailInputLayout = findViewById(R.id.txtIpEmail);
        emailOtpLayout = findViewById(R.id.linearLayout);

        accountType = findViewById(R.id.txtAccount);
        firstName = findViewById(R.id.txtFirstName);
        lastName = findViewById(R.id.txtLastName);
        mobileNumber = findViewById(R.id.txtMobileNumber);
        emailId = findViewById(R.id.txtEmailID);
        pincode = findViewById(R.id.txtPincode);
        registerButton = findViewById(R.id.btnRegister);
        termsCheckBox = findViewById(R.id.cbTerms);
        businessName = findViewById(R.id.txtBusinessName);
        gstNumber = findViewById(R.id.txtGSTNumber);
        birthDate = findViewById(R.id.txtBirthDate);
        mobileVerifyButton = findViewById(R.id.btnMobileVerify);
        emailVerifyButton = findViewById(R.id.btnEmailVerify);

        // Email entry stays hidden until onResponse accepts the mobile number, so the email can
        // only be checked after the mobile check passes.
        emailInputLayout.setVisibility(View.GONE);
        emailOtpLayout.setVisibility(View.GONE);
        emailVerifyButton.setVisibility(View.GONE);

        // Chooses the link text by the app's language code; any code other than hi or mr falls
        // back to the English text.
        String lang = AppUtils.getLanguageCode(CustomerRegistration.this);
        String title;
        if (lang.equals("hi")) {
            title = "नियम और शर्तों"; // 'हिन्दी' (Hindi)
        } else if (lang.equals("mr")) {
            title = "अटी व शर्तींशी"; // 'मराठी' (Marathi)
        } else {
            title = "Terms and Conditions"; // English
        }

        // Tapping the terms text opens WebViewActivity on the terms URL, with the title taken from
        // the string resources rather than from the link text chosen above.
        Pair<String, View.OnClickListener> link = new Pair<>(title, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent webViewIntent = new Intent(CustomerRegistration.this, WebViewActivity.class);
                webViewIntent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                webViewIntent.putExtra("Url", AppConstants.TERMS_AND_CONDITIONS_URL);
                startActivity(webViewIntent);
            }
        });

        AppUtils.setClickableLinks(termsCheckBox, new Pair[]{link});

        // The list order only affects display; onRegisterClick turns the chosen text back into a
        // type code by comparing it with these same localized strings.
        List<String> items = new ArrayList<>();
        items.add(getResources().getString(R.string.customer));
        items.add(getResources().getString(R.string.retailer));

        ArrayAdapter<String> itemAdapter = new ArrayAdapter<String>(this, R.layout.list_item, R.id.txt, items);
        accountType.setAdapter(itemAdapter);

        // Opens the list on a plain tap, so a type can be chosen without typing anything.
        accountType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountType.showDropDown();
            }
        });

        city = findViewById(R.id.txtCity);
        district = findViewById(R.id.txtDistrict);
        state = findViewById(R.id.txtState);
        taluka = findViewById(R.id.txtTaluka);
        address = findViewById(R.id.txtAddress);
        countryView = findViewById(R.id.tvCountry);

        pincode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A complete pincode fills in taluka, district and state from the server
                if (FormUtils.getEditTextLength(pincode) == 6) {
                    // Runs on every edit that leaves exactly six characters, so deleting and
                    // retyping one digit sends another lookup.
                    HashMap<String, String> postData = new HashMap<>();
                    FormUtils.putTextViewValue(pincode, postData, "pincode");

                    // Set before sending so that the reply is parsed as pincode details rather
                    // than as a mobile or email check result.
                    currentVerifyMode = PINCODE_MODE;
                    ApiRequest apiRequest = new ApiRequest(CustomerRegistration.this, CustomerRegistration.this, ApiUrls.PINCODE_DETAILS_URL, postData, CustomerRegistration.this, true);
                    apiRequest.send();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        birthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar cal = Calendar.getInstance();

                int year, month, day;

                // An empty field opens the picker on today's date; otherwise it opens on the date
                // already entered.
                if (FormUtils.editTextEquals(birthDate, "")) {

                    year = cal.get(Calendar.YEAR);
                    month = cal.get(Calendar.MONTH);
                    day = cal.get(Calendar.DAY_OF_MONTH);
                } else {
                    Date date = null;
                    try {
                        // Parses the same dd/MM/yyyy pattern that onRegisterClick uses; for
                        // example 05/03/1990 gives year 1990, month 2 (Calendar months start at 0)
                        // and day 5.
                        date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDate.getText().toString().trim());
                    } catch (ParseException e) {
                        date = FormUtils.parseErrorDate(e);
                    }
                    cal.setTime(date);

                    year = cal.get(Calendar.YEAR);
                    month = cal.get(Calendar.MONTH);
                    day = cal.get(Calendar.DAY_OF_MONTH);
                }

                // The picked date goes to CustomerRegistrationDateListener, which is given this
                // activity.
                DatePickerDialog datePickerDialog = new DatePickerDialog(CustomerRegistration.this, new CustomerRegistrationDateListener(CustomerRegistration.this), year, month, day);

                FormUtils.showDatePickerMaxToday(datePickerDialog.getDatePicker(), datePickerDialog);
            }
        });

        ViewUtils.applyClickEffect(registerButton, birthDate, emailVerifyButton, mobileVerifyButton);

        // One AllCaps filter is shared by all the fields; setFilters replaces any filters a field
        // already had, including a maximum length set in the layout.
        InputFilter capitalizeAllCaps = new InputFilter.AllCaps();

        businessName.setFilters(new InputFilter[]{capitalizeAllCaps});
        firstName.setFilters(new InputFilter[]{capitalizeAllCaps});
        lastName.setFilters(new InputFilter[]{capitalizeAllCaps});
        address.setFilters(new InputFilter[]{capitalizeAllCaps});
        city.setFilters(new InputFilter[]{capitalizeAllCaps});
        taluka.setFilters(new InputFilter[]{capitalizeAllCaps});
        district.setFilters(new InputFilter[]{capitalizeAllCaps});
        state.setFilters(new InputFilter[]{capitalizeAllCaps});

        // When both username and password are stored in login_pref the screen finishes at once;
        // registration runs only when either one is missing.
        SharedPreferences loginPreferences = getSharedPreferences("login_pref", MODE_PRIVATE);
        if (!loginPreferences.contains("username") || !loginPreferences.contains("password")) {
            // Take the refer code from the dynamic link that opened the app, if any
            try {
                FirebaseDynamicLinks.getInstance()
                        .getDynamicLink(getIntent())
                        .addOnSuccessListener(this, new OnSuccessListener() {
                            @Override
                            public void onSuccess(Object o) {
                                // The result is null when the app was not opened from a dynamic
                                // link, which leaves referCode empty.
                                PendingDynamicLinkData linkData = (PendingDynamicLinkData) o;
                                Uri deepLink = null;
                                if (linkData != null) {
                                    deepLink = linkData.getLink();
                                }

                                if (deepLink != null) {
                                    // getBooleanQueryParameter is false when referrer is absent or
                                    // equals false or 0, and true for any other value; for example
                                    // ?referrer=AB12 makes AB12 the refer code, while ?referrer=0
                                    // leaves it empty.
                                    boolean isReferrer = deepLink.getBooleanQueryParameter("referrer", false);
                                    if (isReferrer) {
                                        String referrerUid = deepLink.getQueryParameter("referrer");
                                        if (referrerUid != null) {
                                            referCode = referrerUid;
                                        }
                                    }
                                }
                            }
                        })
                        .addOnFailureListener(this, new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                e.printStackTrace();
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies are ignored in every mode and leave the form as it was.
        if (!isError) {
            if (currentVerifyMode.compareTo(PINCODE_MODE) == 0) {
                // responseCode41 marks an unknown pincode; any other reply is parsed as JSON with
                // taluka, district and state keys.
                if (!response.equals(ResponseCode.responseCode41.toString())) {
                    try {
                        JSONObject mainObject = new JSONObject(response);
                        taluka.setText(mainObject.getString("taluka"));
                        district.setText(mainObject.getString("district"));
                        state.setText(mainObject.getString("state"));
                        countryView.setText("India");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.showToast(CustomerRegistration.this, UiStyles.ERROR, getResources().getString(R.string.invalid_pincode));
                }
            } else if (currentVerifyMode.compareTo(MOBILE_MODE) == 0) {
                // responseCode39 accepts the number: the field is greyed out and disabled so the
                // checked number can't change, and email entry then appears. Other codes besides
                // 40 show nothing.
                if (response.equals(ResponseCode.responseCode39.toString())) {
                    mobileInputLayout.setBoxBackgroundColorResource(R.color.light_gray);
                    mobileInputLayout.setEnabled(false);
                    mobileVerifyButton.setVisibility(View.GONE);

                    emailInputLayout.setVisibility(View.VISIBLE);
                    emailVerifyButton.setVisibility(View.VISIBLE);
                } else if (response.equals(ResponseCode.responseCode40.toString())) {
                    AppUtils.showToast(CustomerRegistration.this, UiStyles.ERROR, getResources().getString(R.string.mobile_number_already_exists));
                }
            } else if (currentVerifyMode.compareTo(EMAIL_MODE) == 0) {
                // Accepting the email greys it out, shows the OTP row and hides the email check
                // button; responseCode40 means the email is already registered.
                if (response.equals(ResponseCode.responseCode39.toString())) {
                    emailInputLayout.setBoxBackgroundColorResource(R.color.light_gray);
                    emailInputLayout.setEnabled(false);
                    emailOtpLayout.setVisibility(View.VISIBLE);
                    emailVerifyButton.setVisibility(View.GONE);
                } else if (response.equals(ResponseCode.responseCode40.toString())) {
                    AppUtils.showToast(CustomerRegistration.this, UiStyles.ERROR, getResources().getString(R.string.email_id_already_exists));
                }
            }
        }
    }

    /**
     * Reports only the first failure, in a fixed order: GST, then account type, then each field
     * from top to bottom, so fixing one error can reveal the next one.
     */
    public void onRegisterClick(View v) {
        Boolean isValidate;

        // GST is optional. An empty value passes; otherwise it must be exactly 15 characters long
        // and pass AppUtils.isValidGstin.
        if (gstNumber.getText().toString().trim().equals("") || (gstNumber.getText().toString().trim().length() == 15 && AppUtils.isValidGstin(gstNumber.getText().toString().trim()))) {
            if (!FormUtils.autoCompleteTextEquals(accountType, "")) {
                if (FormUtils.editTextEquals(firstName, "")) {
                    firstName.setError(getResources().getString(R.string.please_enter_first_name));
                    firstName.requestFocus();
                    isValidate = false;
                } else if (FormUtils.editTextEquals(lastName, "")) {
                    lastName.setError(getResources().getString(R.string.please_enter_last_name));
                    lastName.requestFocus();
                    isValidate = false;
                } else if (FormUtils.editTextEquals(mobileNumber, "")) {
                    mobileNumber.setError(getResources().getString(R.string.please_enter_mobile_number));
                    mobileNumber.requestFocus();
                    isValidate = false;
                } else if (!FormUtils.editTextEquals(mobileNumber, "") && FormUtils.getEditTextLength(mobileNumber) != 10) {
                    mobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumber.requestFocus();
                    isValidate = false;
                } else if (FormUtils.editTextEquals(emailId, "")) {
                    emailId.setError(getResources().getString(R.string.please_enter_email_id));
                    emailId.requestFocus();
                    isValidate = false;
                } else if (!FormUtils.editTextEquals(emailId, "") && !Patterns.EMAIL_ADDRESS.matcher(emailId.getText().toString().trim()).matches()) {
                    emailId.setError(getResources().getString(R.string.please_enter_valid_email_id));
                    emailId.requestFocus();
                    isValidate = false;
                } else if (FormUtils.editTextEquals(birthDate, "")) {
                    // The birth date gets a toast rather than an inline error and does not take
                    // focus.
                    AppUtils.showToast(CustomerRegistration.this, UiStyles.WARNING, getResources().getString(R.string.please_enter_birth_date));
                    isValidate = false;
                } else if (FormUtils.editTextEquals(address, "")) {
                    address.setError(getResources().getString(R.string.please_enter_address));
                    address.requestFocus();
                    isValidate = false;
                } else if (FormUtils.editTextEquals(pincode, "")) {
                    pincode.setError(getResources().getString(R.string.please_enter_pincode));
                    pincode.requestFocus();
                    isValidate = false;
                } else if (!FormUtils.editTextEquals(pincode, "") && FormUtils.getEditTextLength(pincode) != 6) {
                    pincode.setError(getResources().getString(R.string.please_enter_valid_pincode));
                    pincode.requestFocus();
                    isValidate = false;
                } else if (FormUtils.editTextEquals(city, "")) {
                    city.setError(getResources().getString(R.string.please_enter_village));
                    city.requestFocus();
                    isValidate = false;
                } else if (FormUtils.editTextEquals(taluka, "")) {
                    taluka.setError(getResources().getString(R.string.please_enter_taluka));
                    taluka.requestFocus();
                    isValidate = false;
                } else if (FormUtils.editTextEquals(district, "")) {
                    district.setError(getResources().getString(R.string.please_enter_district));
                    district.requestFocus();
                    isValidate = false;
                } else if (FormUtils.editTextEquals(state, "")) {
                    state.setError(getResources().getString(R.string.please_enter_state));
                    state.requestFocus();
                    isValidate = false;
                } else if (!termsCheckBox.isChecked()) {
                    AppUtils.showToast(CustomerRegistration.this, UiStyles.WARNING, getResources().getString(R.string.please_check_terms_and_conditions));
                    isValidate = false;
                } else {
                    isValidate = true;
                }
            } else {
                AppUtils.showToast(CustomerRegistration.this, UiStyles.WARNING, getResources().getString(R.string.please_select_account_type));
                isValidate = false;
            }
        } else {
            gstNumber.setError(getResources().getString(R.string.please_enter_valid_gst_number));
            gstNumber.requestFocus();
            isValidate = false;
        }

        if (isValidate) {
            HashMap<String, String> registrationDetails = new HashMap<>();
            // Type code 6 is used for the customer label and 5 for retailer, or an empty string if
            // neither matches; the match is on the displayed, localized text.
            registrationDetails.put("customer_type", FormUtils.getTextViewString(accountType).equals(getResources().getString(R.string.customer)) ? String.valueOf(6) : (FormUtils.getTextViewString(accountType).equals(getResources().getString(R.string.retailer)) ? String.valueOf(5) : ""));
            registrationDetails.put("business_name", businessName.getText().toString().trim());
            registrationDetails.put("gst_number", gstNumber.getText().toString().trim());
            registrationDetails.put("first_name", firstName.getText().toString().trim());
            registrationDetails.put("last_name", lastName.getText().toString().trim());

            // Converts dd/MM/yyyy to yyyy-MM-dd, for example 05/03/1990 becomes 1990-03-05; if
            // parsing fails, date_of_birth is sent empty.
            String dob = "";
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDate.getText().toString().trim());
                dob = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            registrationDetails.put("date_of_birth", dob);
            registrationDetails.put("address", address.getText().toString().trim());
            registrationDetails.put("village", city.getText().toString().trim());
            registrationDetails.put("pincode", pincode.getText().toString().trim());
            registrationDetails.put("taluka", taluka.getText().toString().trim());
            registrationDetails.put("district", district.getText().toString().trim());
            registrationDetails.put("state", state.getText().toString().trim());
            registrationDetails.put("email", emailId.getText().toString().trim());
            registrationDetails.put("mobile", mobileNumber.getText().toString().trim());
            registrationDetails.put("refer_code", referCode);

            // Nothing is sent to the server here: the map goes to CustomerVerifyOTP, and request
            // code 9999 ties its result back to onActivityResult.
            Intent verifyOTPIntent = new Intent(CustomerRegistration.this, CustomerVerifyOTP.class);
            verifyOTPIntent.putExtra("CustomerDetails", registrationDetails);
            startActivityForResult(verifyOTPIntent, 9999);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK closes this screen; any other result leaves the form filled in for
        // another try.
        if (requestCode == 9999) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    public void onVerifyMobileClick(View v) {
        // The check request is sent only when FormUtils accepts the number; otherwise the field
        // shows an inline error and takes focus.
        if (FormUtils.isValidEditText(mobileNumber)) {
            HashMap<String, String> postData = new HashMap<>();
            FormUtils.putTextViewValue(mobileNumber, postData, "mobile");

            // Set before sending so that onResponse reads the reply as a mobile check.
            currentVerifyMode = MOBILE_MODE;
            ApiRequest apiRequest = new ApiRequest(CustomerRegistration.this, CustomerRegistration.this, ApiUrls.CHECK_MOBILE_URL, postData, CustomerRegistration.this, true);
            apiRequest.send();
        } else {
            mobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileNumber.requestFocus();
        }
    }

    public void onVerifyEmailClick(View v) {
        // The email must match Android's EMAIL_ADDRESS pattern before the server is asked; the
        // mode is switched only when a request is actually sent.
        if (Patterns.EMAIL_ADDRESS.matcher(emailId.getText().toString().trim()).matches()) {
            HashMap<String, String> postData = new HashMap<>();
            FormUtils.putTextViewValue(emailId, postData, "email");

            currentVerifyMode = EMAIL_MODE;
            ApiRequest apiRequest = new ApiRequest(CustomerRegistration.this, CustomerRegistration.this, ApiUrls.CHECK_EMAIL_URL, postData, CustomerRegistration.this, true);
            apiRequest.send();
        } else {
            emailId.setError(getResources().getString(R.string.please_enter_valid_email_id));
            emailId.requestFocus();
        }
    }
}
