/*
 * Runs an electricity bill-payment screen: the user picks a provider, fills in the consumer
 * number, an optional billing unit, any extra operator fields and a mobile number, then a fetched
 * bill is handed to ElectricityBill for payment. Every ApiRequest answer arrives in onResponse,
 * which reads the shared currentStep field to decide how to parse it. onCreate sets the operators
 * step before asking for operators. Choosing a provider moves to the params step, building the
 * form may move to the billing-units step, and onProceedClick moves to the bill step. Results from
 * the provider picker (9876) and the bill screen (4001) re-enter through onActivityResult, while
 * recent history arrives separately through HistoryListener.
 */
package com.fennotro.recharge;

import android.content.Intent;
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

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.patil_recharge.R;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.HistoryListener;
import app.common.MediaItem;
import app.common.RechargeHistoryRequest;
import app.common.RechargeStatus;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.UiStyles;
import app.common.ViewUtils;
import app.recharge.ui.AllERechargeDialogCancelListener;
import app.recharge.ui.AllERechargeHistoryClickListener;
import app.recharge.ui.AllERechargeItemCallback;
import app.recharge.ui.AllERechargePlanAdapter;
import app.recharge.ui.LandlineItemCallback;

import app.ui.text.FormUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import dev.shreyaspatil.MaterialDialog.MaterialDialog;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;

/**
 * Implements ResponseListener for the sequential form requests and HistoryListener for the
 * recent-recharge list, and passes itself as both context and listener to every request it sends.
 */
public class ElectricityAllERecharge extends AppCompatActivity implements HistoryListener, ResponseListener {

    /**
     * Records which request is in flight, so onResponse parses its body as operators, parameters,
     * billing units or a bill. Each sender sets it just before calling send(). If two requests
     * overlap, both responses are parsed according to whichever step was set last.
     */
    public Integer currentStep = 0;
    /**
     * The step values 1 to 4 only need to be distinct. They are boxed Integers, so onResponse
     * compares them by value with compareTo rather than by reference.
     */
    public final Integer operatorsStep = 1;
    public final Integer paramsStep = 2;
    public final Integer billingUnitsStep = 3;
    public final Integer billStep = 4;

    public TextView operatorIdView;
    public EditText providerInput;
    public TextView consumerNumberLabel;
    public EditText consumerNumberInput;
    public LinearLayout billingUnitLayout;
    public AutoCompleteTextView billingUnitInput;
    public TextView billingUnitLabel;
    public EditText customerMobileInput;
    public Button proceedButton;
    public LinearLayout recentRechargeLayout;
    public LinearLayout otherParametersLayout;

    /**
     * Replaced by a new list on every operators response. Background icon loaders later overwrite
     * its entries in place, so an entry may still lack its bitmap when it is read for the bill
     * screen or the success dialog.
     */
    public ArrayList<MediaItem> operatorList = new ArrayList<>();

    /**
     * One row of the billing-unit dropdown, built from the "bu" and "name" keys of the
     * billing-units response.
     */
    public class BillingUnit {
        public String unitCode;
        public String unitName;

        public BillingUnit(String unitCode, String unitName) {
            this.unitCode = unitCode;
            this.unitName = unitName;
        }

        @Override
        public String toString() {
            // Returns only the code, so any view or filter that renders the item through toString
            // shows and inserts the code, not the name; that code is what onProceedClick later
            // sends as the second parameter.
            return unitCode;
        }
    }

    /**
     * Runs after the operator parameters have been applied. It resets the billing unit field,
     * loads billing units when the second parameter is labelled "BU", and sets the consumer
     * number's input type, length limit and label for the chosen operator id. The number itself is
     * cleared when another provider is picked, so a prefilled one stays.
     */
    public final void configureConsumerInput() {
        // Empties the billing-unit field and restores normal focus before any new list arrives, so
        // a code picked under an earlier provider is not submitted with the new one.
        billingUnitInput.setText("");
        billingUnitInput.setFocusableInTouchMode(true);
        billingUnitInput.setFocusable(true);
        billingUnitInput.setOnClickListener(null);

        // Installs an empty adapter so old suggestions stop showing; the real list replaces it
        // when the billing-units response arrives.
        ArrayAdapter<String> circleAdapter = new ArrayAdapter<>(this, R.layout.billing_unit_row, R.id.txt1, new ArrayList<String>());
        billingUnitInput.setAdapter(circleAdapter);

        // The layout only becomes visible when the params response had at least two entries, so
        // the billing-unit list is requested only for operators with a second parameter that
        // FormUtils.textViewEquals matches against "BU".
        if (billingUnitLayout.getVisibility() == View.VISIBLE && FormUtils.textViewEquals(billingUnitLabel, "BU")) {
            billingUnitLayout.setVisibility(View.VISIBLE);
            currentStep = billingUnitsStep;

            // Sent after currentStep changes so the reply is parsed as billing units. No
            // parameters are sent, so the list does not depend on the chosen operator.
            new ApiRequest(this, this, ApiEndpoints.BILLING_UNITS, new HashMap<>(), this, Boolean.TRUE).send();
        }

        // Input type, length and label of the consumer number depend on the selected operator
        if (FormUtils.getTextViewString(operatorIdView).equals("59")) {
            // Each branch sets three things together: the keyboard type, a maximum length and the
            // label. For operator "59", a 12-character numeric field is shown under the k_number
            // label. These limits need to stay consistent with the patterns in onProceedClick;
            // there, "59" accepts only 12 digits starting with 1, so any other limit would make
            // valid numbers impossible to type.
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
            consumerNumberLabel.setText(R.string.k_number);
        } else if (FormUtils.getTextViewString(operatorIdView).equals("71") || FormUtils.getTextViewString(operatorIdView).equals("72") || FormUtils.getTextViewString(operatorIdView).equals("60") || FormUtils.getTextViewString(operatorIdView).equals("62") || FormUtils.getTextViewString(operatorIdView).equals("81") || FormUtils.getTextViewString(operatorIdView).equals("146")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
            consumerNumberLabel.setText(R.string.k_number);
        } else if (FormUtils.getTextViewString(operatorIdView).equals("69") || FormUtils.getTextViewString(operatorIdView).equals("83")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
            consumerNumberLabel.setText(R.string.consumer_id);
        } else if (FormUtils.getTextViewString(operatorIdView).equals("135")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
            consumerNumberLabel.setText(R.string.consumer_id);
        } else if (FormUtils.getTextViewString(operatorIdView).equals("51")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            consumerNumberLabel.setText(R.string.customer_id_account_id);
        } else if (FormUtils.getTextViewString(operatorIdView).equals("136") || FormUtils.getTextViewString(operatorIdView).equals("138") || FormUtils.getTextViewString(operatorIdView).equals("139") || FormUtils.getTextViewString(operatorIdView).equals("82") || FormUtils.getTextViewString(operatorIdView).equals("142") || FormUtils.getTextViewString(operatorIdView).equals("143") || FormUtils.getTextViewString(operatorIdView).equals("85")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (FormUtils.getTextViewString(operatorIdView).equals("65") || FormUtils.getTextViewString(operatorIdView).equals("66")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
            consumerNumberLabel.setText(R.string.ca_number);
        } else if (FormUtils.getTextViewString(operatorIdView).equals("137") || FormUtils.getTextViewString(operatorIdView).equals("73")) {
            // An empty filter array removes any length limit left by the previous operator. Since
            // onProceedClick has no pattern for "137" or "73", any non-empty text is accepted for
            // them.
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
            consumerNumberInput.setFilters(new InputFilter[]{});
            consumerNumberLabel.setText(R.string.customer_id);
        } else if (FormUtils.getTextViewString(operatorIdView).equals("53") || FormUtils.getTextViewString(operatorIdView).equals("80")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
            consumerNumberLabel.setText(R.string.business_partner_number);
        } else if (FormUtils.getTextViewString(operatorIdView).equals("54") || FormUtils.getTextViewString(operatorIdView).equals("55") || FormUtils.getTextViewString(operatorIdView).equals("56") || FormUtils.getTextViewString(operatorIdView).equals("58")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (FormUtils.getTextViewString(operatorIdView).equals("75") || FormUtils.getTextViewString(operatorIdView).equals("47")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
            consumerNumberLabel.setText(R.string.account_number);
        } else if (FormUtils.getTextViewString(operatorIdView).equals("74")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
            consumerNumberLabel.setText(R.string.account_number);
        } else if (FormUtils.getTextViewString(operatorIdView).equals("76")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
            consumerNumberInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
            consumerNumberLabel.setText(R.string.service_connection_number);
        } else if (FormUtils.getTextViewString(operatorIdView).equals("70")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
            consumerNumberInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
            consumerNumberLabel.setText(R.string.service_number);
        } else if (FormUtils.getTextViewString(operatorIdView).equals("78")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(13) });
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (FormUtils.getTextViewString(operatorIdView).equals("140")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (FormUtils.getTextViewString(operatorIdView).equals("141")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
            consumerNumberLabel.setText(R.string.account_number);
        } else if (FormUtils.getTextViewString(operatorIdView).equals("45") || FormUtils.getTextViewString(operatorIdView).equals("144") || FormUtils.getTextViewString(operatorIdView).equals("84") || FormUtils.getTextViewString(operatorIdView).equals("87") || FormUtils.getTextViewString(operatorIdView).equals("57") || FormUtils.getTextViewString(operatorIdView).equals("148") || FormUtils.getTextViewString(operatorIdView).equals("149")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (FormUtils.getTextViewString(operatorIdView).equals("42")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            consumerNumberLabel.setText(R.string.ca_number);
        } else if (FormUtils.getTextViewString(operatorIdView).equals("68")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
            consumerNumberLabel.setText(R.string.account_number);
        } else if (FormUtils.getTextViewString(operatorIdView).equals("43") || FormUtils.getTextViewString(operatorIdView).equals("145") || FormUtils.getTextViewString(operatorIdView).equals("67")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            consumerNumberLabel.setText(R.string.ca_number);
        } else if (FormUtils.getTextViewString(operatorIdView).equals("63")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(13) });
            consumerNumberLabel.setText(R.string.service_number);
        } else if (FormUtils.getTextViewString(operatorIdView).equals("48")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
            consumerNumberLabel.setText(R.string.service_number);
        } else if (FormUtils.getTextViewString(operatorIdView).equals("147")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            consumerNumberLabel.setText(R.string.consumer_id);
        } else if (FormUtils.getTextViewString(operatorIdView).equals("49")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            consumerNumberLabel.setText(R.string.account_number);
        } else if (FormUtils.getTextViewString(operatorIdView).equals("86")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
            consumerNumberLabel.setText(R.string.service_connection_number);
        } else if (FormUtils.getTextViewString(operatorIdView).equals("50")) {
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            consumerNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            consumerNumberLabel.setText(R.string.consumer_id);
        } else {
            // Unknown operator ids get free text with no limit and the generic label;
            // onProceedClick then only requires the field to be non-empty.
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
            consumerNumberInput.setFilters(new InputFilter[]{});
            consumerNumberLabel.setText(R.string.consumer_number);
        }
    }

    /**
     * Resets the form for the operator id held in operatorIdView and asks the server for its
     * parameter list. The response is handled in onResponse under the params step. It is called
     * after the operators list loads, when the launching intent carried a provider, and after the
     * provider picker returns.
     */
    public final void onOperatorSelected() {
        // Hides the billing unit and removes the extra parameter rows of the previous operator.
        // Otherwise onProceedClick would validate and send stale fields.
        billingUnitLayout.setVisibility(View.GONE);
        otherParametersLayout.removeAllViews();

        // This repeats the billing-unit reset from configureConsumerInput, so the field is already
        // empty while the params request is pending.
        billingUnitInput.setText("");
        billingUnitInput.setFocusableInTouchMode(true);
        billingUnitInput.setFocusable(true);
        billingUnitInput.setOnClickListener(null);

        ArrayAdapter<String> circleAdapter = new ArrayAdapter<>(this, R.layout.billing_unit_row, R.id.txt1, new ArrayList<String>());
        billingUnitInput.setAdapter(circleAdapter);

        HashMap<String, String> params = new HashMap<>();
        // The operator id is the only input for the params lookup, so an empty id view yields a
        // request without a usable operator.
        FormUtils.putTextViewValue(operatorIdView, params, "operator_id");

        // Must be set before send(), because onResponse reads currentStep when the reply arrives
        // to choose the params branch.
        currentStep = paramsStep;
        new ApiRequest(this, this, ApiEndpoints.OPERATOR_PARAMS, params, this, Boolean.TRUE).send();
    }

    /**
     * Dispatches each successful response by currentStep. Error responses are ignored here
     * entirely, and a step with no matching branch does nothing. JSON failures are printed to the
     * log and leave the form as it was, except in the bill branch, which shows a toast for
     * failures after the status has been read.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (currentStep.compareTo(operatorsStep) == 0) {
                // A body of exactly "1" means no operator list is available, and a toast is shown
                // instead of parsing.
                if (response.equals("1")) {
                    AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // A fresh list is built, so repeated operator responses do not pile up
                        // duplicate entries.
                        operatorList = new ArrayList<>();
                        JSONArray array = new JSONArray(response);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String operatorCode = object.getString("operator_id");
                            String operatorName = object.getString("operator_name");
                            String operatorLogo = object.getString("icon");

                            MediaItem operator = new MediaItem(operatorCode, operatorName, operatorLogo, null, "", new ArrayList<>());

                            // Operator 45 is listed first
                            if (operatorCode.equals("45")) {
                                operatorList.add(0, operator);
                            } else {
                                operatorList.add(operator);
                            }

                            // Each operator gets its own background icon download. The loop and
                            // the prefill below do not wait for them, so icons fill in later.
                            OperatorIconLoader iconLoader = new OperatorIconLoader();
                            iconLoader.execute(operator);
                        }

                        Intent intent = getIntent();
                        // When the screen was opened with all three extras (Number, Provider and
                        // OperatorID), the form is prefilled and the params request starts at
                        // once. Unlike the picker path in onActivityResult, the number is not
                        // cleared here, so the passed number survives.
                        if (intent.hasExtra("Number") && intent.hasExtra("Provider") && intent.hasExtra("OperatorID")) {
                            operatorIdView.setText(intent.getStringExtra("OperatorID"));
                            consumerNumberInput.setText(intent.getStringExtra("Number"));
                            providerInput.setText(intent.getStringExtra("Provider"));

                            onOperatorSelected();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (currentStep.compareTo(paramsStep) == 0) {
                try {
                    // A params reply is an object with "status", "message" and, on success,
                    // "param_details". A missing key throws and is only logged.
                    JSONObject object = new JSONObject(response);

                    String status = object.getString("status");
                    String message = object.getString("message");

                    // Only status "1" builds the form; any other status shows the server message
                    // as a warning and leaves the form empty.
                    if (status.equals("1")) {
                        JSONArray parametersArray = object.getJSONArray("param_details");

                        for (int i = 0; i < parametersArray.length(); i++) {
                            JSONObject parameterObject = parametersArray.getJSONObject(i);
                            String paramName = parameterObject.getString("paramName");

                            // Position decides where each parameter goes: index 0 names the
                            // consumer number, index 1 the billing unit, and every later one gets
                            // its own inflated row. onProceedClick sends values in this same
                            // order. Every branch of configureConsumerInput then sets
                            // consumerNumberLabel again, so the index-0 name does not stay on
                            // screen.
                            if(i == 0) {
                                consumerNumberLabel.setText(paramName);
                            } else if(i == 1) {
                                // Showing the billing layout here is what lets
                                // configureConsumerInput request billing units and makes the field
                                // required in onProceedClick.
                                billingUnitLayout.setVisibility(View.VISIBLE);
                                billingUnitLabel.setText(paramName);
                            } else {
                                // Inflated with a null parent, so layout params from the row's
                                // root are not applied when it is added to otherParametersLayout.
                                // Rows keep server order; for example, a third and fourth
                                // parameter become rows 0 and 1.
                                View otherParametersView = LayoutInflater.from(this).inflate(R.layout.parameter_view, null);
                                TextView tvParamName = otherParametersView.findViewById(R.id.tvTitle);
                                tvParamName.setText(paramName);

                                otherParametersLayout.addView(otherParametersView);
                            }
                        }

                        // Runs only after all parameters are placed, because it checks the
                        // billing-unit visibility and label set in the loop above.
                        configureConsumerInput();
                    } else {
                        AppUtils.showToast(this, UiStyles.WARNING, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (currentStep.compareTo(billingUnitsStep) == 0) {
                // Built before parsing, so a failure part-way through still installs the units
                // parsed up to that point; for example, if the third entry lacks "name", the first
                // two are shown.
                ArrayList<BillingUnit> billingUnitList = new ArrayList<>();

                try {
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String billingUnitCode = object.getString("bu");
                        String billingUnitName = object.getString("name");

                        billingUnitList.add(new BillingUnit(billingUnitCode, billingUnitName));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The custom adapter also receives this activity as a second argument, and it
                // replaces the empty adapter set by configureConsumerInput.
                AllERechargePlanAdapter billingUnitAdapter = new AllERechargePlanAdapter(this, this, R.layout.billing_unit_row, R.id.txt1, billingUnitList);
                billingUnitInput.setAdapter(billingUnitAdapter);
            } else if (currentStep.compareTo(billStep) == 0) {
                try {
                    // The outer try only catches a body that is not JSON or lacks "status", and
                    // only logs it. Failures after that go to the inner catch, which also tells
                    // the user.
                    JSONObject object = new JSONObject(response);

                    String status = object.getString("status");

                    // Any missing key in "data", or an error building the intent, lands in the
                    // inner catch and shows the failed_to_fetch_bill warning.
                    try {
                        if (status.equals(ResponseCode.BILL_FETCHED.toString())) {
                            JSONObject dataObject = object.getJSONObject("data");
                            String transactionId = dataObject.getString("TransactionId");
                            String dueDate = dataObject.getString("DueDate");
                            String billDate = dataObject.getString("BillDate");
                            String billNumber = dataObject.getString("BillNumber");
                            String billPeriod = dataObject.getString("BillPeriod");
                            String consumerName = dataObject.getString("CustomerName");
                            // The key is spelled "parameteres" by the server and is forwarded to
                            // ElectricityBill under "Parameters".
                            String parameters = dataObject.getString("parameteres");
                            String amount = dataObject.getString("BillAmount");

                            Intent intent = new Intent(this, ElectricityBill.class);

                            intent.putExtra("OperatorID", operatorIdView.getText().toString().trim());
                            intent.putExtra("Provider", providerInput.getText().toString().trim());
                            intent.putExtra("CustomerMobileNumber", customerMobileInput.getText().toString().trim());
                            // The icon is looked up by operator id in operatorList and may be null
                            // if its loader has not finished.
                            intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(AppUtils.getBitmapFromEntries(operatorList, operatorIdView.getText().toString())));

                            intent.putExtra("ConsumerNumber", consumerNumberInput.getText().toString().trim());
                            intent.putExtra("BillingUnit", billingUnitInput.getText().toString().trim());
                            intent.putExtra("ConsumerName", consumerName);
                            intent.putExtra("BillAmount", amount);
                            intent.putExtra("DueDate", dueDate);
                            intent.putExtra("Parameters", parameters);

                            JSONObject objectRequest = new JSONObject();
                            objectRequest.put("TransactionId", transactionId);
                            objectRequest.put("DueDate", dueDate);
                            objectRequest.put("BillDate", billDate);
                            objectRequest.put("BillNumber", billNumber);
                            objectRequest.put("BillPeriod", billPeriod);
                            objectRequest.put("CustomerName", consumerName);

                            intent.putExtra("Object", objectRequest.toString());
                            // When the billing unit is hidden, the literal string "null" is sent
                            // rather than an absent extra, and the receiving screen must compare
                            // against that text.
                            intent.putExtra("BillingUnitLabel", billingUnitLayout.getVisibility() == View.VISIBLE ? billingUnitLabel.getText().toString().trim() : "null");

                            // The result comes back to onActivityResult under 4001, where the
                            // payment response code is shown to the user.
                            startActivityForResult(intent, 4001);
                        } else {
                            // For any status other than BILL_FETCHED, the server's message is
                            // shown in a non-cancelable dialog whose two buttons get callback
                            // objects built around this activity.
                            String message = object.getString("message");

                            String title = getResources().getString(R.string.electricity_bill);
                            String positiveMessage = getResources().getString(R.string.ok);
                            DialogButton positiveButton = new DialogButton(positiveMessage, R.drawable.ic_baseline_check_30, new LandlineItemCallback(ElectricityAllERecharge.this));
                            String negativeMessage = getResources().getString(R.string.no);
                            DialogButton negativeButton = new DialogButton(negativeMessage, R.drawable.ic_baseline_close_24, new AllERechargeItemCallback(ElectricityAllERecharge.this));

                            MaterialDialog confirmationDialog = new MaterialDialog.Builder(ElectricityAllERecharge.this).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(positiveButton.getTitle(), positiveButton.getIcon(), positiveButton.getOnClickListener()).setNegativeButton(negativeButton.getTitle(), negativeButton.getIcon(), negativeButton.getOnClickListener()).build();
                            confirmationDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        AppUtils.showToast(this, UiStyles.WARNING, getResources().getString(R.string.failed_to_fetch_bill));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles three request codes: 9876 from the provider picker, 4001 from the bill screen, and
     * 4002, whose "Response" goes to AppUtils.showStatusPopup. Cancelled results or results
     * without data are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            String operatorId = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");

            operatorIdView.setText(operatorId);
            providerInput.setText(operatorName);
            // Clears the consumer number because it belonged to the previous provider, then
            // reloads that provider's parameters.
            consumerNumberInput.setText("");

            onOperatorSelected();
        } else if(requestCode == 4001 && resultCode == RESULT_OK && data != null) {
            // "Response" is compared against ResponseCode strings in turn. A code that matches
            // none of them shows nothing.
            String response = data.getStringExtra("Response");
            String amount = data.getStringExtra("Amount");

            if(response.equals(ResponseCode.SERVICE_NOT_ACTIVE.toString())) {
                AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.service_not_active));
            } else if(response.equals(ResponseCode.REQUEST_SUBMITTED.toString())) {
                String message = getResources().getString(R.string.bill_payment_request_submitted);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                // not cancelable
                alertDialog.setCancelable(false);
                // Inflated with a null parent and used as the dialog body. The OK listener is
                // attached after show() and receives the created dialog.
                View view = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);

                TextView tvTitle = view.findViewById(R.id.tvTitle);
                ImageView ivOperator = view.findViewById(R.id.ivOperator);
                TextView tvNumber = view.findViewById(R.id.tvNumber);
                TextView tvOperatorCircle = view.findViewById(R.id.tvOperatorCircle);
                TextView tvAmount = view.findViewById(R.id.tvAmount);
                Button btnOK = view.findViewById(R.id.btnOk);

                tvTitle.setText(message);
                // Shows the icon of the currently selected operator, which is null if its download
                // never finished.
                Bitmap operatorBitmap = AppUtils.getBitmapFromEntries(operatorList, operatorIdView.getText().toString());
                ivOperator.setImageBitmap(operatorBitmap);
                tvNumber.setText(consumerNumberInput.getText().toString().trim());

                // The StringBuilder from FormUtils.copyTrimmedTextAndReset gets the rupee string,
                // a space and the returned amount appended; for an amount of "250", "₹ 250"
                // follows whatever text that call put in front.
                StringBuilder properAmount = FormUtils.copyTrimmedTextAndReset(providerInput, tvOperatorCircle)
                        .append(getResources().getString(R.string.rupee)).append(" ").append(amount);
                tvAmount.setText(properAmount.toString());

                // dialog content view
                alertDialog.setView(view);
                AlertDialog dialog = alertDialog.create();
                // A transparent window background leaves only the inflated layout's own background
                // visible around the content.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                btnOK.setOnClickListener(new AllERechargeDialogCancelListener(this, dialog));
                ViewUtils.applyClickEffect(btnOK);
            } else if(response.equals(ResponseCode.BALANCE_LOW.toString())) {
                AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.your_balance_is_low));
            } else if(response.equals(ResponseCode.INVALID_AMOUNT.toString())) {
                AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.please_enter_valid_amount));
            } else if(response.equals(ResponseCode.TRY_LATER.toString())) {
                AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.try_after_sometime));
            } else if(response.equals(ResponseCode.CIRCLE_NOT_ACTIVE.toString())) {
                AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.circle_not_active));
            } else if(response.equals(ResponseCode.OPERATOR_NOT_ACTIVE.toString())) {
                AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.operator_not_active));
            } else if(response.equals(ResponseCode.SYSTEM_ERROR.toString())) {
                AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.system_error_please_contact_admin));
            } else if(response.equals(ResponseCode.SYSTEM_DOWN.toString())) {
                AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.system_down));
            } else if(response.equals(ResponseCode.SERVICE_DOWN.toString())) {
                AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.service_down));
            }
        } else if(requestCode == 4002 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            AppUtils.showStatusPopup(response, this, this);
        }
    }

    /**
     * Validates the form in a fixed order: provider, consumer number, billing unit, extra
     * parameters, then mobile. The first failure sets an error and takes focus, and only a fully
     * valid form sends the bill request. isValidNumber is reused as the flag for the whole form,
     * not just the consumer number.
     */
    public void onProceedClick(View view) {
        Boolean isValidNumber = false;
        // An id of "" or "0" means no provider was chosen; validation stops, and isValidNumber
        // stays false.
        if (FormUtils.textViewEquals(operatorIdView, "") || FormUtils.textViewEquals(operatorIdView, "0")) {
            AppUtils.showToast(this, UiStyles.WARNING, getResources().getString(R.string.please_select_provider));
        } else {
            Pattern pattern = null;
            // pattern stays null for ids without a rule, which moves validation to the non-empty
            // check in the else branch.
            String consumerNumber = FormUtils.getTextViewString(consumerNumberInput);

            // Consumer number format depends on the selected operator
            if (FormUtils.getTextViewString(operatorIdView).equals("59")) {
                // Every pattern is anchored with ^ and $, so find() must match the whole string;
                // for "59", "123456789012" passes, while "223456789012" or a 13-digit value fails.
                pattern = Pattern.compile("^1[0-9]{11}$");
            } else if (FormUtils.getTextViewString(operatorIdView).equals("135")) {
                pattern = Pattern.compile("^[0-9]{11}$");
            } else if (FormUtils.getTextViewString(operatorIdView).equals("51")) {
                pattern = Pattern.compile("^[0-9]{1,10}$");
            } else if (FormUtils.getTextViewString(operatorIdView).equals("71") || FormUtils.getTextViewString(operatorIdView).equals("81")) {
                pattern = Pattern.compile("^(2){1}[0-9]{11}$");
            } else if (FormUtils.getTextViewString(operatorIdView).equals("72")) {
                pattern = Pattern.compile("^(3){1}[0-9]{11}$");
            } else if (FormUtils.getTextViewString(operatorIdView).equals("136")) {
                // This and several other patterns allow commas or hyphens, even though
                // configureConsumerInput sets a number keyboard for these ids.
                pattern = Pattern.compile("^[0-9\\,]{10}$");
            } else if (FormUtils.getTextViewString(operatorIdView).equals("82") || FormUtils.getTextViewString(operatorIdView).equals("142") || FormUtils.getTextViewString(operatorIdView).equals("143") || FormUtils.getTextViewString(operatorIdView).equals("85")) {
                pattern = Pattern.compile("^[0-9]{10}$");
            } else if (FormUtils.getTextViewString(operatorIdView).equals("65") || FormUtils.getTextViewString(operatorIdView).equals("66")) {
                pattern = Pattern.compile("^[0-9]{9}$");
            } else if (FormUtils.getTextViewString(operatorIdView).equals("138") || FormUtils.getTextViewString(operatorIdView).equals("50")) {
                pattern = Pattern.compile("^[0-9]{9,10}$");
            } else if (FormUtils.getTextViewString(operatorIdView).equals("69")) {
                pattern = Pattern.compile("^[0-9]{12}$");
            } else if (FormUtils.getTextViewString(operatorIdView).equals("53")) {
                pattern = Pattern.compile("^100[0-9]{7}$");
            } else if (FormUtils.getTextViewString(operatorIdView).equals("54") || FormUtils.getTextViewString(operatorIdView).equals("55") || FormUtils.getTextViewString(operatorIdView).equals("56") || FormUtils.getTextViewString(operatorIdView).equals("58")) {
                pattern = Pattern.compile("^[0-9]{5,11}$");
            } else if (FormUtils.getTextViewString(operatorIdView).equals("75") || FormUtils.getTextViewString(operatorIdView).equals("57")) {
                pattern = Pattern.compile("^[0-9]{9,12}$");
            } else if (FormUtils.getTextViewString(operatorIdView).equals("74")) {
                pattern = Pattern.compile("^[0-9]{1,6}$");
            } else if (FormUtils.getTextViewString(operatorIdView).equals("76")) {
                pattern = Pattern.compile("^[0-9A-Za-z/]{1,20}$");
            } else if (FormUtils.getTextViewString(operatorIdView).equals("70")) {
                pattern = Pattern.compile("^[0-9A-Za-z/]{8,20}$");
            } else if (FormUtils.getTextViewString(operatorIdView).equals("139")) {
                pattern = Pattern.compile("^[0-9]{5,10}$");
            } else if (FormUtils.getTextViewString(operatorIdView).equals("78")) {
                pattern = Pattern.compile("^[0-9]{5,13}$");
            } else if (FormUtils.getTextViewString(operatorIdView).equals("60")) {
                pattern = Pattern.compile("^2[0-9]{11}$");
            } else if (FormUtils.getTextViewString(operatorIdView).equals("80")) {
                pattern = Pattern.compile("^[0-9]{6,10}$");
            } else if (FormUtils.getTextViewString(operatorIdView).equals("140")) {
                pattern = Pattern.compile("^[0-9]{3,15}$");
            } else if (FormUtils.getTextViewString(operatorIdView).equals("62")) {
                pattern = Pattern.compile("^3[0-9]{11}$");
            } else if (FormUtils.getTextViewString(operatorIdView).equals("141")) {
                pattern = Pattern.compile("^[0-9]{8,15}$");
            } else if (FormUtils.getTextViewString(operatorIdView).equals("83")) {
                pattern = Pattern.compile("^[0-9]{1,12}$");
            } else if (FormUtils.getTextViewString(operatorIdView).equals("144")) {
                pattern = Pattern.compile("^[0-9\\-]{10,12}$");
            } else if (FormUtils.getTextViewString(operatorIdView).equals("42")) {
                pattern = Pattern.compile("^[0-9\\-]{9,11}$");
            } else if (FormUtils.getTextViewString(operatorIdView).equals("47") || FormUtils.getTextViewString(operatorIdView).equals("87") || FormUtils.getTextViewString(operatorIdView).equals("148") || FormUtils.getTextViewString(operatorIdView).equals("149")) {
                pattern = Pattern.compile("^[0-9]{10,12}$");
            } else if (FormUtils.getTextViewString(operatorIdView).equals("68")) {
                pattern = Pattern.compile("^[0-9\\,]{9}$");
            } else if (FormUtils.getTextViewString(operatorIdView).equals("43")) {
                pattern = Pattern.compile("^[0-9\\-]{8,12}$");
            } else if (FormUtils.getTextViewString(operatorIdView).equals("63")) {
                pattern = Pattern.compile("^[0-9]{9,13}$");
            } else if (FormUtils.getTextViewString(operatorIdView).equals("67")) {
                // The two alternatives are each anchored: "61234567890" (6 plus 10 digits) matches
                // the first, "06123456789" (06 plus 9 digits) the second, and "0612345678" matches
                // neither.
                pattern = Pattern.compile("^6[0-9]{10,11}$|^06[0-9]{9,10}$");
            } else if (FormUtils.getTextViewString(operatorIdView).equals("45") || FormUtils.getTextViewString(operatorIdView).equals("84") || FormUtils.getTextViewString(operatorIdView).equals("145")) {
                pattern = Pattern.compile("^[0-9]{12}$");
            } else if (FormUtils.getTextViewString(operatorIdView).equals("48")) {
                pattern = Pattern.compile("^[0-9]{1,15}$");
            } else if (FormUtils.getTextViewString(operatorIdView).equals("86")) {
                pattern = Pattern.compile("^[0-9\\-]{13}$");
            } else if (FormUtils.getTextViewString(operatorIdView).equals("146")) {
                // 12 characters in all, matching this operator's 12-character input limit.
                pattern = Pattern.compile("^(1|8)[0-9]{11}$");
            } else if (FormUtils.getTextViewString(operatorIdView).equals("147")) {
                pattern = Pattern.compile("^[0-9A-Za-z]{1,12}$");
            } else if (FormUtils.getTextViewString(operatorIdView).equals("49")) {
                pattern = Pattern.compile("^[0-9 A-Z,a-z]{10,12}$");
            } else { // Other operators
                if (FormUtils.textViewEquals(consumerNumberInput, "")) {
                    isValidNumber = false;
                } else {
                    isValidNumber = true;
                }
            }
            if (pattern != null) {
                isValidNumber = pattern.matcher(consumerNumber).find();
            }
            // The error text fills the current consumer-number label into the
            // consumer_number_validation string, so it names whatever field the user sees.
            if (!isValidNumber) {
                String errorMessage = getResources().getString(R.string.consumer_number_validation, FormUtils.getTextViewString(consumerNumberLabel));
                consumerNumberInput.setError(errorMessage);
                consumerNumberInput.requestFocus();
            }
            if(isValidNumber) {
                // The billing unit is required only while its layout is visible; a hidden one may
                // stay empty.
                if(billingUnitLayout.getVisibility() == View.VISIBLE && FormUtils.textViewEquals(billingUnitInput, "")) {
                    String errorMessage = getResources().getString(R.string.billing_unit_validation, FormUtils.getTextViewString(billingUnitLabel));
                    billingUnitInput.setError(errorMessage);
                    billingUnitInput.requestFocus();

                    isValidNumber = false;
                } else {
                    // isNotEmpty guards the mobile check, so an empty extra parameter leaves its
                    // own error in focus instead of it being taken by the mobile field.
                    Boolean isNotEmpty = true;
                    for(int i = 0; i < otherParametersLayout.getChildCount(); i++) {
                        View otherParameterView = otherParametersLayout.getChildAt(i);
                        TextView tvTitle = otherParameterView.findViewById(R.id.tvTitle);
                        EditText txtValue = otherParameterView.findViewById(R.id.txtValue);

                        // Stops at the first empty row, so only that row is marked even if later
                        // rows are empty too.
                        if(FormUtils.textViewEquals(txtValue, "")) {
                            isNotEmpty = false;
                            isValidNumber = false;

                            // The billing_unit_validation string is reused with the row's own
                            // title, so the message names that parameter.
                            String errorMessage = getResources().getString(R.string.billing_unit_validation, FormUtils.getTextViewString(tvTitle));
                            txtValue.setError(errorMessage);
                            txtValue.requestFocus();

                            break;
                        }
                    }
                    if(isNotEmpty) {
                        if(FormUtils.textViewEquals(customerMobileInput, "")) {
                            isValidNumber = false;

                            customerMobileInput.setError(getResources().getString(R.string.please_enter_mobile_number));
                            customerMobileInput.requestFocus();
                        } else if (FormUtils.getEditTextLength(customerMobileInput) != 10 || !FormUtils.isValidEditText(customerMobileInput)) {
                            isValidNumber = false;

                            customerMobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                            customerMobileInput.requestFocus();
                        } else {
                            isValidNumber = true;
                        }
                    }
                }
            }
        }

        if (isValidNumber) {
            // Set before sending so onResponse parses the reply as a bill.
            currentStep = billStep;

            HashMap<String, String> params = new HashMap<>();

            ArrayList<String> parametersList = new ArrayList<>();
            // Values are listed in param_details order: consumer number, then billing unit, then
            // the extra rows. With "123456789012", a hidden billing unit and one row holding "A1",
            // the array is ["123456789012","","A1"]. The billing unit is always added, even as an
            // empty string.
            parametersList.add(consumerNumberInput.getText().toString().trim());
            parametersList.add(billingUnitInput.getText().toString().trim());

            for(int i = 0; i < otherParametersLayout.getChildCount(); i++) {
                View otherParameterView = otherParametersLayout.getChildAt(i);
                EditText txtValue = otherParameterView.findViewById(R.id.txtValue);

                parametersList.add(txtValue.getText().toString().trim());
            }

            // The array is serialized to JSON text before AppUtils.encrypt is applied, so the
            // whole list travels as one encrypted value under the key "parameteres".
            params.put("parameteres", AppUtils.encrypt(new JSONArray(parametersList).toString()));
            FormUtils.putTextViewValue(operatorIdView, params, "operator_id");
            params.put("customer_mobile", AppUtils.encrypt(customerMobileInput.getText().toString().trim()));

            // The result reaches onResponse under the bill step and either opens ElectricityBill
            // or shows the server message.
            new ApiRequest(this, this, ApiEndpoints.FETCH_BILL, params, this, Boolean.TRUE).send();
        }
    }

    /**
     * Downloads one operator's icon off the main thread and puts a copy of that operator, carrying
     * the bitmap, back into operatorList. The raw AsyncTask type means arguments and results are
     * cast by hand.
     */
    public class OperatorIconLoader extends AsyncTask {

        public MediaItem operator;

        @Override
        public Object doInBackground(Object[] objects) {
            Bitmap bitmap = null;

            // Kept in a field because onPostExecute only receives the bitmap and needs the
            // operator to rebuild its entry.
            operator = (MediaItem) objects[0];

            // category holds the icon path from the operators response, and an empty path skips
            // the download, leaving a null bitmap.
            if (!operator.category.equals("")) {
                String imageURL = ApiEndpoints.IMAGE_BASE_URL + operator.category;
                try {
                    // The image URL is IMAGE_BASE_URL followed directly by the path. Any failure,
                    // from a bad URL to network errors, is logged, and the bitmap stays null;
                    // decodeStream also returns null for data it cannot decode.
                    InputStream inputStream = FirebasePerfUrlConnection.openStream(new URL(imageURL));
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Object o) {
            // Runs on the main thread, so replacing the list entry cannot race with onResponse or
            // the click handlers.
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);
            MediaItem operatorItem = new MediaItem(operator.title, operator.code, operator.category, bitmap, operator.description, operator.tags);

            // The entry's position is found by AppUtils.indexOfEntry from the new item's title.
            // Entries are replaced rather than edited, so the list's order is unchanged.
            operatorList.set(AppUtils.indexOfEntry(operatorList, operatorItem.title), operatorItem);
        }
    }

    /**
     * Rebuilds the recent list from scratch on every call, one inflated row per entry.
     */
    @Override
    public void onHistoryLoaded(ArrayList<HashMap<String, String>> data) {
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            // Dividers go only between rows, so three entries get two dividers and an empty list
            // leaves the layout empty.
            if (i > 0) {
                View dividerView = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(dividerView);
            }

            View view = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);

            ImageView ivOperatorLogo = view.findViewById(R.id.ivOperator);
            TextView tvNumber = view.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = view.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = view.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = view.findViewById(R.id.tvStatus);

            HashMap<String, String> entry = data.get(i);

            String rechargeID = entry.get("recharge_id");
            String operatorIDURL = entry.get("operator_id");

            // Each entry supplies "operator_image", "number", "amount", "date", "status" and
            // "recharge_id" by key, and the image is loaded through AppUtils.loadAvatarImage.
            AppUtils.loadAvatarImage(this, ivOperatorLogo, entry.get("operator_image"));
            tvNumber.setText(entry.get("number"));
            tvRechargeAmount.setText(entry.get("amount"));
            tvRechargeDate.setText(entry.get("date"));
            String status = entry.get("status");

            // Status strings map to a color and a label; any other value leaves tvStatus as
            // inflated.
            if (status.equals(RechargeStatus.SUCCESS.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
            } else if (status.equals(RechargeStatus.FAILED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            } else if(status.equals(RechargeStatus.PENDING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            } else if(status.equals(RechargeStatus.REFUND.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.blue));
                tvStatus.setText(R.string.refund);
            } else if(status.equals(RechargeStatus.REQUEST.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.gray));
                tvStatus.setText(R.string.request);
            }

            // Each row's click listener gets the row's own status and recharge id, so tapping acts
            // on that recharge.
            view.setOnClickListener(new AllERechargeHistoryClickListener(this, status, rechargeID));
            ViewUtils.applyClickEffect(view);

            recentRechargeLayout.addView(view);
        }
    }

    /**
     * Asks for recharge history with service_type set to the string "6", encrypted like the other
     * request values. The reply comes back through onHistoryLoaded, not onResponse.
     */
    public void loadRecentRecharges() {
        HashMap<String, String> params = new HashMap<>();
        params.put("service_type", AppUtils.encrypt(String.valueOf(6)));

        new RechargeHistoryRequest(this, this, this, params).submitHistoryRequest();
    }

    /**
     * Binds the views, starts the operators request and the history request, and wires the
     * provider picker. The views are bound first because both responses write to them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity_all_erecharge);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.electricity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorIdView = findViewById(R.id.txtOperatorID);
        providerInput = findViewById(R.id.txtProvider);
        consumerNumberLabel = findViewById(R.id.tvConsumerNumber);
        consumerNumberInput = findViewById(R.id.txtConsumerNumber);
        billingUnitLayout = findViewById(R.id.lvBillingUnit);
        billingUnitLabel = findViewById(R.id.tvBillingUnit);
        billingUnitInput = findViewById(R.id.txtBillingUnit);
        customerMobileInput = findViewById(R.id.txtCustomerMobileNumber);
        proceedButton = findViewById(R.id.btnProceed);

        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        otherParametersLayout = findViewById(R.id.otherParametersLayout);

        // Starts hidden; only a params response with a second parameter shows it.
        billingUnitLayout.setVisibility(View.GONE);


        // Marks the mobile field with an error after every change that FormUtils.isValidEditText
        // rejects, and moves focus back to it.
        customerMobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!FormUtils.isValidEditText(customerMobileInput)) {
                    customerMobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    customerMobileInput.requestFocus();
                }
            }
        });

        Boolean showProgress = true;
        HashMap<String, String> params = new HashMap<>();
        // The step must be set before send(), so the reply is parsed as the operator list.
        currentStep = operatorsStep;
        new ApiRequest(this, this, ApiEndpoints.OPERATORS, params, this, showProgress).send();

        // Opens SelectProvider with the current operator list; its result comes back under 9876
        // and triggers onOperatorSelected.
        providerInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ElectricityAllERecharge.this, SelectProvider.class);
                intent.putExtra("ServiceType", "Electricity");
                // Passes the list as it is at click time, so icons still loading may be absent in
                // the picker.
                intent.putExtra("OperatorList", operatorList);
                startActivityForResult(intent, 9876);
            }
        });

        ViewUtils.applyClickEffect(proceedButton, providerInput);

        // Sent after the operators request, using its own listener path, so its reply does not go
        // through currentStep.
        loadRecentRecharges();
    }

    /**
     * The toolbar's up arrow behaves like the back button before the default handling runs.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
