/*
 * Starts mobile sign-up, closing at once when login credentials are already saved in "login_pref".
 * Otherwise it reads a referrer code from an incoming Firebase dynamic link and shows it. It also
 * checks the mobile number while it is typed and again on send. Sending requests a mobile OTP. A
 * responseCode39 reply opens CustomerVerifyMobileOTP with the number and the refer code, and
 * responseCode40 reports that the number already exists. The refer code is filled asynchronously,
 * so it is forwarded only if the link lookup finished before the reply arrived; otherwise an empty
 * string is passed.
 */
package com.fennotro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

import app.ui.text.FormUtils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.ViewUtils;

import java.util.HashMap;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

public class CustomerMobileVerification extends AppCompatActivity implements ResponseListener {

    public EditText mobileNumber;
    public Button sendButton;
    public LinearLayout referLayout;
    public TextView referMessage;
    /**
     * Stays 0 until a send, and only replies received in otpSentState are acted on.
     */
    public Integer requestState = 0;
    public final Integer otpSentState = 2;
    /**
     * Set only by the dynamic-link success listener, and left empty when there is no link or no
     * referrer parameter.
     */
    public String referCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_mobile_verification);

        mobileNumber = findViewById(R.id.txtMobileNumber);
        sendButton = findViewById(R.id.btnSend);
        referLayout = findViewById(R.id.refer_layout);
        referMessage = findViewById(R.id.tvReferMessage);

        SharedPreferences sharedpreferences = getSharedPreferences("login_pref", Context.MODE_PRIVATE);
        // Both keys must exist. finish does not stop onCreate, so the rest of this method still
        // runs and the text listener is still attached.
        if(sharedpreferences.contains("username") && sharedpreferences.contains("password")) {
            finish();
        } else {
            // The try covers only exceptions thrown while starting the lookup; a lookup that fails
            // later is reported to the failure listener.
            try {
                // Read the referrer code from an incoming dynamic link
                FirebaseDynamicLinks.getInstance()
                        .getDynamicLink(getIntent())
                        .addOnSuccessListener(this, new OnSuccessListener() {
                            @Override
                            public void onSuccess(Object result) {
                                // The result can be null when the screen was not opened from a
                                // dynamic link, so data is checked before the link is read.
                                PendingDynamicLinkData data = (PendingDynamicLinkData) result;
                                Uri deepLink = null;
                                if (data != null) {
                                    deepLink = data.getLink();
                                }

                                // getBooleanQueryParameter returns false when the parameter is
                                // absent or is "false" or "0", so those links skip this block; for
                                // example, a link with referrer=ABC12 passes and sets referCode to
                                // ABC12.
                                if (deepLink != null && deepLink.getBooleanQueryParameter("referrer", false)) {
                                    String referrerUid = deepLink.getQueryParameter("referrer");
                                    if(referrerUid != null) {
                                        referCode = referrerUid;
                                        // refer_code_applied is used as a format string, with the
                                        // code as its argument.
                                        referMessage.setText(String.format(getResources().getString(R.string.refer_code_applied), referCode));
                                        referLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        })
                        .addOnFailureListener(CustomerMobileVerification.this, new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                e.printStackTrace();
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!FormUtils.isValidEditText(mobileNumber)) {
                    mobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumber.requestFocus();
                }
            }
        });

        ViewUtils.applyClickEffect(sendButton);
    }

    /**
     * Empty text gets the enter-number message. Otherwise a length other than 10, or text that
     * fails isValidEditText, gets the valid-number message; for example, nine digits gives the
     * second message. Only a number that passes both checks is sent.
     */
    public void onSendClick(View v) {
        Boolean valid = true;

        if (FormUtils.textViewEquals(mobileNumber, "")) {
            valid = false;
            mobileNumber.setError(getResources().getString(R.string.please_enter_mobile_number));
            mobileNumber.requestFocus();
        } else if (FormUtils.getEditTextLength(mobileNumber) != 10 || !FormUtils.isValidEditText(mobileNumber)) {
            valid = false;
            mobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileNumber.requestFocus();
        }

        if(valid) {
            HashMap<String, String> data = new HashMap<>();
            FormUtils.putTextViewValue(mobileNumber, data, "mobile");
            // The state is set before sending so that the reply is recognized as the OTP step.
            requestState = otpSentState;
            new ApiRequest(this, this, ApiUrls.sendMobileOtp, data, this, true).send();
        }
    }

    @Override
    public void onResponse(String output, boolean isError) {
        if(!isError) {
            if(requestState.compareTo(otpSentState) == 0) {
                // On responseCode39 the number and refer code move to the OTP screen, and finish
                // keeps back navigation from returning here.
                if(output.equals(ResponseCode.responseCode39.toString())) {
                    Intent intent = new Intent(this, CustomerVerifyMobileOTP.class);
                    FormUtils.putTextViewExtra(mobileNumber, intent, "MobileNumber");
                    intent.putExtra("ReferCode", referCode);
                    startActivity(intent);
                    finish();
                } else if(output.equals(ResponseCode.responseCode40.toString())) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.mobile_number_already_exists));
                }
            }
        }
    }
}
