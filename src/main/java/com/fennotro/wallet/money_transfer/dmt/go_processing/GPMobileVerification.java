/*
 * Takes a ten-digit mobile number through an in-app keyboard, checks it, and posts it encrypted to
 * the mobile verification endpoint. The reply status selects a non-cancelable dialog whose
 * continue button picks the next screen. On responseCode54 it goes to GPVerificationCode when the
 * reply's "otp" field is "1", otherwise to GPBeneficiaries. On responseCode55 it goes to
 * GPSenderRegistration, and on responseCode56 it only closes. Each navigation finishes this
 * activity.
 */
package com.fennotro.wallet.money_transfer.dmt.go_processing;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.patil_recharge.R;
import com.fennotro.views.InAppKeyboard;

import app.ui.text.FormUtils;
import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.BooleanCallback;
import app.common.MessageType;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.ViewUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GPMobileVerification extends AppCompatActivity implements BooleanCallback, ResponseListener {

    /**
     * Receives keyboard input and supplies the number that is sent and passed on to the next
     * screen.
     */
    public TextInputEditText mobileNumberField;
    public InAppKeyboard keyboard;

    /**
     * Called by the keyboard's submit key. The empty check runs first, then the length must be
     * exactly 10 and FormUtils.isValidEditText must pass; for example, a nine-digit entry shows
     * only the invalid-number toast.
     */
    @Override
    public void onBooleanResult(Boolean result) {
        if (result) {
            Boolean isChecked = true;

            if (FormUtils.textViewEquals(mobileNumberField, "")) {
                isChecked = false;
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_mobile_number));
            } else if (FormUtils.getEditTextLength(mobileNumberField) != 10 || FormUtils.isValidEditText(mobileNumberField) == false) {
                isChecked = false;
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_mobile_number));
            }

            if (isChecked) {
                HashMap<String, String> getData = new HashMap<>();
                // The trimmed number is encrypted under "mobile_number".
                getData.put("mobile_number", AppUtils.encrypt(mobileNumberField.getText().toString().trim()));

                // The reply is delivered to onResponse below.
                new ApiRequest(GPMobileVerification.this, this, ApiUrls.VERIFY_MOBILE, getData, this, true).send();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_mobile_verification);

        mobileNumberField = findViewById(R.id.txtMobileNumber);
        keyboard = findViewById(R.id.keyboard);

        mobileNumberField.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mobileNumberField.setTextIsSelectable(true);

        // Consume touches so only the in-app keyboard edits the field
        mobileNumberField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // After every edit the field is re-checked and an error is shown if it fails; this does
        // not block sending, since onBooleanResult validates again.
        mobileNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!FormUtils.isValidEditText(mobileNumberField)) {
                    mobileNumberField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumberField.requestFocus();
                }
            }
        });

        // Keyboard presses reach the field through this connection, and the submit key calls
        // onBooleanResult.
        InputConnection inputConnection = mobileNumberField.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(inputConnection);
        keyboard.setSubmitListener(this);
    }

    /**
     * Replies flagged as errors are ignored. The dialog view is inflated for every reply, but a
     * status other than 54, 55 or 56 shows nothing.
     */
    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                View dialogView;
                TextView titleView, mobileNumberView, senderNameView;
                ImageView iconView;
                LinearLayout senderExistsLayout;
                Button continueButton;

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Back presses and outside touches do not close the dialog, so the continue button
                // is the only way out.
                builder.setCancelable(false);
                dialogView = LayoutInflater.from(this).inflate(R.layout.verify_dialog, null, false);
                titleView = dialogView.findViewById(R.id.tvTitle);
                iconView = dialogView.findViewById(R.id.ivImage);
                senderExistsLayout = dialogView.findViewById(R.id.sender_exists_layout);
                mobileNumberView = dialogView.findViewById(R.id.tvMobileNumber);
                senderNameView = dialogView.findViewById(R.id.tvSenderName);
                continueButton = dialogView.findViewById(R.id.btnContinue);

                if (status.equals(ResponseCode.responseCode54.toString())) {
                    senderExistsLayout.setVisibility(View.GONE);
                    // Read before the dialog opens, while trans_id is read only when the button is
                    // pressed.
                    String otp = jsonObject.getString("otp");

                    titleView.setText(message);
                    titleView.setTextColor(getResources().getColor(R.color.green));
                    iconView.setImageResource(R.drawable.ic_baseline_check_circle_green_24);

                    builder.setView(dialogView);
                    // The dialog is shown first; the button listener attached next uses this same
                    // dialog reference to dismiss it.
                    AlertDialog dialog = builder.create();
                    dialog.show();

                    continueButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // "1" leads to code entry with the transaction id; if trans_id is
                            // absent the JSONException is caught and an empty id is passed on.
                            if (otp.equals("1")) {
                                String transactionId;
                                try {
                                    transactionId = jsonObject.getString("trans_id");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    transactionId = "";
                                }
                                Intent intent = new Intent(GPMobileVerification.this, GPVerificationCode.class);
                                intent.putExtra("MobileNumber", mobileNumberField.getText().toString().trim());
                                intent.putExtra("TransactionID", transactionId);
                                startActivity(intent);
                            }
                            else {
                                // Any other otp value skips code entry and opens the beneficiary
                                // screen with just the number.
                                Intent intent = new Intent(GPMobileVerification.this, GPBeneficiaries.class);
                                intent.putExtra("MobileNumber", mobileNumberField.getText().toString().trim());
                                startActivity(intent);
                            }

                            // Finishing after either route keeps this screen off the back stack.
                            finish();
                        }
                    });

                    ViewUtils.applyClickEffect(continueButton);
                }
                else if (status.equals(ResponseCode.responseCode55.toString())) {
                    senderExistsLayout.setVisibility(View.GONE);
                    titleView.setText(message);
                    titleView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                    iconView.setImageResource(R.drawable.ic_baseline_error_red_24);

                    builder.setView(dialogView);
                    AlertDialog dialog = builder.create();
                    dialog.show();

                    continueButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent intent = new Intent(GPMobileVerification.this, GPSenderRegistration.class);
                            intent.putExtra("MobileNumber", mobileNumberField.getText().toString().trim());
                            startActivity(intent);
                            finish();
                        }
                    });

                    ViewUtils.applyClickEffect(continueButton);
                }
                else if(status.equals(ResponseCode.responseCode56.toString())) {
                    senderExistsLayout.setVisibility(View.GONE);
                    titleView.setText(message);
                    titleView.setTextColor(getResources().getColor(R.color.yellow));
                    iconView.setImageResource(R.drawable.ic_baseline_info_24);

                    builder.setView(dialogView);
                    AlertDialog dialog = builder.create();
                    dialog.show();

                    continueButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    ViewUtils.applyClickEffect(continueButton);
                }
            }
            catch (Exception e) {
                // A parse failure is printed, and no dialog appears.
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar Up arrow performs the same action as a back press.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
