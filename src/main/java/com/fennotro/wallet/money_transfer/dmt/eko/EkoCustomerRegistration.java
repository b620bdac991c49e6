/*
 * Registers a new remitter. onRegisterClick validates mobile, name, birth date and address,
 * converts the birth date and sends the registration request. On status "1", the reply's OTP
 * reference id and the mobile number go to EkoVerifyOTP, started with request code 1234. When that
 * returns RESULT_OK, this screen also returns RESULT_OK and finishes, passing the result back to
 * its own caller. Clicking the birth date field opens a date picker.
 */
package com.fennotro.wallet.money_transfer.dmt.eko;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.patil_recharge.R;

import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.ResponseListener;
import app.common.ViewUtils;

import app.moneytransfer.beneficiary.eko.EkoDateSetListener;

import app.ui.text.FormUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class EkoCustomerRegistration extends AppCompatActivity implements ResponseListener {

    public static final int defaultIndex = 0;

    public TextInputEditText mobileNumber, name, birthDate, address;
    public Button registerButton;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Checks in this order: mobile present, mobile exactly 10 characters, name, birth date,
     * address. Mobile and birth date problems appear as toasts, while name and address get a field
     * error and focus.
     */
    public void onRegisterClick(View view) {
        Boolean flag = false;
        if (FormUtils.editTextEquals(mobileNumber, "")) {
            AppUtils.showToast(EkoCustomerRegistration.this, MessageType.ERROR, getResources().getString(R.string.please_enter_mobile_number));
        } else {
            if (FormUtils.getEditTextLength(mobileNumber) == 10) {
                if (FormUtils.editTextEquals(name, "")) {
                    name.setError(getResources().getString(R.string.please_enter_name));
                    name.requestFocus();
                } else {
                    if (FormUtils.editTextEquals(birthDate, "")) {
                        AppUtils.showToast(EkoCustomerRegistration.this, MessageType.ERROR, getResources().getString(R.string.please_enter_birth_date));
                    } else {
                        if (FormUtils.editTextEquals(address, "")) {
                            address.setError(getResources().getString(R.string.please_enter_address));
                            address.requestFocus();
                        } else {
                            flag = true;
                        }
                    }
                }
            } else {
                AppUtils.showToast(EkoCustomerRegistration.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_mobile_number));
            }
        }

        if (flag) {
            HashMap<String, String> map = new HashMap<>();
            FormUtils.putEditTextValue(mobileNumber, map, "mobile_number");
            FormUtils.putEditTextValue(name, map, "name");
            FormUtils.putEditTextValue(address, map, "address");

            // The field holds dd/MM/yyyy and the server receives yyyy-MM-dd, so 05/03/1990 becomes
            // 1990-03-05. SimpleDateFormat is lenient by default, so 31/02/1990 rolls over to
            // 1990-03-03. If parsing fails, dob stays empty and the request is still sent.
            String dob = "";
            try {
                DateFormat oldFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date date = oldFormat.parse(birthDate.getText().toString().trim());
                DateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd");
                dob = newFormat.format(date);
            } catch (Exception ignored) {
            }
            map.put("dob", AppUtils.encrypt(dob));

            new ApiRequest(EkoCustomerRegistration.this, EkoCustomerRegistration.this, ApiUrls.REGISTER_CUSTOMER, map, EkoCustomerRegistration.this, true).send();
        }
    }

    /**
     * Status "1" means an OTP was sent, so data.otp_ref_id and the trimmed mobile go to
     * EkoVerifyOTP. Status "2" only shows the message as info and keeps the form open. Other
     * statuses and network errors do nothing visible, and malformed JSON is only logged.
     */
    @Override
    public void onResponse(String response, boolean isNetworkError) {
        if (!isNetworkError) {
            try {
                JSONObject mainObj = new JSONObject(response);

                String status = mainObj.getString("status");
                String message = mainObj.getString("message");

                if (status.equals("1")) {
                    String otpRefId = mainObj.getJSONObject("data").getString("otp_ref_id");

                    AppUtils.showToast(EkoCustomerRegistration.this, MessageType.SUCCESS, message);
                    Intent intent = new Intent(EkoCustomerRegistration.this, EkoVerifyOTP.class);
                    intent.putExtra("MobileNumber", mobileNumber.getText().toString().trim());
                    intent.putExtra("otp_ref_id", otpRefId);
                    startActivityForResult(intent, 1234);

                } else if (status.equals("2")) {
                    AppUtils.showToast(EkoCustomerRegistration.this, MessageType.INFO, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes on a successful OTP verification: RESULT_OK from request 1234 becomes this screen's
     * own RESULT_OK, which EkoMobileVerification uses to run its mobile check again. Any other
     * result leaves the form open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1234) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, new Intent(EkoCustomerRegistration.this, EkoMobileVerification.class));
                finish();
            }
        }
    }

    /**
     * Prefills the mobile number from the MobileNumber extra when present.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_customer_registration);

        getSupportActionBar().setTitle(R.string.remitter_registration);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mobileNumber = findViewById(R.id.txtMobileNumber);
        name = findViewById(R.id.txtName);
        birthDate = findViewById(R.id.txtBirthDate);
        address = findViewById(R.id.txtAddress);
        registerButton = findViewById(R.id.btnRegister);

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            mobileNumber.setText(intent.getStringExtra("MobileNumber"));
        }

        ViewUtils.applyClickEffect(registerButton);

        birthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seeds the picker with today's date, or with the date already in the field so
                // that date opens again.
                final Calendar calendar = Calendar.getInstance();

                if (!FormUtils.editTextEquals(birthDate, "")) {
                    Date date;
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                        date = sdf.parse(birthDate.getText().toString().trim());
                    } catch (ParseException e) {
                        // When the field's text does not parse, the seed date comes from
                        // FormUtils.parseErrorDate.
                        date = FormUtils.parseErrorDate(e);
                    }
                    calendar.setTime(date);
                }

                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                // date picker dialog
                DatePickerDialog dpd = new DatePickerDialog(EkoCustomerRegistration.this, new EkoDateSetListener(EkoCustomerRegistration.this), year, month, day);
                // Calendar.MONTH is zero-based, as DatePickerDialog expects, so the values pass
                // through unchanged; the chosen date goes to EkoDateSetListener.
                FormUtils.showDatePickerMaxToday(dpd.getDatePicker(), dpd);
            }
        });
    }
}
