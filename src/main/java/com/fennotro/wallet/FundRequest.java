/*
 * Collects a fund request (source bank, destination, payment date, payment mode, reference number,
 * remark and amount) and posts it to ApiUrls.FUND_REQUEST. Loading runs as a chain inside
 * onResponse. onCreate asks for ApiUrls.PAYMENT_MODES, and that reply fills the destination list
 * and asks for the fund request lock. The lock reply sets the minimum amount and calls loadBanks,
 * whose reply fills the source bank list. The shared requestState field, set right before each
 * send, is the only thing that tells onResponse which reply has arrived. An empty bank list opens
 * AddBank. onSendRequestClick checks the fields in a fixed order and sends only when every check
 * passes.
 */
package com.fennotro.wallet;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.other_services.AddBank;
import com.fennotro.patil_recharge.R;

import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.IdNamePair;
import app.common.MessageType;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.ViewUtils;
import app.wallet.ui.FundRequestDateListener;
import app.wallet.ui.FundRequestFromSpinnerListener;
import app.wallet.ui.FundRequestToSpinnerListener;

import app.ui.text.FormUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FundRequest extends AppCompatActivity implements ResponseListener {

    /**
     * Hidden holders read by onSendRequestClick and sent as from_bank, to_bank and payment_mode.
     * The value "0" counts as nothing chosen. paymentModeText gets a code from 1 to 11 from the
     * payment mode listener below.
     */
    public TextView fromBankIdText, toBankIdText, paymentModeText;
    public AutoCompleteTextView fromBankInput, toBankInput, paymentModeInput;
    public TextInputEditText paymentDateInput, transactionNumberInput, amountInput, remarkInput;
    public TextInputLayout amountLayout, transactionNumberLayout;
    public Button sendRequestButton;
    public static final int ZERO = 0;
    public ArrayList<IdNamePair> banks = new ArrayList<>();
    /**
     * Records which request the next onResponse reply belongs to. It stays ZERO until onCreate
     * sends the first request, and a reply under ZERO matches no branch.
     */
    public Integer requestState = ZERO;
    /**
     * These are distinct tags, not a sequence. The chain runs 1, 7, 8, and 2 is used only for the
     * final submit.
     */
    public final Integer STATE_LOAD_PAYMENT_MODES = 1, STATE_LOAD_BANKS = 8, STATE_LOAD_FUND_LOCK = 7, STATE_SEND_REQUEST = 2;
    /**
     * Minimum amount as a plain decimal string, filled from the lock reply. It stays "" until
     * then, and onSendRequestClick parses "" as 0.
     */
    public String fundRequestLock = "";
    /**
     * Taken from the "isDMT" extra. When it is true, the submit adds fund_request_type "2".
     */
    public Boolean isDmt = false;
    public ArrayList<String> paymentModes;

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the action bar up arrow behave like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_request);

        getSupportActionBar().setTitle(R.string.fund_request);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fromBankIdText = findViewById(R.id.tvFromBankID);
        fromBankInput = findViewById(R.id.txtFromBank);
        paymentDateInput = findViewById(R.id.txtPaymentDate);
        transactionNumberInput = findViewById(R.id.txtTransactionNumber);
        amountInput = findViewById(R.id.txtAmount);
        remarkInput = findViewById(R.id.txtRemark);
        amountLayout = findViewById(R.id.ipAmount);
        sendRequestButton = findViewById(R.id.btnSendRequest);
        transactionNumberLayout = findViewById(R.id.ipTransactionNumber);
        toBankIdText = findViewById(R.id.tvToBankID);
        toBankInput = findViewById(R.id.txtToBank);
        paymentModeText = findViewById(R.id.tvPaymentMode);
        paymentModeInput = findViewById(R.id.txtPaymentMode);

        // Opens the full suggestion list on a tap, without waiting for typed text. This matters
        // for the source bank field, whose threshold is later set to three characters.
        fromBankInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromBankInput.showDropDown();
            }
        });

        toBankInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toBankInput.showDropDown();
            }
        });

        paymentModeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paymentModeInput.showDropDown();
            }
        });

        // Opens the date picker at the date already in the field, or at today when the field is
        // empty.
        paymentDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date;
                Calendar newCalendar = Calendar.getInstance();
                if (!FormUtils.textViewEquals(paymentDateInput, "")) {
                    try {
                        // The dd/MM/yyyy pattern must match what the field holds, the same pattern
                        // onSendRequestClick parses. On a parse failure the date comes from
                        // FormUtils.parseErrorDate.
                        date = new SimpleDateFormat("dd/MM/yyyy")
                                .parse(paymentDateInput.getText().toString().trim());
                    } catch (ParseException e) {
                        date = FormUtils.parseErrorDate(e);
                    }
                    newCalendar.setTime(date);
                }

                // Calendar.MONTH is zero-based, and so is the month DatePickerDialog expects, so
                // no offset is applied.
                final int mYear = newCalendar.get(Calendar.YEAR);
                final int mMonth = newCalendar.get(Calendar.MONTH);
                final int mDay = newCalendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dialog = new DatePickerDialog(FundRequest.this, new FundRequestDateListener(FundRequest.this), mYear, mMonth, mDay);
                FormUtils.showDatePickerMaxToday(dialog.getDatePicker(), dialog);
            }
        });

        // These labels are shown in this order. Their codes 1 to 11 come from matching the label
        // text in the listener below, not from list position. A label added here without a
        // matching branch there lands in the else branch, which resets the mode.
        paymentModes = new ArrayList<>();
        paymentModes.add(getResources().getString(R.string.cash));
        paymentModes.add(getResources().getString(R.string.cheque));
        paymentModes.add(getResources().getString(R.string.neft));
        paymentModes.add(getResources().getString(R.string.rtgs));
        paymentModes.add(getResources().getString(R.string.imps));
        paymentModes.add(getResources().getString(R.string.upi));
        paymentModes.add(getResources().getString(R.string.third_party_app));
        paymentModes.add(getResources().getString(R.string.upi_app_payment));
        paymentModes.add(getResources().getString(R.string.collect_pay_request));
        paymentModes.add(getResources().getString(R.string.upi_payment));
        paymentModes.add(getResources().getString(R.string.qr));
        ArrayAdapter<String> paymentModesAdapter = new ArrayAdapter<>(FundRequest.this, R.layout.list_item, R.id.txt, paymentModes);
        paymentModeInput.setAdapter(paymentModesAdapter);
        paymentModeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Modes with numeric references return early; the others fall through to plain text input
                String value = paymentModeInput.getAdapter().getItem(i).toString();
                // Cash needs no user reference. A value is made from "CASH" plus the current
                // milliseconds, and the field is disabled. Like NEFT and RTGS it then falls
                // through to text input.
                if (value.equals(getResources().getString(R.string.cash))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.transaction_number));
                    transactionNumberInput.setText("CASH" + System.currentTimeMillis());
                    transactionNumberInput.setEnabled(false);
                    paymentModeText.setText(String.valueOf(1));
                    transactionNumberInput.setFilters(new InputFilter[]{});
                } else if (value.equals(getResources().getString(R.string.cheque))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.cheque_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeText.setText(String.valueOf(2));
                    transactionNumberInput.setFilters(new InputFilter[]{});
                    // Input type is set after setText("") and the filters, so the new mode starts
                    // empty with the right keyboard.
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (value.equals(getResources().getString(R.string.neft))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.bank_utr_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeText.setText(String.valueOf(3));
                    transactionNumberInput.setFilters(new InputFilter[]{});
                } else if (value.equals(getResources().getString(R.string.rtgs))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.bank_utr_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeText.setText(String.valueOf(4));
                    transactionNumberInput.setFilters(new InputFilter[]{});
                } else if (value.equals(getResources().getString(R.string.imps))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.imps_reference_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeText.setText(String.valueOf(5));
                    // IMPS caps the reference at 12 characters. onSendRequestClick then requires
                    // exactly 12, so the cap plus that check enforce the length.
                    InputFilter[] filterArray = new InputFilter[1];
                    filterArray[0] = new InputFilter.LengthFilter(12);
                    transactionNumberInput.setFilters(filterArray);
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (value.equals(getResources().getString(R.string.upi))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.upi_transaction_id));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeText.setText(String.valueOf(6));
                    // UPI (code 6) gets the same 12-character cap as IMPS, and the same
                    // exact-length check on submit.
                    transactionNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (value.equals(getResources().getString(R.string.third_party_app))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.payment_reference_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeText.setText(String.valueOf(7));
                    transactionNumberInput.setFilters(new InputFilter[]{});
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (value.equals(getResources().getString(R.string.upi_app_payment))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.upi_transaction_id));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeText.setText(String.valueOf(8));
                    transactionNumberInput.setFilters(new InputFilter[]{});
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (value.equals(getResources().getString(R.string.collect_pay_request))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.upi_transaction_id));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeText.setText(String.valueOf(9));
                    transactionNumberInput.setFilters(new InputFilter[]{});
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (value.equals(getResources().getString(R.string.upi_payment))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.upi_transaction_id));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeText.setText(String.valueOf(10));
                    transactionNumberInput.setFilters(new InputFilter[]{});
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (value.equals(getResources().getString(R.string.qr))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.upi_transaction_id));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeText.setText(String.valueOf(11));
                    transactionNumberInput.setFilters(new InputFilter[]{});
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else {
                    // An unmatched label sets code "0" and clears the mode field, so submitting
                    // reports that no payment mode was chosen.
                    transactionNumberLayout.setHint(getResources().getString(R.string.transaction_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeText.setText("0");
                    paymentModeInput.setText("");
                    transactionNumberInput.setFilters(new InputFilter[]{});
                }
                // Reached only by cash, NEFT, RTGS and the unmatched case. Every other branch
                // returned with number input.
                transactionNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        });

        Intent intent = getIntent();
        // Without the extra, isDmt keeps its false default.
        if (intent.hasExtra("isDMT")) {
            isDmt = intent.getBooleanExtra("isDMT", false);
        }

        // Starts the load chain. The state must be set before send so that onResponse routes the
        // reply to the payment modes branch.
        requestState = STATE_LOAD_PAYMENT_MODES;
        HashMap<String, String> request = new HashMap<>();
        new ApiRequest(FundRequest.this, FundRequest.this, ApiUrls.PAYMENT_MODES, request, FundRequest.this, true).send();

        ViewUtils.applyClickEffect(sendRequestButton,paymentDateInput);
    }

    /**
     * Because requestState is a single field, a reply is always read under the state set by the
     * most recent send.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        // Replies with isError set are ignored, and the state is left unchanged.
        if (!isError) {
            // The response is handled according to the request that was sent last
            if (requestState.compareTo(STATE_LOAD_BANKS) == 0) {
                // A new list is made on every load, so a reload after AddBank replaces the earlier
                // entries instead of adding to them.
                banks = new ArrayList<>();

                try {
                    // Expects an array of objects with bank_id and name. A malformed entry ends
                    // the loop, keeping the banks parsed before it.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String id = jsonObject.getString("bank_id");
                        String name = jsonObject.getString("name");
                        IdNamePair bank = new IdNamePair(id, name);
                        banks.add(bank);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // ArrayAdapter shows each IdNamePair through its toString.
                ArrayAdapter<IdNamePair> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, banks);
                fromBankInput.setAdapter(adapter);
                // Suggestions appear after three typed characters. A tap still shows the whole
                // list through the click listener set in onCreate.
                fromBankInput.setThreshold(3);
                fromBankInput.setOnItemClickListener(new FundRequestFromSpinnerListener(this));

                // An empty list, including one left empty by a parse failure, opens AddBank with
                // request code 1. onActivityResult checks that code.
                if (banks.size() == 0) {
                    Intent intent = new Intent(FundRequest.this, AddBank.class);
                    intent.putExtra("isFundRequest", true);
                    startActivityForResult(intent, 1);
                }
            } else if(requestState.compareTo(STATE_LOAD_PAYMENT_MODES)==0) {
                // This reply fills the destination selector, not the payment mode field. Entries
                // use the keys id and name.
                ArrayList<IdNamePair> modes = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i<jsonArray.length();i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String id = jsonObject.getString("id");
                        String name = jsonObject.getString("name");
                        IdNamePair mode = new IdNamePair(id,name);
                        modes.add(mode);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                ArrayAdapter<IdNamePair> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, modes);
                toBankInput.setAdapter(adapter);
                toBankInput.setOnItemClickListener(new FundRequestToSpinnerListener(this));

                // The next link in the chain is sent only after the destination list is set up.
                requestState = STATE_LOAD_FUND_LOCK;
                HashMap<String, String> request = new HashMap<>();
                new ApiRequest(FundRequest.this, FundRequest.this, ApiUrls.FUND_REQUEST_LOCK, request, FundRequest.this, true).send();
            } else if (requestState.compareTo(STATE_LOAD_FUND_LOCK) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    BigDecimal amount;
                    try {
                        // A missing or non-numeric fund_request_lock becomes zero instead of
                        // failing the whole reply.
                        amount = new BigDecimal(jsonObject.getString("fund_request_lock"));
                    } catch (Exception e1) {
                        amount = BigDecimal.ZERO;
                    }
                    // Strips scale for display, so "1000.00" becomes "1000". stripTrailingZeros
                    // alone would give 1E+3, but toPlainString prints it as 1000. If the reply
                    // itself is not JSON, the previous value, initially "", is kept.
                    fundRequestLock = amount.stripTrailingZeros().toPlainString();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // The lock is shown under the amount field before any input, using the same inst_1
                // text that the amount check shows on failure.
                amountLayout.setHelperText(getResources().getString(R.string.inst_1, fundRequestLock));

                // Banks load last, after the minimum amount is known.
                loadBanks();
            }else if (requestState.compareTo(STATE_SEND_REQUEST) == 0) {
                // The reply is compared with the response code strings. Any other value gives no
                // message and leaves the form as it is.
                if (response.equals(ResponseCode.responseCode24.toString())) {
                    AppUtils.showToast(FundRequest.this, MessageType.SUCCESS, getResources().getString(R.string.fund_request_sent_successfully));
                    finish();
                } else if (response.equals(ResponseCode.responseCode25.toString())) {
                    AppUtils.showToast(FundRequest.this, MessageType.ERROR, getResources().getString(R.string.unable_to_send_fund_request));
                } else if (response.equals(ResponseCode.responseCode26.toString())) {
                    // The hint holds the reference label of the selected mode, so the duplicate
                    // warning names it, for example the cheque number.
                    String transactionNumberLabel = transactionNumberLayout.getHint().toString().trim();
                    String message = String.format(getResources().getString(R.string.fund_request_already_exists), transactionNumberLabel);
                    AppUtils.showToast(FundRequest.this, MessageType.WARNING, message);
                }
            }
        }
    }

    public void onSendRequestClick(View view) {
        // s2 is the mode code written by the payment mode listener, or "0" when none is chosen.
        String value = FormUtils.getTextViewString(amountInput);
        String s2 = FormUtils.getTextViewString(paymentModeText);
        Double fundRequestLockVal;
        Double am;

        // A non-numeric or empty amount becomes 0, which the amount check below then rejects.
        try {
            am = Double.parseDouble(value);
        } catch (Exception e) {
            am = Double.parseDouble("0");
        }
        try {
            // An unset lock ("") becomes 0, so any positive amount passes the minimum check.
            fundRequestLockVal = Double.parseDouble(fundRequestLock);
        } catch (Exception e) {
            fundRequestLockVal = Double.parseDouble("0");
        }
        Boolean flag = true;

        // Only the first failing check in this chain shows a message, so the user fixes one field
        // at a time.
        if (FormUtils.textViewEquals(fromBankIdText,"0")){
            flag = false;
            AppUtils.showToast(FundRequest.this, MessageType.ERROR, getResources().getString(R.string.please_enter_from_bank));
        } else if(!IdNamePair.containsPair(FormUtils.getTextViewString(fromBankIdText), FormUtils.getAutoCompleteText(fromBankInput),banks)) {
            flag = false;
            AppUtils.showToast(FundRequest.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_from_bank));
        } else if(FormUtils.textViewEquals(toBankIdText, "0")){
            flag = false;
            AppUtils.showToast(FundRequest.this, MessageType.ERROR, getResources().getString(R.string.please_select_to_bank));
        } else if (FormUtils.textViewEquals(paymentDateInput, "")) {
            flag = false;
            AppUtils.showToast(FundRequest.this, MessageType.ERROR, getResources().getString(R.string.please_enter_payment_date));
        } else if(FormUtils.textViewEquals(paymentModeText, "0")){
            flag = false;
            AppUtils.showToast(FundRequest.this, MessageType.ERROR, getResources().getString(R.string.please_select_payment_mode));
        } else if (FormUtils.textViewEquals(transactionNumberInput, "")) {
            flag = false;
            transactionNumberInput.requestFocus();
            if(s2.equals(String.valueOf(2))){
                transactionNumberInput.setError(getResources().getString(R.string.please_enter_cheque_number));
            }else if(s2.equals(String.valueOf(3))||s2.equals(String.valueOf(4))){
                transactionNumberInput.setError(getResources().getString(R.string.please_enter_bank_utr_number));
            } else if(s2.equals(String.valueOf(5))){
                transactionNumberInput.setError(getResources().getString(R.string.please_enter_imps_reference_number));
            } else if(s2.equals(String.valueOf(6)) || s2.equals(String.valueOf(8)) || s2.equals(String.valueOf(9)) || s2.equals(String.valueOf(10)) || s2.equals(String.valueOf(11))){
                transactionNumberInput.setError(getResources().getString(R.string.please_enter_upi_transaction_id));
            } else if(s2.equals(String.valueOf(7))){
                transactionNumberInput.setError(getResources().getString(R.string.please_enter_payment_reference_number));
            } else {
                transactionNumberInput.setError(getResources().getString(R.string.please_enter_transaction_number));
            }
        } else if(s2.equals(String.valueOf(5)) && FormUtils.getEditTextLength(transactionNumberInput) != 12){
            flag = false;
            transactionNumberInput.setError(getResources().getString(R.string.please_enter_valid_12_digit_imps_reference_number));
            transactionNumberInput.requestFocus();
        } else if(s2.equals(String.valueOf(6)) && FormUtils.getEditTextLength(transactionNumberInput) !=12){
            flag = false;
            transactionNumberInput.setError(getResources().getString(R.string.please_enter_valid_12_digit_upi_transaction_id));
            transactionNumberInput.requestFocus();
        } else if (FormUtils.textViewEquals(remarkInput, "")) {
            flag = false;
            remarkInput.setError(getResources().getString(R.string.please_enter_remark));
            remarkInput.requestFocus();
        } else if (am.compareTo(Double.parseDouble("0")) <= 0) {
            flag = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if(am.compareTo(fundRequestLockVal) >= 0) {
            flag = true;
        }else {
            flag = false;
            amountInput.setError(getResources().getString(R.string.inst_1, fundRequestLock));
            amountInput.requestFocus();
        }

        if (flag) {
            HashMap<String, String> request = new HashMap<>();
            // Field values are added under the keys the server reads. The amount is sent as typed,
            // not as the parsed number.
            FormUtils.putTextViewValue(fromBankIdText, request, "from_bank");
            FormUtils.putTextViewValue(toBankIdText, request, "to_bank");
            FormUtils.putTextViewValue(amountInput, request, "amount");
            FormUtils.putTextViewValue(paymentModeText, request, "payment_mode");
            FormUtils.putTextViewValue(transactionNumberInput, request, "utr_number");

            String date = "";
            try {
                // Converts the shown dd/MM/yyyy text to yyyy-MM-dd. If parsing fails, "" is still
                // encrypted and sent.
                date = new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("dd/MM/yyyy").parse(paymentDateInput.getText().toString().trim()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            request.put("payment_date", AppUtils.encrypt(date));
            FormUtils.putTextViewValue(remarkInput, request, "remark");
            if (isDmt) {
                request.put("fund_request_type", AppUtils.encrypt("2"));
            }

            // Set before send so that the reply reaches the response code checks.
            requestState = STATE_SEND_REQUEST;
            new ApiRequest(FundRequest.this, FundRequest.this, ApiUrls.FUND_REQUEST, request, FundRequest.this, true).send();
        }
    }

    /**
     * Called from the lock reply and after AddBank returns RESULT_OK. Both paths need requestState
     * set to STATE_LOAD_BANKS before the reply arrives.
     */
    public final void loadBanks() {
        requestState = STATE_LOAD_BANKS;
        HashMap<String, String> request = new HashMap<>();
        new ApiRequest(FundRequest.this, FundRequest.this, ApiUrls.BANKS, request, FundRequest.this, true).send();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the AddBank launch. A cancelled return leaves the bank list empty and does not
        // reopen AddBank.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                loadBanks();
            }
        }
    }
}
