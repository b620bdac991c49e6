/*
 * Second registration step: confirms both the mobile number, through Firebase phone
 * authentication, and the email address, through a code the server returns, then posts the
 * customer's details to the registration endpoint. The details map arrives in the intent, and
 * onCreate starts both sends. One onResponse handles replies to both server calls, so the step
 * field is set to the pending request before each send. A completed mobile code starts a sign-in
 * observed by CustomerOtpVerifyListener, and a completed email code is compared with
 * expectedEmailOtp to set emailOtpValid. onVerifyOTPClick sends the registration only when both
 * validity flags are true; on success it returns RESULT_OK and finishes.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.mukesh.OtpView;
import com.fennotro.patil_recharge.R;

import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.mukesh.OnOtpCompletionListener;
import app.ui.listeners.CustomerOtpRetryTimer;
import app.ui.listeners.CustomerOtpTimer;
import app.ui.listeners.CustomerOtpVerifyListener;
import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.UiStyles;
import app.common.ViewUtils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;

public class CustomerVerifyOTP extends AppCompatActivity implements ResponseListener {

    public Button submitButton;
    public TextView mobileOtpText, emailOtpText;
    public OtpView mobileOtpView, emailOtpView;
    public LinearLayout resendEmailLayout, resendMobileLayout;
    public TextView resendEmailText, emailCountText, resendMobileText, mobileCountText;

    /**
     * expectedEmailOtp holds the server's code and stays empty until a reply that is not a status
     * code arrives.
     */
    public String mobileNumber = "", emailAddress = "", expectedEmailOtp = "";
    /**
     * Both flags gate onVerifyOTPClick; this class sets emailOtpValid from the email comparison
     * and only ever resets mobileOtpValid to false, on resend.
     */
    public Boolean mobileOtpValid = false, emailOtpValid = false;
    /**
     * step is 0 before any request, 1 while the email OTP request is pending and 2 during
     * registration; the boxed values are compared with compareTo rather than ==.
     */
    public Integer step = 0;
    public final Integer stepEmailOtp = 1, stepRegister = 2;
    public FirebaseAuth auth;
    public CountDownTimer mobileTimer, emailTimer;
    public Long timeoutMillis = (long) 60000;
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;
    public PhoneAuthProvider.ForceResendingToken resendToken;
    public String verificationId;
    public boolean verifyInProgress = false;
    public HashMap<String, String> customerDetails;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_verify_otp);
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }

        getSupportActionBar().setTitle(R.string.registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        submitButton = findViewById(R.id.btnProceed);
        mobileOtpText = findViewById(R.id.tvMobileOTP);
        mobileOtpView = findViewById(R.id.mobile_otp_view);
        emailOtpText = findViewById(R.id.tvEmailOTP);
        emailOtpView = findViewById(R.id.email_otp_view);
        resendEmailLayout = findViewById(R.id.resend_email_layout);
        resendEmailText = findViewById(R.id.tvResendEmailOTP);
        emailCountText = findViewById(R.id.email_count);
        resendMobileLayout = findViewById(R.id.resend_mobile_layout);
        resendMobileText = findViewById(R.id.tvResendMobileOTP);
        mobileCountText = findViewById(R.id.mobile_count);

        // The email OTP is checked against the code returned by the server
        emailOtpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                String enteredEmailOtp = emailOtpView.getText().toString().trim();
                if (enteredEmailOtp.equals(expectedEmailOtp)) {
                    emailOtpValid = true;
                } else {
                    emailOtpValid = false;
                }
            }
        });

        auth = FirebaseAuth.getInstance();
        callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken token) {
                // Stores the id the mobile completion listener pairs with the typed code, and the
                // token the resend click uses.
                verificationId = s;
                resendToken = token;
                mobileCountText.setText("60");
                resendMobileText.setVisibility(View.GONE);
                resendMobileLayout.setVisibility(View.VISIBLE);
                // The mobile countdown uses CustomerOtpRetryTimer, while the email countdown in
                // onResponse uses CustomerOtpTimer; both run 60 ticks of 1000 ms.
                mobileTimer = new CustomerOtpRetryTimer(CustomerVerifyOTP.this, timeoutMillis, 1000).start();
                mobileTimer.start();
            }

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // Firebase supplied the credential itself, so sign-in starts without a typed code.
                verifyInProgress = false;
                try {
                    auth.signInWithCredential(credential).addOnCompleteListener(CustomerVerifyOTP.this, new CustomerOtpVerifyListener(CustomerVerifyOTP.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                verifyInProgress = false;
                // Other exception types only clear the progress flag.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    AppUtils.showToast(CustomerVerifyOTP.this, UiStyles.ERROR, getResources().getString(R.string.invalid_mobile_number));
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    AppUtils.showToast(CustomerVerifyOTP.this, UiStyles.WARNING, getResources().getString(R.string.cannot_send_otp));
                }
            }
        };

        // Starts as an empty map, so without the extra onVerifyOTPClick would post an empty
        // details map.
        customerDetails = new HashMap<>();
        Intent currentIntent = getIntent();
        if (currentIntent.hasExtra("CustomerDetails")) {
            // The extra is cast unchecked to a String map; its "mobile" and "email" entries supply
            // the two addresses shown and verified.
            customerDetails = (HashMap<String, String>) currentIntent.getSerializableExtra("CustomerDetails");
            mobileNumber = customerDetails.get("mobile");
            mobileOtpText.setText(getResources().getString(R.string.enter_otp_sent_to, mobileNumber));
            emailAddress = customerDetails.get("email");
            emailOtpText.setText(getResources().getString(R.string.enter_otp_sent_to, emailAddress));
            // The email request runs first and sets step to 1 before the phone verification
            // starts.
            sendEmailOtp();
            verifyPhoneNumber(mobileNumber);
        }

        // Reads verificationId from the latest onCodeSent; if building the credential throws, the
        // invalid-OTP toast is shown.
        mobileOtpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                try {
                    PhoneAuthCredential credential = PhoneAuthProvider.getCredential(
                            verificationId,
                            mobileOtpView.getText().toString().trim()
                    );
                    try {
                        auth.signInWithCredential(credential).addOnCompleteListener(CustomerVerifyOTP.this, new CustomerOtpVerifyListener(CustomerVerifyOTP.this));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(CustomerVerifyOTP.this, UiStyles.ERROR, getResources().getString(R.string.please_enter_valid_otp));
                }
            }
        });

        ViewUtils.applyClickEffect(submitButton);
    }

    private void verifyPhoneNumber(String mobileNo) {
        try {
            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                    "+91" + mobileNo,
                    60,
                    TimeUnit.SECONDS,
                    this,
                    callbacks
            );
            // Set only when the request did not throw.
            verifyInProgress = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResendMobileCodeClick(View view) {
        // Clears the flag and the typed text before resending, so a code entered earlier cannot
        // count.
        mobileOtpValid = false;
        mobileOtpView.setText("");
        // resendToken is null until onCodeSent has run once.
        resendVerificationCode(mobileNumber, resendToken);
    }

    private void resendVerificationCode(String mobileNo, PhoneAuthProvider.ForceResendingToken token) {
        try {
            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                    "+91" + mobileNo,
                    60,
                    TimeUnit.SECONDS,
                    this,
                    callbacks,
                    token
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void sendEmailOtp() {
        // Resets the email flag and field so an old entry cannot pass against the new code.
        emailOtpValid = false;
        emailOtpView.setText("");
        HashMap<String, String> details = new HashMap<String, String>();
        // The address is encrypted with AppUtils.encrypt before it goes into the request.
        details.put("email", AppUtils.encrypt(emailAddress));
        // step must be set before send so onResponse reads the reply as an email OTP reply.
        step = stepEmailOtp;
        ApiRequest apiRequest = new ApiRequest(this, this, ApiEndpoints.SEND_EMAIL_OTP, details, this, true);
        apiRequest.send();
    }

    public void onResendEmailCodeClick(View view) {
        sendEmailOtp();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stored under the key that onRestoreInstanceState reads back.
        savedInstanceState.putBoolean("key_verify_in_progress", verifyInProgress);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        verifyInProgress = savedInstanceState.getBoolean("key_verify_in_progress");
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Runs the back-press handling before the default up-navigation result is returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error responses are ignored, whatever the step.
        if (!isError) {
            if (step.compareTo(stepEmailOtp) == 0) {
                // Replies "0" to "3" are status codes mapped to toasts; any other string is taken
                // as the code itself, so "3" shows the company-email warning while "582104"
                // becomes expectedEmailOtp and starts the 60-second countdown.
                if (response.equals("0")) {
                    AppUtils.showToast(CustomerVerifyOTP.this, UiStyles.WARNING, getResources().getString(R.string.regenerate_otp));
                } else if (response.equals("1")) {
                    AppUtils.showToast(CustomerVerifyOTP.this, UiStyles.ERROR, getResources().getString(R.string.please_enter_valid_email_id));
                } else if (response.equals("2")) {
                    AppUtils.showToast(CustomerVerifyOTP.this, UiStyles.ERROR, getResources().getString(R.string.please_enter_email_id));
                } else if (response.equals("3")) {
                    AppUtils.showToast(CustomerVerifyOTP.this, UiStyles.WARNING, getResources().getString(R.string.company_email_id_not_found));
                } else {
                    expectedEmailOtp = response;
                    emailCountText.setText("60");
                    resendEmailText.setVisibility(View.GONE);
                    resendEmailLayout.setVisibility(View.VISIBLE);
                    emailTimer = new CustomerOtpTimer(CustomerVerifyOTP.this, timeoutMillis, 1000).start();
                    emailTimer.start();
                }
            } else if (step.compareTo(stepRegister) == 0) {
                // Compares against the string forms of ResponseCode SUCCESS and FAILURE; any other
                // reply shows nothing.
                if (response.equals(ResponseCode.SUCCESS.toString())) {
                    AppUtils.showToast(CustomerVerifyOTP.this, UiStyles.SUCCESS, getResources().getString(R.string.registration_successful));
                    // The intent only carries the result; setResult with RESULT_OK tells the
                    // calling activity that registration succeeded before this one closes.
                    Intent intent = new Intent(CustomerVerifyOTP.this, CustomerRegistration.class);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (response.equals(ResponseCode.FAILURE.toString())) {
                    AppUtils.showToast(CustomerVerifyOTP.this, UiStyles.ERROR, getResources().getString(R.string.registration_failed));
                }
            }
        }
    }

    public void onVerifyOTPClick(View view) {
        // The mobile flag is checked first, so when both are false only the mobile toast appears.
        if (mobileOtpValid == false) {
            AppUtils.showToast(CustomerVerifyOTP.this, UiStyles.ERROR, getResources().getString(R.string.please_enter_valid_mobile_otp));
        } else if (emailOtpValid == false) {
            AppUtils.showToast(CustomerVerifyOTP.this, UiStyles.ERROR, getResources().getString(R.string.please_enter_valid_email_otp));
        } else {
            if (emailOtpValid == true && mobileOtpValid == true) {
                HashMap<String, String> details = new HashMap<String, String>();
                // Every value is encrypted with AppUtils.encrypt, while the keys are sent
                // unchanged.
                for (String key : customerDetails.keySet()) {
                    details.put(key, AppUtils.encrypt(customerDetails.get(key)));
                }
                // Set before send so the reply is routed to the registration branch of onResponse.
                step = stepRegister;
                ApiRequest apiRequest = new ApiRequest(this, this, ApiEndpoints.CUSTOMER_REGISTRATION, details, this, true);
                apiRequest.send();
            }
        }
    }
}
