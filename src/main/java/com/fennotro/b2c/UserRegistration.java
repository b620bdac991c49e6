/*
 * Collects registration details for a user whose name, email, photo URL and optional phone number
 * arrive in the launching intent. It checks the mobile number with the server and then hands off
 * to UserRegVerifyOTP to verify a code. Mobile checks and pincode lookups both reply through the
 * single onResponse callback, so requestType is set just before each send to tell the replies
 * apart. A six-character pincode triggers a lookup that fills taluka, district, state and country.
 * When the verification screen returns success, this activity passes the collected details and a
 * customer type back to its caller and closes.
 */
package com.fennotro.b2c;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.LoginActivity;
import com.fennotro.patil_recharge.R;

import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.BitmapLruCache;
import app.common.MessageType;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.ViewUtils;
import app.common.VolleySingleton;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegistration extends AppCompatActivity implements ResponseListener {

    public TextView nameText, emailText, countryText;
    public TextInputEditText mobileInput, cityInput, districtInput, stateInput, talukaInput, addressInput, pincodeInput, businessNameInput;
    public Button verifyMobileButton;
    public RadioButton retailerRadio;
    public LinearLayout addressLayout;

    public NetworkImageView photoView;

    /**
     * requestType records which request was sent last: 1 for mobile and 2 for pincode. The initial
     * 0 matches neither branch in onResponse, so any reply before a send is ignored.
     */
    public Integer requestType = 0, mobileRequestType = 1, pincodeRequestType = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_registration);

        getSupportActionBar().setTitle(R.string.registration);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        photoView = findViewById(R.id.ivPhoto);
        nameText = findViewById(R.id.tvName);
        emailText = findViewById(R.id.tvEmail);
        mobileInput = findViewById(R.id.txtMobileNumber);
        verifyMobileButton = findViewById(R.id.btnVerifyMobile);
        RadioButton customerRadio = findViewById(R.id.rbCustomer);
        retailerRadio = findViewById(R.id.rbRetailer);
        addressLayout = findViewById(R.id.addressLayout);
        cityInput = findViewById(R.id.txtCity);
        districtInput = findViewById(R.id.txtDistrict);
        stateInput = findViewById(R.id.txtState);
        talukaInput = findViewById(R.id.txtTaluka);
        addressInput = findViewById(R.id.txtAddress);
        countryText = findViewById(R.id.tvCountry);
        pincodeInput = findViewById(R.id.txtPincode);
        businessNameInput = findViewById(R.id.txtBusinessName);

        pincodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit that leaves exactly six trimmed characters sends a lookup, so
                // changing one digit of a full pincode sends another; five or seven characters
                // send nothing.
                if (pincodeInput.getText().toString().trim().length() == 6) {
                    HashMap<String, String> jsonParams = new HashMap<>();
                    jsonParams.put("pincode", pincodeInput.getText().toString().trim());
                    requestType = pincodeRequestType;
                    new ApiRequest(UserRegistration.this, UserRegistration.this, ApiUrls.PINCODE, jsonParams, UserRegistration.this, true).send();
                }
            }
        });

        // Gray background is shown while the photo loads and if loading fails.
        photoView.setDefaultImageResId(R.drawable.gray_background);
        photoView.setErrorImageResId(R.drawable.gray_background);
        addressLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // All four extras must be present; if any is missing, the name, email and photo stay empty
        // and the mobile field is not prefilled.
        if (intent.hasExtra("DisplayName") && intent.hasExtra("Email") && intent.hasExtra("PhoneNumber") && intent.hasExtra("PhotoUrl")) {
            String displayName = intent.getStringExtra("DisplayName");
            String email = intent.getStringExtra("Email");
            String phNo = intent.getStringExtra("PhoneNumber");
            String url = intent.getStringExtra("PhotoUrl");

            nameText.setText(displayName.toUpperCase());
            emailText.setText(email);
            if (phNo != null) {
                mobileInput.setText(phNo);
            }

            VolleySingleton volleySingleton = VolleySingleton.getInstance(getApplicationContext());
            RequestQueue requestQueue = volleySingleton.createRequestQueue();
            // 1000 * 64 = 64000 is passed to BitmapLruCache as its size.
            ImageLoader imageLoader = new ImageLoader(requestQueue, new BitmapLruCache(1000 * 64));
            // Attach the photo URL and loader to the view, then request the image
            photoView.setImageUrl(url, imageLoader);
            // Volley treats a max width and height of 0 as no resizing; the listener shows the
            // gray background on error.
            imageLoader.get(url, ImageLoader.getImageListener(photoView, R.drawable.gray_background, R.drawable.gray_background), 0, 0, ImageView.ScaleType.CENTER_INSIDE);
        }

        // setFilters replaces any filters from the layout, so these fields keep only the
        // upper-casing filter.
        addressInput.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        cityInput.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        talukaInput.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        districtInput.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        stateInput.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        businessNameInput.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        ViewUtils.applyClickEffect(verifyMobileButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow act like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onVerifyMobileClick(View view) {
        Boolean isValid = true;
        // An empty field and a length other than 10 each get their own error; only the trimmed
        // length is checked, not whether the characters are digits.
        if (mobileInput.getText().toString().trim().equals("")) {
            isValid = false;
            mobileInput.setError(getResources().getString(R.string.please_enter_mobile_number));
            mobileInput.requestFocus();
        } else if (!mobileInput.getText().toString().trim().equals("")) {
            if(mobileInput.getText().toString().trim().length() != 10) {
                isValid = false;
                mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                mobileInput.requestFocus();
            }
        }

        if (isValid) {
            HashMap<String, String> jsonParams = new HashMap<>();
            jsonParams.put("mobile", mobileInput.getText().toString().trim());
            requestType = mobileRequestType;
            // requestType is set before sending so onResponse reads this reply as a mobile check.
            new ApiRequest(UserRegistration.this, UserRegistration.this, ApiUrls.MOBILE, jsonParams, UserRegistration.this, true).send();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies are ignored, and replies are matched as strings against ResponseCode
        // values.
        if (!isError) {
            if (requestType.compareTo(mobileRequestType) == 0) {
                // responseCode39 opens code verification, responseCode40 warns that the number
                // exists, and any other reply does nothing.
                if (response.equals(ResponseCode.responseCode39.toString())) {
                    Intent intent = new Intent(UserRegistration.this, UserRegVerifyOTP.class);
                    intent.putExtra("Name", nameText.getText().toString().trim());
                    intent.putExtra("Email", emailText.getText().toString().trim());
                    intent.putExtra("Mobile", mobileInput.getText().toString().trim());

                    // 1234 is the request code onActivityResult matches.
                    startActivityForResult(intent, 1234);
                } else if (response.equals(ResponseCode.responseCode40.toString())) {
                    AppUtils.showToast(UserRegistration.this, MessageType.WARNING, getResources().getString(R.string.mobile_number_already_exists));
                }
            } else if (requestType.compareTo(pincodeRequestType) == 0) {
                if (response.equals(ResponseCode.responseCode41.toString())) {
                    AppUtils.showToast(UserRegistration.this, MessageType.WARNING, getResources().getString(R.string.invalid_pincode));
                } else {
                    // Any reply other than responseCode41 is parsed as JSON; if a key is missing,
                    // getString throws, and the fields already set keep their new values. City is
                    // not filled from the reply.
                    try {
                        JSONObject jObj = new JSONObject(response);

                        String taluka = jObj.getString("taluka");
                        talukaInput.setText(taluka);
                        String district = jObj.getString("district");
                        districtInput.setText(district);
                        String state = jObj.getString("state");
                        stateInput.setText(state);
                        countryText.setText("India");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result from the verification screen continues; a cancelled one leaves
        // the user on this form.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            Intent intent = new Intent(UserRegistration.this, LoginActivity.class);
            intent.putExtra("Name", nameText.getText().toString().trim());
            intent.putExtra("Email", emailText.getText().toString().trim());
            intent.putExtra("Mobile", mobileInput.getText().toString().trim());
            // Sends "5" when Retailer is checked and "6" otherwise.
            intent.putExtra("CustomerType", String.valueOf((retailerRadio.isChecked()) ? 5 : 6));

            // The details go back to whoever started this activity, using the values currently on
            // screen.
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
