/*
 * Collects a ten-digit mobile number through an in-app keyboard, validates it on submit and asks
 * the server about the remitter. The keyboard's submit fires onBooleanResult, which gates
 * verifyMobileNumber; the reply comes back to onRemitterLoaded. A responseCode86 reply with status
 * "1" opens INSTPayBeneficiaries with the remitter's details and closes this screen.
 * responseCode88 opens registration, responseCode89 opens code verification, and other codes leave
 * the user here. When either opened screen returns RESULT_OK, the number is verified again.
 */
package com.fennotro.wallet.money_transfer.dmt.instant_pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.patil_recharge.R;
import com.fennotro.views.InAppKeyboard;

import app.common.AppUtils;
import app.common.BooleanCallback;
import app.common.MessageType;
import app.common.ResponseCode;
import remitter.Beneficiary;
import remitter.RemitterListener;
import remitter.RemitterResponseHandler;

import app.ui.text.FormUtils;

import app.common.ApiUrls;

import java.util.ArrayList;
import java.util.HashMap;

public class INSTPayMobileVerification extends AppCompatActivity implements BooleanCallback, RemitterListener {

    public TextInputEditText mobileInput;
    public InAppKeyboard keyboard;

    @Override
    public void onBooleanResult(Boolean payAmount) {
        // A false result is ignored. The checks run in order: an empty field gives only the
        // enter-number message, and anything not exactly 10 characters or rejected by
        // FormUtils.isValidEditText gives the valid-number message.
        if (payAmount) {
            Boolean isValid;
            if (FormUtils.textViewEquals(mobileInput, "")) {
                isValid = false;
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_mobile_number));
            } else if (FormUtils.getEditTextLength(mobileInput) != 10 || !FormUtils.isValidEditText(mobileInput)) {
                isValid = false;
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_mobile_number));
            } else {
                isValid = true;
            }

            if (isValid) {
                verifyMobileNumber();
            }
        }
    }

    @Override
    public void onRemitterLoaded(String responseCode, String remitterId, String status, String name, String mobile, String total, String consumed, String remaining, ArrayList<Beneficiary> beneficiaries, String IMPS, String NEFT) {
        if (responseCode.equals(ResponseCode.responseCode86.toString())) {
            if (status.equals("1")) {
                // These extra keys must match the nine INSTPayBeneficiaries requires. finish
                // removes this screen, so back does not return to it. A responseCode86 reply with
                // any other status does nothing.
                Intent beneficiaries_intent = new Intent(INSTPayMobileVerification.this, INSTPayBeneficiaries.class);
                beneficiaries_intent.putExtra("name", name);
                beneficiaries_intent.putExtra("mobile", mobile);
                beneficiaries_intent.putExtra("total", total);
                beneficiaries_intent.putExtra("consumed", consumed);
                beneficiaries_intent.putExtra("remaining", remaining);
                beneficiaries_intent.putExtra("beneficiaryList", beneficiaries);
                beneficiaries_intent.putExtra("imps", IMPS);
                beneficiaries_intent.putExtra("neft", NEFT);
                beneficiaries_intent.putExtra("remitter_id", remitterId);

                startActivity(beneficiaries_intent);
                finish();
            }
        } else {
            // responseCode87 and unrecognised codes open nothing. Both 88 and 89 pass the typed
            // number and use request code 1234, so an OK result from either screen re-runs
            // verification.
            if (!responseCode.equals(ResponseCode.responseCode87.toString())) {
                Intent intent;
                if (responseCode.equals(ResponseCode.responseCode88.toString())) {
                    intent = new Intent(this, INSTPayRemitterRegistration.class);
                } else if (responseCode.equals(ResponseCode.responseCode89.toString())) {
                    intent = new Intent(this, INSTPayRemitterVerificationCode.class);
                    intent.putExtra("RemitterID", remitterId);
                } else {
                    return;
                }

                intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                startActivityForResult(intent, 1234);
            }
        }
    }

    /* Verify Mobile Number */
    public final void verifyMobileNumber() {
        HashMap<String, String> params = new HashMap<>();
        // The reply reaches onRemitterLoaded because this activity is passed as the listener.
        params.put("mobile_number", AppUtils.encrypt(mobileInput.getText().toString().trim()));

        RemitterResponseHandler remitterResponseHandler = new RemitterResponseHandler(INSTPayMobileVerification.this, this, ApiUrls.MOBILE_VERIFY, params, this, true);
        remitterResponseHandler.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            verifyMobileNumber();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instpay_mobile_verification);

        mobileInput = findViewById(R.id.txtMobileNumber);
        keyboard = findViewById(R.id.keyboard);

        // The text input type, selectable text and a touch listener that consumes every touch keep
        // the field from handling taps itself. Characters arrive only through the input connection
        // given to the in-app keyboard below.
        mobileInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mobileInput.setTextIsSelectable(true);
        mobileInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every edit, so an invalid partial entry shows the error at once. It only
                // marks the field; submission is still gated in onBooleanResult.
                if (!FormUtils.isValidEditText(mobileInput)) {
                    mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileInput.requestFocus();
                }
            }
        });

        // The connection, built from a blank EditorInfo, lets the keyboard write straight into
        // mobileInput. Making this activity the submit listener routes the keyboard's submit key
        // to onBooleanResult.
        InputConnection ic = mobileInput.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);
    }
}
