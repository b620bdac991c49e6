/*
 * Checks whether a sender's mobile number is registered and sends the user on to the right next
 * screen. The number is typed with an in-app keyboard bound to the field. The keyboard's submit
 * goes to onBooleanResult, which checks the number and posts it. onResponse shows a dialog that
 * can't be cancelled. For status code 54 its Continue button opens the beneficiary list, and for
 * code 55 it opens sender registration. Both pass the number on and close this screen.
 */
package com.fennotro.wallet.money_transfer.dmt;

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

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.BooleanCallback;
import app.common.MessageType;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.ViewUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class DMTMobileVerification extends AppCompatActivity implements BooleanCallback, ResponseListener {

    public TextInputEditText mobileInput;
    public InAppKeyboard keyboard;

    @Override
    public void onBooleanResult(Boolean isResult) {

        // A false result does nothing: no check and no request.
        if (isResult){

            Boolean isAllowed = true;

            // The checks run in order and only one error toast is shown: empty first, then a
            // length other than 10 or a failed FormUtils check, so "98765" gets the valid-number
            // toast.
            if (FormUtils.textViewEquals(mobileInput, ""))
            {
                isAllowed = false;
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_mobile_number));
            }
            else
            {
                if (FormUtils.getEditTextLength(mobileInput) != 10 || !FormUtils.isValidEditText(mobileInput))
                {
                    isAllowed = false;
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_mobile_number));
                }
            }

            if (isAllowed)
            {
                HashMap<String, String> data = new HashMap<>();
                // The trimmed number is passed through AppUtils.encrypt and posted as
                // mobile_number.
                data.put("mobile_number", AppUtils.encrypt(mobileInput.getText().toString().trim()));

                // This activity is the listener, so the reply is handled in onResponse.
                ApiRequest apiRequest = new ApiRequest(DMTMobileVerification.this, DMTMobileVerification.this, ApiEndpoints.VERIFY_DMT_MOBILE, data, DMTMobileVerification.this, Boolean.TRUE);
                apiRequest.send();
            }

        }

    }

    @Override
    public void onResponse(String resp, boolean isError) {

        // An error reply shows nothing, and the user stays on this screen.
        if (!isError)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(resp);
                // Both keys are required; if one is missing it throws, the catch below only logs
                // it, and no dialog appears.
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                // Because it can't be cancelled, back and outside taps don't close the dialog, and
                // Continue is its only button with a handler.
                alertDialogBuilder.setCancelable(false);

                LayoutInflater layoutInflater = LayoutInflater.from(this);
                View view = layoutInflater.inflate(R.layout.verify_dialog, null);
                TextView tvTitle = view.findViewById(R.id.tvTitle);
                ImageView ivImage = view.findViewById(R.id.ivImage);
                LinearLayout senderExistsLayout = view.findViewById(R.id.sender_exists_layout);
                TextView tvMobileNumber = view.findViewById(R.id.tvMobileNumber);
                TextView tvSenderName = view.findViewById(R.id.tvSenderName);
                Button btnContinue = view.findViewById(R.id.btnContinue);

                // The status is compared as a string with the code's toString(). A status other
                // than 54 or 55 shows no dialog at all.
                if (status.equals(ResponseCode.responseCode54.toString()))
                {
                    // name is read only in this branch; if it is missing, this throws before the
                    // dialog is built.
                    String senderName = jsonObject.getString("name");
                    tvTitle.setText(message);
                    tvTitle.setTextColor(getResources().getColor(R.color.green));
                    ivImage.setImageResource(R.drawable.ic_baseline_check_circle_green_24);

                    // The number shown is the one typed in the field, not a value echoed by the
                    // server.
                    tvMobileNumber.setText(mobileInput.getText().toString().trim());
                    tvSenderName.setText(senderName);

                    alertDialogBuilder.setView(view);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                    // The listener is set after show(); this still works because the button
                    // belongs to the view the dialog is showing.
                    btnContinue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view1) {
                            alertDialog.dismiss();

                            Intent intent = new Intent(DMTMobileVerification.this, DMTBeneficiaries.class);
                            intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                            // The sender name comes from the text view set just above, so it is
                            // the name the server returned.
                            FormUtils.putTextViewExtra(tvSenderName, intent, "SenderName");
                            startActivity(intent);

                            // Closing this screen means going back from the next screen does not
                            // return to verification.
                            finish();
                        }
                    });

                    ViewUtils.applyClickEffect(btnContinue);

                }
                else if (status.equals(ResponseCode.responseCode55.toString()))
                {
                    // The sender details section is hidden because this reply has no name to show.
                    senderExistsLayout.setVisibility(View.GONE);
                    tvTitle.setText(message);
                    tvTitle.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                    ivImage.setImageResource(R.drawable.ic_baseline_error_red_24);

                    alertDialogBuilder.setView(view);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                    btnContinue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view1) {
                            alertDialog.dismiss();

                            // Registration receives only the typed number, since no sender name
                            // exists yet.
                            Intent intent = new Intent(DMTMobileVerification.this, DMTSenderRegistration.class);
                            intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                            startActivity(intent);

                            finish();
                        }
                    });

                    ViewUtils.applyClickEffect(btnContinue);
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_mobile_verification);

        mobileInput = findViewById(R.id.txtMobileNumber);
        keyboard = findViewById(R.id.keyboard);

        // Sets the raw input type to plain text, which is the type the input connection below is
        // built from.
        mobileInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mobileInput.setTextIsSelectable(true);
        // Returning true consumes every touch, so the field does not handle taps itself.
        mobileInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {

                // Runs after each edit, so an invalid partial entry shows the error at once and
                // the field takes focus back.
                if (!FormUtils.isValidEditText(mobileInput)) {
                    mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileInput.requestFocus();
                }

            }
        });

        // A blank EditorInfo is passed in for onCreateInputConnection to fill, and the connection
        // it returns is bound to the field's text.
        EditorInfo ei = new EditorInfo();
        InputConnection ic = mobileInput.onCreateInputConnection(ei);

        // The in-app keyboard types into the field through this connection.
        keyboard.setInputConnection(ic);
        // This activity is registered as the keyboard's submit listener; as a BooleanCallback, its
        // onBooleanResult is where the number is checked and sent.
        keyboard.setSubmitListener(this);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Handles the up arrow as a back press before returning the superclass result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
