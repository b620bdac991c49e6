/*
 * Runs the electricity bill-payment screen. It loads the operator list and lets the user pick an
 * operator, then shapes the consumer-number and billing-unit inputs for that operator. It
 * validates them, asks the server for the bill, opens ElectricityBill with it and reports that
 * screen's result. Every server reply arrives in onResponse, which picks how to parse it only from
 * requestState, so each request sets that field just before it is sent. OperatorImageTask later
 * replaces entries in operators with copies that carry the downloaded icon. refreshInputFields
 * reads the operator id and parameter text, so both must be set before it is called.
 */
package com.fennotro.recharge;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.BalanceFetcher;
import app.common.BalanceListener;
import app.common.ElectricityParameter;
import app.common.HistoryListener;
import app.common.MediaItem;
import app.common.MessageType;
import app.common.RechargeHistoryRequest;
import app.common.RechargeStatus;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.ViewUtils;

import app.recharge.ui.ElectricityDialogCallback;
import app.recharge.ui.ElectricityItemCallback;
import app.recharge.ui.ElectricityDialogCancelListener;
import app.recharge.ui.ElectricityHistoryClickListener;
import app.recharge.ui.ElectricityPlanAdapter;

import app.ui.text.FormUtils;
import dev.shreyaspatil.MaterialDialog.MaterialDialog;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for API replies, recent-history loads and wallet balance. Child screens
 * report back through onActivityResult by request code: 4001 is the bill screen started here, 9876
 * is the provider picker, and 4002 carries a response for the status popup.
 */
public class Electricity extends AppCompatActivity implements ResponseListener, HistoryListener, BalanceListener {

    /**
     * Tells onResponse which request the next reply belongs to. It starts at 0, meaning nothing
     * has been sent. Each send sets it first, because the reply itself is never inspected to
     * decide whether it is an operator list, a bill or a billing-unit list.
     */
    public Integer requestState = 0;
    /**
     * These are the values onResponse compares requestState against with compareTo. Keep them
     * distinct, or two reply types would be parsed by the same branch.
     */
    public final Integer stateOperatorList = 1;
    public final Integer stateFetchBill = 2;
    public final Integer stateFetchBillingUnits = 3;

    // Controls
    public EditText providerInput, consumerNumberInput, mobileNumberInput;
    /**
     * Holds the second customer value. The operator's parameter decides whether it is a
     * subdivision, cycle number, billing unit, account number or city. Its trimmed text is sent
     * encrypted under the key validator in the fetch-bill request.
     */
    public AutoCompleteTextView billingUnitInput;
    public LinearLayout billingUnitLayout, recentRechargeLayout;
    /**
     * operatorIdText and electricityParameterText act as state holders for the selected operator
     * id and its parameter string. refreshInputFields, onProceedClick and the bill intent all read
     * them back, so they must be set before any of those run.
     */
    public TextView operatorIdText, electricityParameterText, billingUnitLabel, consumerNumberLabel, walletBalanceText;
    public Button proceedButton;

    // Variables
    public ArrayList<MediaItem> operators = new ArrayList<>();
    /**
     * Holds the choices for the city dropdown built in refreshInputFields. It is filled from the
     * selected operator's comma-split data list, either on the intent prefill path or from the
     * provider picker's DataList extra.
     */
    public ArrayList<String> billingUnitNames = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.electricity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        providerInput = findViewById(R.id.txtProvider);
        billingUnitInput = findViewById(R.id.txtBillingUnit);
        consumerNumberInput = findViewById(R.id.txtConsumerNumber);
        mobileNumberInput = findViewById(R.id.txtCustomerMobileNumber);
        billingUnitLayout = findViewById(R.id.lvBillingUnit);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdText = findViewById(R.id.txtOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        electricityParameterText = findViewById(R.id.tvElectricityParameter);
        billingUnitLabel = findViewById(R.id.tvBillingUnit);
        consumerNumberLabel = findViewById(R.id.tvConsumerNumber);

        // Checks the mobile number after every edit, so the error shows while typing.
        // onProceedClick checks it again, together with the 10-character length rule, before any
        // request is sent.
        mobileNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // FormUtils.isValidEditText decides validity here. A failing value keeps the error
                // shown and pulls focus back to this field.
                if (!FormUtils.isValidEditText(mobileNumberInput)) {
                    mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumberInput.requestFocus();
                }
            }
        });

        // Stays hidden until refreshInputFields finds an operator parameter that needs a second
        // value.
        billingUnitLayout.setVisibility(View.GONE);

        // The operator list is requested with an empty body. requestState is set before the send
        // so that the reply is parsed as the operator array.
        Boolean sendRequest = true;
        HashMap<String, String> data = new HashMap<>();
        requestState = stateOperatorList;

        new ApiRequest(this, this, ApiUrls.operatorListUrl, data, this, sendRequest).send();

        providerInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker with the operators loaded so far. If the list reply has not
                // arrived yet, the picker gets an empty list.
                openProviderActivity();
            }
        });

        ViewUtils.applyClickEffect(proceedButton, providerInput);
        // Starts the history request for this service. The rows come back through onHistoryLoaded.
        loadRecentRecharges();

        // The balance field is looked up before the fetch starts, because onBalance writes
        // straight into it.
        walletBalanceText = findViewById(R.id.tvWalletBalance);
        new BalanceFetcher(this, this, this, false).fetch();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation acts like the back key, and the superclass result is still returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies are dropped without a message for all three request kinds.
        if (!isError) {
            if (requestState.compareTo(stateOperatorList) == 0) {
                // A bare "1" in place of the operator array means no package is assigned, and only
                // the toast below is shown.
                if (!response.equals("1")) {
                    try {
                        // A new list replaces the old one, so a repeated operator-list reply drops
                        // earlier entries rather than adding duplicates.
                        operators = new ArrayList<MediaItem>();

                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String operator_id = jsonObject.getString("operator_id");
                            String operator_name = jsonObject.getString("operator_name");
                            String icon = jsonObject.getString("icon");
                            String validator2 = jsonObject.getString("validator2");
                            String data = jsonObject.getString("data");

                            // A literal "null" string from the JSON becomes "0", which is the
                            // value refreshInputFields and onProceedClick treat as "no second
                            // input".
                            if (validator2.equals("null") || validator2.equals(null)) {
                                validator2 = "0";
                            }

                            ArrayList<String> dataList = new ArrayList<>();

                            // Splits the data field on commas. For example, "A,B,C" gives [A, B,
                            // C], "A" gives [A], and "" or "null" gives an empty list.
                            if (!data.equals("") && !data.equalsIgnoreCase("null")) {
                                if (data.contains(",")) {
                                    String[] dataArray = data.split(",");
                                    for (int j = 0; j < dataArray.length; j++) {
                                        dataList.add(dataArray[j]);
                                    }
                                } else {
                                    dataList.add(data);
                                }
                            }

                            // This file reads the slots back as follows: title holds the operator
                            // id, code the name, category the icon path, description the
                            // validator2 value and tags the split data list. The image slot stays
                            // null until OperatorImageTask fills it.
                            MediaItem operator = new MediaItem(operator_id, operator_name, icon, null, validator2, dataList);
                            operators.add(operator);
                            // Starts one background icon download per operator. The entries in
                            // operators are swapped out later as each download finishes.
                            new OperatorImageTask().execute(operator);
                        }

                        Intent intent = getIntent();
                        // Prefill only happens when the launching intent carries all three extras.
                        // It runs here because the validator and data list can only be looked up
                        // once the operator array is parsed.
                        if (intent.hasExtra("Number") && intent.hasExtra("Provider") && intent.hasExtra("OperatorID")) {
                            operatorIdText.setText(intent.getStringExtra("OperatorID"));
                            providerInput.setText(intent.getStringExtra("Provider"));

                            String validator = "0";
                            String operator = operatorIdText.getText().toString().trim();
                            // Finds the operator whose id matches and takes its validator. If no
                            // entry matches, "0" is kept and the billing-unit field stays hidden.
                            for (int i = 0; i < operators.size(); i++) {
                                MediaItem item = operators.get(i);
                                if (item.title.equals(operator)) {
                                    validator = item.description;
                                    break;
                                }
                            }
                            electricityParameterText.setText(validator);
                            operator = operatorIdText.getText().toString().trim();
                            ArrayList<String> dataList = new ArrayList<>();

                            // Looks up the same operator again, this time for its data list. With
                            // no match, billingUnitNames becomes an empty list, so a city dropdown
                            // would have nothing to show.
                            for (int i = 0; i < operators.size(); i++) {
                                MediaItem item = operators.get(i);
                                if (item.title.equals(operator)) {
                                    dataList = item.tags;
                                    break;
                                }
                            }
                            billingUnitNames = dataList;
                            // This resets the billing-unit and consumer-number fields, so the
                            // number from the intent is set after it.
                            refreshInputFields();
                            consumerNumberInput.setText(intent.getStringExtra("Number"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                }
            } else if (requestState.compareTo(stateFetchBill) == 0) {
                // responseCode18 in place of a JSON body means the provider is down, and only the
                // toast is shown.
                if (!response.equals(ResponseCode.responseCode18.toString())) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");

                        // Only responseCode27 counts as a fetched bill. Any other status goes to
                        // the dialog branch and shows the server's message field.
                        if (status.equals(ResponseCode.responseCode27.toString())) {
                            jsonObject = jsonObject.getJSONObject("bill");

                            String consumerNumber = jsonObject.getString("consumer_number");
                            String billingUnit = jsonObject.getString("billing_unit");
                            String dueDate = jsonObject.getString("due_date");
                            String amount = jsonObject.getString("amount");
                            String consumerName = jsonObject.getString("name");
                            String validator = jsonObject.getString("validator3");

                            // When the server returns an empty billing_unit, the value the user
                            // typed is passed on instead, so the bill screen always gets the unit
                            // that was sent.
                            if (billingUnit.equals("")) {
                                billingUnit = billingUnitInput.getText().toString().trim();
                            }

                            Intent intent = new Intent(this, ElectricityBill.class);
                            intent.putExtra("OperatorID", operatorIdText.getText().toString().trim());
                            intent.putExtra("Provider", providerInput.getText().toString().trim());
                            intent.putExtra("CustomerMobileNumber", mobileNumberInput.getText().toString().trim());
                            intent.putExtra("ElectricityParameter", electricityParameterText.getText().toString().trim());
                            // Looks up the current operator's bitmap from operators by id and
                            // converts it to bytes for the OperatorImage extra.
                            Bitmap bitmap = AppUtils.getBitmapFromEntries(operators, operatorIdText.getText().toString());
                            byte[] array = AppUtils.bitmapToBytes(bitmap);
                            intent.putExtra("OperatorImage", array);
                            intent.putExtra("ConsumerNumber", consumerNumber);
                            intent.putExtra("BillingUnit", billingUnit);
                            intent.putExtra("ConsumerName", consumerName);
                            intent.putExtra("BillAmount", amount);
                            intent.putExtra("DueDate", dueDate);
                            intent.putExtra("Validator", validator);
                            // Request code 4001 is matched in onActivityResult, which turns the
                            // bill screen's Response extra into a message.
                            startActivityForResult(intent, 4001);
                        } else {
                            // A non-success status shows the server's message in a dialog that
                            // cannot be dismissed by tapping outside. The OK and Cancel buttons
                            // are wired to ElectricityDialogCallback and ElectricityItemCallback
                            // with this activity.
                            String message = jsonObject.getString("message");
                            String billPayment = getResources().getString(R.string.electricity_bill);
                            String yes = getResources().getString(R.string.ok);
                            ElectricityDialogCallback onYesClick = new ElectricityDialogCallback(this);
                            DialogButton yesButton = new DialogButton(yes, R.drawable.ic_baseline_check_30, onYesClick);
                            String no = getResources().getString(R.string.cancel);
                            ElectricityItemCallback onNoClick = new ElectricityItemCallback(this);
                            DialogButton noButton = new DialogButton(no, R.drawable.ic_baseline_close_24, onNoClick);
                            MaterialDialog confirmationDialog = new MaterialDialog.Builder(this).setTitle(billPayment).setMessage(message).setCancelable(false).setPositiveButton(yesButton.getTitle(), yesButton.getIcon(), yesButton.getOnClickListener()).setNegativeButton(noButton.getTitle(), noButton.getIcon(), noButton.getOnClickListener()).build();
                            confirmationDialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.service_provider_down));
                }
            } else if (requestState.compareTo(stateFetchBillingUnits) == 0) {
                // Each array element gives one BillingUnit, with its code from "bu" and its
                // display name from "name".
                ArrayList<BillingUnit> billingUnits = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String bu = jsonObject.getString("bu");
                        String name = jsonObject.getString("name");
                        billingUnits.add(new BillingUnit(bu, name));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The adapter replaces the empty one that refreshInputFields set on the input when
                // it started this request.
                ElectricityPlanAdapter adapter = new ElectricityPlanAdapter(this, this, R.layout.billing_unit_row, R.id.txt1, billingUnits);
                billingUnitInput.setAdapter(adapter);
            }
        }
    }

    /**
     * Pairs a billing-unit code with its display name, as parsed from the billing-units reply.
     */
    public class BillingUnit {

        public String code;
        public String name;

        public BillingUnit(String code, String name) {
            this.code = code;
            this.name = name;
        }

        /**
         * String conversion gives only the code, never the name, so any code that turns a unit
         * into text for the input gets the code.
         */
        @Override
        public String toString() {
            return code;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each Response value from the bill screen maps to one message. A value not listed below,
        // or a missing result, shows nothing.
        if (requestCode == 4001) {
            if (resultCode == RESULT_OK && data != null) {
                String response = data.getStringExtra("Response");
                String amount = data.getStringExtra("Amount");
                if (response.equals(ResponseCode.responseCode6.toString())) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.service_not_active));
                } else if (response.equals(ResponseCode.PENDING.toString())) {
                    String successMessage = getResources().getString(R.string.bill_payment_request_submitted);

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

                    dialogBuilder.setCancelable(false);

                    View view = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);
                    TextView txtTitle = view.findViewById(R.id.tvTitle);
                    ImageView ivOperator = view.findViewById(R.id.ivOperator);
                    TextView tvNumber = view.findViewById(R.id.tvNumber);
                    TextView tvCircle = view.findViewById(R.id.tvOperatorCircle);
                    TextView tvAmount = view.findViewById(R.id.tvAmount);
                    Button btnOk = view.findViewById(R.id.btnOk);

                    txtTitle.setText(successMessage);
                    ivOperator.setImageBitmap(AppUtils.getBitmapFromEntries(operators, operatorIdText.getText().toString()));
                    tvNumber.setText(consumerNumberInput.getText().toString().trim());
                    // FormUtils.copyTrimmedTextAndReset is given the provider input and the circle
                    // view. Its returned builder is extended with the rupee sign, a space and the
                    // amount, for example "₹ 540" after the copied text.
                    String rechargeInfo = FormUtils.copyTrimmedTextAndReset(providerInput, tvCircle).append(getResources().getString(R.string.rupee)).append(" ").append(amount).toString();
                    tvAmount.setText(rechargeInfo);

                    dialogBuilder.setView(view);
                    AlertDialog progressDialog = dialogBuilder.create();
                    // The window background is made transparent so that only the inflated layout's
                    // own background is drawn.
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    progressDialog.show();
                    // The OK button is wired after show() and gets the dialog, so
                    // ElectricityDialogCancelListener has a live dialog to act on.
                    btnOk.setOnClickListener(new ElectricityDialogCancelListener(this, progressDialog));

                    ViewUtils.applyClickEffect(btnOk);
                } else if (response.equals(ResponseCode.responseCode7.toString())) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.your_balance_is_low));
                } else if (response.equals(ResponseCode.responseCode8.toString())) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_amount));
                } else if (response.equals(ResponseCode.responseCode9.toString())) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.try_after_sometime));
                } else if (response.equals(ResponseCode.responseCode10.toString())) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.circle_not_active));
                } else if (response.equals(ResponseCode.responseCode11.toString())) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.operator_not_active));
                } else if (response.equals(ResponseCode.responseCode12.toString())) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.system_error_please_contact_admin));
                } else if (response.equals(ResponseCode.responseCode13.toString())) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.system_down));
                } else if (response.equals(ResponseCode.responseCode14.toString())) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.service_down));
                }
            }
        } else if (requestCode == 9876) {
            if (resultCode == RESULT_OK && data != null) {
                String operatorID = data.getStringExtra("OperatorID");
                String operatorName = data.getStringExtra("OperatorName");
                String validator = data.getStringExtra("ElectricityParameter");
                // billingUnitNames and the parameter text are set before refreshInputFields,
                // because that method reads both when it builds the inputs.
                billingUnitNames = data.getStringArrayListExtra("DataList");

                operatorIdText.setText(operatorID);
                providerInput.setText(operatorName);
                electricityParameterText.setText(validator);
                refreshInputFields();
            }
        } else if (requestCode == 4002) {
            if (resultCode == RESULT_OK && data != null) {
                String response = data.getStringExtra("Response");
                AppUtils.showStatusPopup(response, this, this);
            }
        }
    }

    /**
     * Sends the whole operator list to SelectProvider with request code 9876, which
     * onActivityResult handles.
     */
    private void openProviderActivity() {
        Intent intent = new Intent(this, SelectProvider.class);
        intent.putExtra("ServiceType", "Electricity");
        intent.putExtra("OperatorList", operators);
        startActivityForResult(intent, 9876);
    }

    /**
     * Rebuilds both inputs for the operator now in operatorIdText and electricityParameterText. It
     * first undoes any earlier city mode, then picks the billing-unit mode from the parameter,
     * clears the consumer number, and sets its input type, length limit and label from the
     * operator id. For the BILLING_UNIT parameter it also changes requestState and sends a
     * request.
     */
    public final void refreshInputFields() {
        // The reset matters because an earlier CITY operator leaves the field unfocusable with a
        // click listener and the city adapter. Without it, the next operator would keep that
        // dropdown behaviour.
        billingUnitInput.setText("");
        billingUnitInput.setFocusableInTouchMode(true);
        billingUnitInput.setFocusable(true);
        billingUnitInput.setOnClickListener(null);
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.billing_unit_row, R.id.txt1, new ArrayList<String>());
        billingUnitInput.setAdapter(adapter);

        String electricityParameter = FormUtils.getTextViewString(electricityParameterText);
        // Each known parameter shows the field with its own label. Only BILLING_UNIT and CITY also
        // change where the suggestions come from.
        if (electricityParameter.equals(ElectricityParameter.SUBDIVISION.toString())) {
            billingUnitLayout.setVisibility(View.VISIBLE);
            billingUnitLabel.setText(R.string.subdivision);
        } else if (electricityParameter.equals(ElectricityParameter.CYCLE_NUMBER.toString())) {
            billingUnitLayout.setVisibility(View.VISIBLE);
            billingUnitLabel.setText(R.string.cycle_number);
        } else if (electricityParameter.equals(ElectricityParameter.BILLING_UNIT.toString())) {
            billingUnitLayout.setVisibility(View.VISIBLE);
            billingUnitLabel.setText(R.string.billing_unit);

            // Overwrites requestState, so the next reply is parsed as a billing-unit array. That
            // includes when this runs from inside the operator-list branch of onResponse.
            requestState = stateFetchBillingUnits;
            new ApiRequest(this, this, ApiUrls.billingUnitsUrl, new HashMap<>(), this, true).send();

        } else if (electricityParameter.equals(ElectricityParameter.ACCOUNT_NUMBER.toString())) {
            billingUnitLayout.setVisibility(View.VISIBLE);
            billingUnitLabel.setText(R.string.account_number);
        } else if (electricityParameter.equals(ElectricityParameter.CITY.toString())) {
            billingUnitLayout.setVisibility(View.VISIBLE);
            billingUnitLabel.setText(R.string.city);

            // In city mode the field cannot be typed into. A tap opens the dropdown of
            // billingUnitNames instead, so the value always comes from that list.
            billingUnitInput.setFocusable(false);
            billingUnitInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    billingUnitInput.showDropDown();
                }
            });
            adapter = new ArrayAdapter(this, R.layout.list_item, R.id.txt, billingUnitNames);
            billingUnitInput.setAdapter(adapter);
        } else {
            // Any other parameter, including "0", hides the field. onProceedClick then skips the
            // billing-unit check when the parameter is "0".
            billingUnitLayout.setVisibility(View.GONE);
        }

        // Clears the consumer number for every operator change. That is why the prefill path sets
        // the intent's number only after this method returns.
        consumerNumberInput.setText("");

        // Maps the operator id to input type, maximum length and label. For example, id "65" gives
        // a numeric field capped at 9 characters labelled CA number. These length limits cap what
        // can be typed, and onProceedClick's patterns then check the exact format.
        String operatorID = FormUtils.getTextViewString(operatorIdText);
        if (operatorID.equals("59") || operatorID.equals("71") || operatorID.equals("72") || operatorID.equals("60") || operatorID.equals("62") || operatorID.equals("81") || operatorID.equals("146")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            consumerNumberLabel.setText(R.string.k_number);
        } else if (operatorID.equals("69") || operatorID.equals("83")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            consumerNumberLabel.setText(R.string.consumer_id);
        } else if (operatorID.equals("135")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            consumerNumberLabel.setText(R.string.consumer_id);
        } else if (operatorID.equals("51")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            consumerNumberLabel.setText(R.string.customer_id_account_id);
        } else if (operatorID.equals("136") || operatorID.equals("138") || operatorID.equals("139") || operatorID.equals("82") || operatorID.equals("142") || operatorID.equals("143") || operatorID.equals("85")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operatorID.equals("65") || operatorID.equals("66")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
            consumerNumberLabel.setText(R.string.ca_number);
        } else if (operatorID.equals("137") || operatorID.equals("73")) {
            // Ids 137 and 73 accept free text with no length limit, and onProceedClick sets no
            // pattern for them.
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
            consumerNumberInput.setFilters(new InputFilter[]{});
            consumerNumberLabel.setText(R.string.customer_id);
        } else if (operatorID.equals("53") || operatorID.equals("80")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            consumerNumberLabel.setText(R.string.business_partner_number);
        } else if (operatorID.equals("54") || operatorID.equals("55") || operatorID.equals("56") || operatorID.equals("58")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operatorID.equals("75") || operatorID.equals("47")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            consumerNumberLabel.setText(R.string.account_number);
        } else if (operatorID.equals("74")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            consumerNumberLabel.setText(R.string.account_number);
        } else if (operatorID.equals("76")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            consumerNumberLabel.setText(R.string.service_connection_number);
        } else if (operatorID.equals("70")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            consumerNumberLabel.setText(R.string.service_number);
        } else if (operatorID.equals("78")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operatorID.equals("140")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operatorID.equals("141")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
            consumerNumberLabel.setText(R.string.account_number);
        } else if (operatorID.equals("45") || operatorID.equals("144") || operatorID.equals("84") || operatorID.equals("87") || operatorID.equals("57") || operatorID.equals("148") || operatorID.equals("149")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operatorID.equals("42")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            consumerNumberLabel.setText(R.string.ca_number);
        } else if (operatorID.equals("68")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
            consumerNumberLabel.setText(R.string.account_number);
        } else if (operatorID.equals("43") || operatorID.equals("145") || operatorID.equals("67")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            consumerNumberLabel.setText(R.string.ca_number);
        } else if (operatorID.equals("63")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
            consumerNumberLabel.setText(R.string.service_number);
        } else if (operatorID.equals("48")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
            consumerNumberLabel.setText(R.string.service_number);
        } else if (operatorID.equals("147")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            consumerNumberLabel.setText(R.string.consumer_id);
        } else if (operatorID.equals("49")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            consumerNumberLabel.setText(R.string.account_number);
        } else if (operatorID.equals("86")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
            consumerNumberLabel.setText(R.string.service_connection_number);
        } else if (operatorID.equals("50")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            consumerNumberLabel.setText(R.string.consumer_id);
        } else {
            // Unlisted operators get free text, no length limit and the generic label. Their only
            // check on Proceed is that the field is not empty.
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
            consumerNumberInput.setFilters(new InputFilter[0]);
            consumerNumberLabel.setText(R.string.consumer_number);
        }
    }

    /**
     * Validates in a fixed order: operator first, then consumer number, then the billing-unit
     * field, then the mobile number. It sends the fetch-bill request only if every step passes.
     * Each failing step shows its own error and stops later steps from running.
     */
    public void onProceedClick(View view) {
        Boolean isAllValid = false;

        // An empty id or "0" means no operator has been chosen. In that case only the
        // select-provider warning is shown.
        if (!FormUtils.textViewEquals(operatorIdText, "") && !FormUtils.textViewEquals(operatorIdText, "0")) {
            String consumerNumber = FormUtils.getTextViewString(consumerNumberInput);
            String operatorID = FormUtils.getTextViewString(operatorIdText);

            Boolean isPatternMatched = false;
            Pattern pattern = null;

            // Picks the consumer-number pattern for the operator. For id 59, "^1[0-9]{11}$"
            // accepts 12 digits starting with 1, such as "123456789012", and rejects
            // "223456789012". Ids without a branch keep pattern null.
            String patternString = "";
            if (operatorID.equals("59")) {
                patternString = "^1[0-9]{11}$";
                pattern = Pattern.compile(patternString);
            } else if (operatorID.equals("71") || operatorID.equals("81")) {
                patternString = "^(2){1}[0-9]{11}$";
                pattern = Pattern.compile(patternString);
            } else if (operatorID.equals("72")) {
                patternString = "^(3){1}[0-9]{11}$";
                pattern = Pattern.compile(patternString);
            } else if (operatorID.equals("69") || operatorID.equals("45") || operatorID.equals("84") || operatorID.equals("145")) {
                patternString = "^[0-9]{12}$";
                pattern = Pattern.compile(patternString);
            } else if (operatorID.equals("135")) {
                patternString = "^[0-9]{11}$";
                pattern = Pattern.compile(patternString);
            } else if (operatorID.equals("51")) {
                patternString = "^[0-9]{1,10}$";
                pattern = Pattern.compile(patternString);
            } else if (operatorID.equals("136")) {
                patternString = "^[0-9\\,]{10}$";
                pattern = Pattern.compile(patternString);
            } else if (operatorID.equals("82") || operatorID.equals("142") || operatorID.equals("143") || operatorID.equals("85")) {
                patternString = "^[0-9]{10}$";
                pattern = Pattern.compile(patternString);
            } else if (operatorID.equals("65") || operatorID.equals("66")) {
                patternString = "^[0-9]{9}$";
                pattern = Pattern.compile(patternString);
            } else if (operatorID.equals("138") || operatorID.equals("50")) {
                patternString = "^[0-9]{9,10}$";
                pattern = Pattern.compile(patternString);
            } else if (operatorID.equals("53")) {
                patternString = "^100[0-9]{7}$";
                pattern = Pattern.compile(patternString);
            } else if (operatorID.equals("54") || operatorID.equals("55") || operatorID.equals("56") || operatorID.equals("58")) {
                patternString = "^[0-9]{5,11}$";
                pattern = Pattern.compile(patternString);
            } else if (operatorID.equals("75") || operatorID.equals("57")) {
                patternString = "^[0-9]{9,12}$";
                pattern = Pattern.compile(patternString);
            } else if (operatorID.equals("74")) {
                patternString = "^[0-9]{1,6}$";
                pattern = Pattern.compile(patternString);
            } else if (operatorID.equals("76")) {
                patternString = "^[0-9A-Za-z/]{1,20}$";
                pattern = Pattern.compile(patternString);
            } else if (operatorID.equals("70")) {
                patternString = "^[0-9A-Za-z/]{8,20}$";
                pattern = Pattern.compile(patternString);
            } else if (operatorID.equals("144")) {
                patternString = "^[0-9\\-]{10,12}$";
                pattern = Pattern.compile(patternString);
            } else if (operatorID.equals("42")) {
                patternString = "^[0-9\\-]{9,11}$";
                pattern = Pattern.compile(patternString);
            } else if (operatorID.equals("47") || operatorID.equals("87") || operatorID.equals("148") || operatorID.equals("149")) {
                patternString = "^[0-9]{10,12}$";
                pattern = Pattern.compile(patternString);
            } else if (operatorID.equals("139")) {
                patternString = "^[0-9]{5,10}$";
                pattern = Pattern.compile(patternString);
            } else if (operatorID.equals("68")) {
                patternString = "^[0-9\\,]{9}$";
                pattern = Pattern.compile(patternString);
            } else if (operatorID.equals("78")) {
                patternString = "^[0-9]{5,13}$";
                pattern = Pattern.compile(patternString);
            } else if (operatorID.equals("60")) {
                patternString = "^2[0-9]{11}$";
                pattern = Pattern.compile(patternString);
            } else if (operatorID.equals("80")) {
                patternString = "^[0-9]{6,10}$";
                pattern = Pattern.compile(patternString);
            } else if (operatorID.equals("140")) {
                patternString = "^[0-9]{3,15}$";
                pattern = Pattern.compile(patternString);
            } else if (operatorID.equals("62")) {
                patternString = "^3[0-9]{11}$";
                pattern = Pattern.compile(patternString);
            } else if (operatorID.equals("141")) {
                patternString = "^[0-9]{8,15}$";
                pattern = Pattern.compile(patternString);
            } else if (operatorID.equals("83")) {
                patternString = "^[0-9]{1,12}$";
                pattern = Pattern.compile(patternString);
            } else if (operatorID.equals("43")) {
                patternString = "^[0-9\\-]{8,12}$";
                pattern = Pattern.compile(patternString);
            } else if (operatorID.equals("63")) {
                patternString = "^[0-9]{9,13}$";
                pattern = Pattern.compile(patternString);
            } else if (operatorID.equals("67")) {
                // Two anchored forms are accepted. One is 6 followed by 10 or 11 digits, such as
                // "612345678901". The other is 06 followed by 9 or 10 digits, such as
                // "06123456789". The 12-character limit from refreshInputFields lets both forms
                // fit.
                patternString = "^6[0-9]{10,11}$|^06[0-9]{9,10}$";
                pattern = Pattern.compile(patternString);
            } else if (operatorID.equals("48")) {
                patternString = "^[0-9]{1,15}$";
                pattern = Pattern.compile(patternString);
            } else if (operatorID.equals("146")) {
                patternString = "^(1|8)[0-9]{11}$";
                pattern = Pattern.compile(patternString);
            } else if (operatorID.equals("147")) {
                patternString = "^[0-9A-Za-z]{1,12}$";
                pattern = Pattern.compile(patternString);
            } else if (operatorID.equals("49")) {
                patternString = "^[0-9 A-Z,a-z]{10,12}$";
                pattern = Pattern.compile(patternString);
            } else if (operatorID.equals("86")) {
                patternString = "^[0-9\\-]{13}$";
                pattern = Pattern.compile(patternString);
            }

            // Every pattern is anchored with ^ and $, so find() succeeds only when the whole
            // trimmed value matches.
            if (pattern != null) {
                isPatternMatched = pattern.matcher(consumerNumber).find();
            } else {
                // With no pattern, the value only has to be non-empty. The empty check is inverted
                // in the lines that follow.
                isPatternMatched = FormUtils.textViewEquals(consumerNumberInput, "");
                if (!isPatternMatched) {
                    isPatternMatched = true;
                } else {
                    isPatternMatched = false;
                }
            }

            // Picks a message that names the operator's kind of number. Any id not listed gets the
            // generic consumer-number message.
            if (!isPatternMatched) {
                String message = "";
                if (operatorID.equals("59") || operatorID.equals("60") || operatorID.equals("62") || operatorID.equals("146")) {
                    message = getResources().getString(R.string.please_enter_valid_12_digit_k_number);
                } else if (operatorID.equals("69") || operatorID.equals("135") || operatorID.equals("83") || operatorID.equals("147") || operatorID.equals("50") || operatorID.equals("73")) {
                    message = getResources().getString(R.string.please_enter_valid_consumer_id);
                } else if (operatorID.equals("51")) {
                    message = getResources().getString(R.string.please_enter_valid_customer_id_account_id);
                } else if (operatorID.equals("71") || operatorID.equals("72") || operatorID.equals("81")) {
                    message = getResources().getString(R.string.please_enter_valid_k_number);
                } else if (operatorID.equals("136") || operatorID.equals("85")) {
                    message = getResources().getString(R.string.please_enter_valid_10_digit_consumer_number);
                } else if (operatorID.equals("65") || operatorID.equals("66")) {
                    message = getResources().getString(R.string.please_enter_valid_9_digit_ca_number);
                } else if (operatorID.equals("137")) {
                    message = getResources().getString(R.string.please_enter_valid_customer_id);
                } else if (operatorID.equals("53") || operatorID.equals("80")) {
                    message = getResources().getString(R.string.please_enter_valid_business_partner_number);
                } else if (operatorID.equals("54") || operatorID.equals("138") || operatorID.equals("139") || operatorID.equals("78") || operatorID.equals("140") || operatorID.equals("55") || operatorID.equals("82") || operatorID.equals("142") || operatorID.equals("143") || operatorID.equals("144")
                        || operatorID.equals("84") || operatorID.equals("56") || operatorID.equals("87") || operatorID.equals("57") || operatorID.equals("58") || operatorID.equals("148") || operatorID.equals("149")) {
                    message = getResources().getString(R.string.please_enter_valid_consumer_number);
                } else if (operatorID.equals("75") || operatorID.equals("74") || operatorID.equals("141") || operatorID.equals("47") || operatorID.equals("49")) {
                    message = getResources().getString(R.string.please_enter_valid_account_number);
                } else if (operatorID.equals("76") || operatorID.equals("86")) {
                    message = getResources().getString(R.string.please_enter_valid_service_connection_number);
                } else if (operatorID.equals("70") || operatorID.equals("63") || operatorID.equals("48")) {
                    message = getResources().getString(R.string.please_enter_valid_service_number);
                } else if (operatorID.equals("45")) {
                    message = getResources().getString(R.string.please_enter_valid_12_digit_consumer_number);
                } else if (operatorID.equals("42") || operatorID.equals("43") || operatorID.equals("67")) {
                    message = getResources().getString(R.string.please_enter_valid_ca_number);
                } else if (operatorID.equals("68")) {
                    message = getResources().getString(R.string.please_enter_valid_9_digit_account_number);
                } else if (operatorID.equals("145")) {
                    message = getResources().getString(R.string.please_enter_valid_12_digit_ca_number);
                } else {
                    message = getResources().getString(R.string.please_enter_valid_consumer_number);
                }
                consumerNumberInput.setError(message);
                consumerNumberInput.requestFocus();
            }

            if (isPatternMatched) {
                // The billing-unit check runs only when the parameter is not "0" and the field is
                // empty. In every other case control goes to the mobile-number check below.
                if (!FormUtils.textViewEquals(electricityParameterText, "0") && FormUtils.textViewEquals(billingUnitInput, "")) {
                    String electricityParameter = FormUtils.getTextViewString(electricityParameterText);
                    if (electricityParameter.equals(ElectricityParameter.SUBDIVISION.toString())) {
                        billingUnitInput.setError(getResources().getString(R.string.please_enter_subdivision));
                        billingUnitInput.requestFocus();
                    } else if (electricityParameter.equals(ElectricityParameter.CYCLE_NUMBER.toString())) {
                        billingUnitInput.setError(getResources().getString(R.string.please_enter_cycle_number));
                        billingUnitInput.requestFocus();
                    } else if (electricityParameter.equals(ElectricityParameter.BILLING_UNIT.toString())) {
                        billingUnitInput.setError(getResources().getString(R.string.please_enter_billing_unit));
                        billingUnitInput.requestFocus();
                    } else if (electricityParameter.equals(ElectricityParameter.ACCOUNT_NUMBER.toString())) {
                        billingUnitInput.setError(getResources().getString(R.string.please_enter_account_number));
                        billingUnitInput.requestFocus();
                    } else if (electricityParameter.equals(ElectricityParameter.CITY.toString())) {
                        // City gets a toast instead of a field error, because the field cannot be
                        // focused for typing in city mode.
                        AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_city));
                    } else if (electricityParameter.equals(ElectricityParameter.NONE.toString())) {
                        isAllValid = true;
                    }
                } else {
                    if (!FormUtils.textViewEquals(mobileNumberInput, "")) {
                        // The mobile number must be exactly 10 characters long and also pass
                        // FormUtils.isValidEditText.
                        if (FormUtils.getEditTextLength(mobileNumberInput) == 10 && FormUtils.isValidEditText(mobileNumberInput)) {
                            isAllValid = true;
                        } else {
                            mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                            mobileNumberInput.requestFocus();
                        }
                    } else {
                        mobileNumberInput.setError(getResources().getString(R.string.please_enter_mobile_number));
                        mobileNumberInput.requestFocus();
                    }
                }
            }
        } else {
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_provider));
        }

        if (isAllValid) {
            // requestState is set before the send so that the reply is parsed as a bill.
            requestState = stateFetchBill;
            HashMap<String, String> data = new HashMap<String, String>();
            FormUtils.putTextViewValue(operatorIdText, data, "operator_id");
            String url = ApiUrls.fetchBillUrl;
            FormUtils.putTextViewValue(consumerNumberInput, data, "consumer_number");
            // The billing-unit text and mobile number are encrypted with AppUtils.encrypt before
            // being put in the body. An empty billing unit is still sent under the validator key.
            data.put("validator", AppUtils.encrypt(billingUnitInput.getText().toString().trim()));
            data.put("mobile_number", AppUtils.encrypt(mobileNumberInput.getText().toString().trim()));
            new ApiRequest(this, this, url, data, this, true).send();
        }
    }

    @Override
    public void onHistoryLoaded(ArrayList<HashMap<String, String>> listData) {
        // Clears earlier rows so that a repeated load replaces the list instead of adding to it.
        recentRechargeLayout.removeAllViews();

        for (int i = 0; i < listData.size(); i++) {
            // A divider is added before every row except the first, so n rows get n-1 dividers.
            if (i > 0) {
                View divider = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(divider);
            }

            View view = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);
            ImageView ivOperator = view.findViewById(R.id.ivOperator);
            TextView tvNumber = view.findViewById(R.id.tvNumber);
            TextView tvAmount = view.findViewById(R.id.tvRechargeAmount);
            TextView tvDate = view.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = view.findViewById(R.id.tvStatus);

            HashMap<String, String> hashMap = listData.get(i);
            String recharge_id = hashMap.get("recharge_id");
            String operator_id = hashMap.get("operator_id");
            AppUtils.loadAvatarImage(this, ivOperator, hashMap.get("operator_image"));
            tvNumber.setText(hashMap.get("number"));
            tvAmount.setText(hashMap.get("amount"));
            tvDate.setText(hashMap.get("date"));

            String status = hashMap.get("status");
            // Colours and labels the status. A status value outside these five leaves the layout's
            // default text and colour.
            if (status.equals(RechargeStatus.success.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
            } else if (status.equals(RechargeStatus.failed.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            } else if (status.equals(RechargeStatus.pending.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            } else if (status.equals(RechargeStatus.refund.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.blue));
                tvStatus.setText(R.string.refund);
            } else if (status.equals(RechargeStatus.request.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.gray));
                tvStatus.setText(R.string.request);
            }

            // The row's click listener gets the raw status string and the recharge id.
            view.setOnClickListener(new ElectricityHistoryClickListener(this, status, recharge_id));

            ViewUtils.applyClickEffect(view);
            recentRechargeLayout.addView(view);
        }
    }

    public void loadRecentRecharges() {
        HashMap<String, String> data = new HashMap<String, String>();
        // Asks for history of service type 6, encrypted like the other request fields. The
        // activity is passed as the listener, and rows are drawn in onHistoryLoaded.
        data.put("service_type", AppUtils.encrypt(String.valueOf(6)));
        RechargeHistoryRequest recentRechargeRequest = new RechargeHistoryRequest(this, this, this, data);
        recentRechargeRequest.submitHistoryRequest();
    }

    @Override
    public void onBalance(String balance) {
        // Shows the balance string exactly as received.
        walletBalanceText.setText(balance);
    }

    /**
     * Downloads one operator's icon off the main thread. It then swaps that operator's entry in
     * operators for a copy that carries the bitmap.
     */
    public class OperatorImageTask extends AsyncTask {

        public MediaItem operator;

        @Override
        public Object doInBackground(Object[] objects) {
            // The item is kept in a field so that onPostExecute can rebuild it after the download
            // finishes.
            operator = (MediaItem) objects[0];
            String icon = operator.category;

            // An empty icon path skips the download and returns null, so that entry's copy gets no
            // image.
            if (!icon.equals("")) {
                String url = ApiUrls.imageBaseUrl + icon;
                Bitmap bitmap = null;
                try {
                    // The URL is imageBaseUrl followed by the icon path. A network or decode
                    // failure is printed and leaves the bitmap null.
                    InputStream inputStream = new URL(url).openStream();
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                return bitmap;
            }
            return null;
        }

        @Override
        public void onPostExecute(Object object) {
            Bitmap iconImage = (Bitmap) object;
            super.onPostExecute(iconImage);

            // The entry is rebuilt with every original slot kept and the bitmap added.
            MediaItem item = new MediaItem(this.operator.title, this.operator.code, this.operator.category, iconImage, this.operator.description, this.operator.tags);
            // The entry is found by operator id in the current list, so the replacement lands on
            // the matching operator even when the list has been rebuilt since the task started.
            operators.set(AppUtils.indexOfEntry(operators, this.operator.title), item);
        }
    }
}
