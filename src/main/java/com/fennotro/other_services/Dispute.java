/*
 * Raises a dispute against a transaction in two server steps that share onResponse. When the
 * transaction-id field changes focus with text in it, a validation request goes out; the submit
 * button is revealed only if the server reports the transaction as available, and any edit to the
 * id hides it again. onSubmitClick checks both fields and sends the dispute. A raised reply closes
 * the screen with RESULT_OK, so DisputeSummary reloads. requestState records which request went
 * out last so onResponse reads the reply correctly.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.patil_recharge.R;

import app.ui.text.FormUtils;
import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.ViewUtils;
import app.common.WordLimitWatcher;

import java.util.HashMap;

public class Dispute extends AppCompatActivity implements ResponseListener {

    public TextInputEditText transactionIdField, commentField;
    public Button submitButton;
    // Tells which request the next response belongs to
    public Integer requestState = 0;
    /**
     * These are the two values requestState takes. Its initial 0 matches neither, so a reply
     * arriving before any request is ignored.
     */
    public final Integer stateRequesting = 1, stateValidating = 2;
    /**
     * When the isDMT extra sets this, both the validation and the submit requests also carry an
     * encrypted dispute_type built from "2".
     */
    public Boolean isDmt = false;

    @Override
    public void onResponse(String response, boolean isError) {
        // The button comes back before the reply is read. After a transport error, or a submit
        // reply matching none of the three codes, the user can therefore submit again.
        submitButton.setVisibility(View.VISIBLE);
        if (!isError) {
            if (requestState.compareTo(stateRequesting) == 0) {
                if (response.equals(ResponseCode.disputeRaised.toString())) {
                    AppUtils.showToast(Dispute.this, MessageType.success, getResources().getString(R.string.dispute_raised_successfully));
                    transactionIdField.setText("");
                    commentField.setText("");
                    // DisputeSummary checks only RESULT_OK under request code 1234 before
                    // reloading, so the class named in this intent is not what triggers the
                    // refresh.
                    setResult(RESULT_OK, new Intent(Dispute.this, DisputeSummary.class));
                    finish();
                } else if (response.equals(ResponseCode.disputeFailed.toString())) {
                    AppUtils.showToast(Dispute.this, MessageType.failure, getResources().getString(R.string.unable_to_raise_dispute));
                } else if (response.equals(ResponseCode.disputeAlreadyRaised.toString())) {
                    AppUtils.showToast(Dispute.this, MessageType.warning, getResources().getString(R.string.dispute_already_raised));
                }
            } else if (requestState.compareTo(stateValidating) == 0) {
                // During validation the button reappears only for transactionAvailable.
                // transactionNotAvailable flags the field, and any other reply leaves the button
                // hidden.
                submitButton.setVisibility(View.GONE);
                if (response.equals(ResponseCode.transactionAvailable.toString())) {
                    submitButton.setVisibility(View.VISIBLE);
                } else if (response.equals(ResponseCode.transactionNotAvailable.toString())){
                    transactionIdField.setError(getResources().getString(R.string.transaction_id_not_available));
                    transactionIdField.requestFocus();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispute);
        getSupportActionBar().setTitle(R.string.dispute_settlement);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        transactionIdField = findViewById(R.id.txtTransactionID);
        commentField = findViewById(R.id.txtComment);
        submitButton = findViewById(R.id.btnSubmit);

        commentField.addTextChangedListener(new WordLimitWatcher(commentField));

        Intent intent = getIntent();

        // An id supplied by the caller is filled in and locked against editing. It still goes
        // through validation when the field's focus changes.
        if (intent.hasExtra("TransactionID")) {
            transactionIdField.setText(intent.getStringExtra("TransactionID"));
            transactionIdField.setEnabled(false);
        }

        if (intent.hasExtra("isDMT")) {
            isDmt = intent.getBooleanExtra("isDMT", false);
        }

        // This runs on every focus change, whether focus is gained or lost, as long as the field
        // is not empty. The field's value goes under the txn_id key.
        transactionIdField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!FormUtils.textViewEquals(transactionIdField, "")) {
                    HashMap<String, String> dataToSend = new HashMap<>();
                    FormUtils.putTextViewValue(transactionIdField, dataToSend, "txn_id");
                    if (isDmt) {
                        dataToSend.put("dispute_type", AppUtils.encrypt("2"));
                    }
                    // The state must be set before sending so the reply is read as a validation
                    // result and not as a submission result.
                    requestState = stateValidating;
                    new ApiRequest(Dispute.this, Dispute.this, ApiEndpoints.VALIDATE_DISPUTE, dataToSend, Dispute.this, true).send();
                }
            }
        });

        transactionIdField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit hides submit, so a dispute can only be sent for the id that last passed
                // validation. The button returns only after the next validation reply.
                submitButton.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        ViewUtils.applyClickEffect(submitButton);
    }

    /**
     * The transaction id is checked before the comment, and only the first empty field gets an
     * error and focus. For example, with both fields empty, only the transaction id is flagged.
     */
    public void onSubmitClick(View view) {
        Boolean isValid;
        View focusView;

        if (FormUtils.textViewEquals(transactionIdField, "")) {
            isValid = false;
            transactionIdField.setError(getResources().getString(R.string.please_enter_transaction_id));
            focusView = transactionIdField;
            focusView.requestFocus();
        } else if (FormUtils.textViewEquals(commentField, "")) {
            isValid = false;
            commentField.setError(getResources().getString(R.string.please_enter_comment));
            focusView = commentField;
            focusView.requestFocus();
        } else {
            isValid = true;
        }

        if (isValid) {
            // Hiding submit blocks a second submission while this request is in flight; onResponse
            // shows the button again.
            submitButton.setVisibility(View.GONE);
            HashMap<String, String> dataToSend = new HashMap<>();
            FormUtils.putTextViewValue(commentField, dataToSend, "msg");
            FormUtils.putTextViewValue(transactionIdField, dataToSend, "txn_id");
            if (isDmt) {
                dataToSend.put("dispute_type", AppUtils.encrypt("2"));
            }

            requestState = stateRequesting;
            new ApiRequest(this, this, ApiEndpoints.SUBMIT_DISPUTE, dataToSend, this, true).send();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
