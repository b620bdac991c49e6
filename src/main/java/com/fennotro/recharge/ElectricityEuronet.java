/*
 * Runs an electricity bill lookup screen that lists operators, builds a per-operator input form,
 * checks the entries, fetches the bill and hands it to ElectricityBill for payment. Every server
 * reply arrives at the single onResponse callback, which reads the shared requestMode field to
 * tell operator-list, parameter, billing-unit and bill-fetch replies apart, so each request sets
 * that field just before it is sent. Picking a provider (through SelectProvider or the launching
 * intent's extras) calls fetchOperatorParameters, whose reply lays out labels and extra rows and
 * then calls configureInputFields. onProceedClick validates the form and sends the bill fetch, and
 * onActivityResult turns the outcome of the bill screen into a toast or dialog. operatorList is
 * shared by the operator reply, the background icon loaders, the provider picker and the image
 * lookups.
 */
package com.fennotro.recharge;

import android.app.Activity;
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

import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.HistoryListener;
import app.common.MediaItem;
import app.common.MessageType;
import app.common.RechargeHistoryRequest;
import app.common.RechargeStatus;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.ViewUtils;

import app.recharge.ui.ElectricityResultHandler;
import app.recharge.ui.ElectricityResultHandlerAlt;
import app.recharge.ui.DialogDismissFinishListener;
import app.recharge.ui.EuronetHistoryClickListener;
import app.recharge.ui.EuronetPlanAdapter;

import app.ui.text.FormUtils;
import app.ui.dialog.ConfirmationDialog;
import app.ui.dialog.DialogButton;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the ResponseListener for every ApiRequest it sends and the HistoryListener for the
 * recent-payments request, so server replies and history rows are handled by methods of this same
 * activity.
 */
public class ElectricityEuronet extends AppCompatActivity implements HistoryListener, ResponseListener {

    public TextView operatorIdView;
    public TextView consumerNumberLabel, billingUnitLabel;
    public EditText providerInput, consumerNumberInput, mobileInput;
    public AutoCompleteTextView billingUnitInput;
    public LinearLayout billingUnitLayout, recentRechargeLayout, otherParamsLayout;
    public Button proceedButton;
    /**
     * Tells onResponse which request the next reply belongs to. The starting value 0 matches no
     * mode, so a reply that arrives before any mode is set is ignored.
     */
    public Integer requestMode = 0;
    /**
     * The four mode values are compared with compareTo in onResponse, so each mode must stay
     * distinct.
     */
    public final Integer MODE_OPERATORS = 1;
    public final Integer MODE_PARAMETERS = 2;
    public final Integer MODE_BILLING_UNITS = 3;
    public final Integer MODE_BILL_FETCH = 4;
    /**
     * Replaced by each operator-list reply and updated one entry at a time as icons finish
     * loading. It is sent to SelectProvider and used to look up the operator bitmap by operator
     * id.
     */
    public ArrayList<MediaItem> operatorList = new ArrayList<>();

    /**
     * Downloads one operator's icon off the main thread and swaps a copy carrying the bitmap into
     * operatorList. It is a raw AsyncTask, so execute must be given a MediaItem array holding
     * exactly the operator to load.
     */
    public class OperatorIconLoader extends AsyncTask {
        public MediaItem operator;

        @Override
        public Object doInBackground(Object[] objects) {
            Bitmap image = null;

            // The cast needs a MediaItem[] argument, as onResponse passes. The item is kept in the
            // field so onPostExecute can rebuild it.
            operator = ((MediaItem[]) objects)[0];

            // The category field holds the icon path taken from the server's icon key. If it is
            // empty, no request is made and a null bitmap is returned.
            if(!operator.category.equals("")) {
                String iSource = ApiUrls.IMAGE_BASE_URL + operator.category;
                try {
                    // Any network or URL failure is logged and leaves image null.
                    // BitmapFactory.decodeStream also returns null when the bytes are not an
                    // image.
                    image = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(new URL(iSource)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return image;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute((Bitmap) o);

            // A new item is built from the old item's fields plus the bitmap, in the same argument
            // order used when the list was filled. It is then written back at the index that
            // AppUtils.indexOfEntry reports for its title.
            MediaItem operator = new MediaItem(this.operator.title, this.operator.code, this.operator.category, (Bitmap) o, this.operator.description, this.operator.tags);
            operatorList.set(AppUtils.indexOfEntry(operatorList, operator.title), operator);
        }
    }

    /**
     * Holds one billing unit from the billing-units reply. toString returns only the id, so an
     * ArrayAdapter row and the text put into the auto-complete box show the id, not the name.
     */
    public class BillingUnit {
        public String billingUnitId;
        public String billingUnitName;

        public BillingUnit(String billingUnitId, String billingUnitName) {
            this.billingUnitId = billingUnitId;
            this.billingUnitName = billingUnitName;
        }

        @Override
        public String toString() {
            return billingUnitId;
        }
    }

    /**
     * Resets the billing-unit box, requests billing units when the layout calls for them, and sets
     * the consumer-number label, input type and maximum length from the selected operator id. It
     * runs after the parameter reply has set labels, so any label set here replaces the parameter
     * name the server gave for the first field.
     */
    public final void configureInputFields() {
        // Clears the previous choice and gives the box an empty adapter, so suggestions from an
        // earlier operator are not offered while the new list loads.
        billingUnitInput.setText("");
        billingUnitInput.setFocusableInTouchMode(true);
        billingUnitInput.setFocusable(true);
        billingUnitInput.setOnClickListener(null);

        ArrayList<BillingUnit> b = new ArrayList<>();
        ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.billing_unit_row, R.id.txt1, b);
        billingUnitInput.setAdapter(adapter);

        // The request is sent only when the parameter reply has shown the billing-unit row and its
        // label text is exactly "BU". The mode switch makes the reply fill the adapter in
        // onResponse.
        if (billingUnitLayout.getVisibility() == View.VISIBLE) {
            if (FormUtils.textViewEquals(billingUnitLabel, "BU")) {
                billingUnitLayout.setVisibility(View.VISIBLE);
                requestMode = MODE_BILLING_UNITS;
                HashMap<String, String> parameters = new HashMap<>();
                new ApiRequest(ElectricityEuronet.this, ElectricityEuronet.this, ApiUrls.BILLING_UNITS, parameters, ElectricityEuronet.this, true).send();
            }
        }

        // The operator id is kept as text in a hidden view and compared as a string in every
        // branch below.
        String oId = FormUtils.getTextViewString(operatorIdView);

        InputFilter[] f;
        // Numeric input is the default. Only some branches switch to free text.
        int inputType = InputType.TYPE_CLASS_NUMBER;

        // Example: id "59" gets a 12-character limit and the k_number label. onProceedClick then
        // requires for it a 1 followed by 11 digits.
        if(oId.equals("59") || oId.equals("71") || oId.equals("72") || oId.equals("60") || oId.equals("62") || oId.equals("81") || oId.equals("146")) {
            f = new InputFilter[]{new InputFilter.LengthFilter((12))};
            consumerNumberLabel.setText(R.string.k_number);
        } else if(oId.equals("69") || oId.equals("83")) {
            f = new InputFilter[]{new InputFilter.LengthFilter((12))};
            consumerNumberLabel.setText(R.string.consumer_id);
        } else if(oId.equals("135")) {
            f = new InputFilter[]{new InputFilter.LengthFilter((11))};
            consumerNumberLabel.setText(R.string.consumer_id);
        } else if(oId.equals("51")) {
            f = new InputFilter[]{new InputFilter.LengthFilter((10))};
            consumerNumberLabel.setText(R.string.customer_id_account_id);
        } else if(oId.equals("136") || oId.equals("138") || oId.equals("139") || oId.equals("82") || oId.equals("142") || oId.equals("143") || oId.equals("85")) {
            f = new InputFilter[]{new InputFilter.LengthFilter((10))};
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if(oId.equals("65") || oId.equals("66")) {
            f = new InputFilter[]{new InputFilter.LengthFilter((9))};
            consumerNumberLabel.setText(R.string.ca_number);
        } else if(oId.equals("137") || oId.equals("73")) {
            // Text input without a length limit
            consumerNumberInput.setFilters(new InputFilter[]{});
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
            consumerNumberLabel.setText(R.string.customer_id);
            // Returns early because this branch sets its own filters and input type, and f is
            // never assigned on this path.
            return;
        } else if(oId.equals("53") || oId.equals("80")) {
            f = new InputFilter[]{new InputFilter.LengthFilter((10))};
            consumerNumberLabel.setText(R.string.business_partner_number);
        } else if(oId.equals("54") || oId.equals("55") || oId.equals("56") || oId.equals("58")) {
            f = new InputFilter[]{new InputFilter.LengthFilter((11))};
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if(oId.equals("75") || oId.equals("47")) {
            f = new InputFilter[]{new InputFilter.LengthFilter((12))};
            consumerNumberLabel.setText(R.string.account_number);
        } else if(oId.equals("74")) {
            // This operator allows at most 6 characters, matching the 1 to 6 digit pattern checked
            // in onProceedClick.
            f = new InputFilter[]{new InputFilter.LengthFilter((6))};
            consumerNumberLabel.setText(R.string.account_number);
        } else if(oId.equals("76")) {
            // Text input is used here because the matching pattern accepts letters and slashes as
            // well as digits.
            inputType = InputType.TYPE_CLASS_TEXT;
            f = new InputFilter[]{new InputFilter.LengthFilter((20))};
            consumerNumberLabel.setText(R.string.service_connection_number);
        } else if(oId.equals("70")) {
            inputType = InputType.TYPE_CLASS_TEXT;
            f = new InputFilter[]{new InputFilter.LengthFilter((20))};
            consumerNumberLabel.setText(R.string.service_number);
        } else if(oId.equals("78")) {
            f = new InputFilter[]{new InputFilter.LengthFilter((13))};
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if(oId.equals("140")) {
            f = new InputFilter[]{new InputFilter.LengthFilter((15))};
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if(oId.equals("141")) {
            f = new InputFilter[]{new InputFilter.LengthFilter((15))};
            consumerNumberLabel.setText(R.string.account_number);
        } else if(oId.equals("45") || oId.equals("144") || oId.equals("84") || oId.equals("87") || oId.equals("57") || oId.equals("148") || oId.equals("149")) {
            f = new InputFilter[]{new InputFilter.LengthFilter((12))};
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if(oId.equals("42")) {
            f = new InputFilter[]{new InputFilter.LengthFilter((11))};
            consumerNumberLabel.setText(R.string.ca_number);
        } else if(oId.equals("68")) {
            f = new InputFilter[]{new InputFilter.LengthFilter((9))};
            consumerNumberLabel.setText(R.string.account_number);
        } else if(oId.equals("43") || oId.equals("145") || oId.equals("67")) {
            f = new InputFilter[]{new InputFilter.LengthFilter((12))};
            consumerNumberLabel.setText(R.string.ca_number);
        }  else if(oId.equals("63")) {
            f = new InputFilter[]{new InputFilter.LengthFilter((13))};
            consumerNumberLabel.setText(R.string.service_number);
        } else if(oId.equals("48")) {
            f = new InputFilter[]{new InputFilter.LengthFilter((15))};
            consumerNumberLabel.setText(R.string.service_number);
        } else if(oId.equals("147")) {
            inputType = InputType.TYPE_CLASS_TEXT;
            f = new InputFilter[]{new InputFilter.LengthFilter((12))};
            consumerNumberLabel.setText(R.string.consumer_id);
        } else if(oId.equals("49")) {
            inputType = InputType.TYPE_CLASS_TEXT;
            f = new InputFilter[]{new InputFilter.LengthFilter((12))};
            consumerNumberLabel.setText(R.string.account_number);
        } else if(oId.equals("86")) {
            f = new InputFilter[]{new InputFilter.LengthFilter((13))};
            consumerNumberLabel.setText(R.string.service_connection_number);
        } else if(oId.equals("50")) {
            f = new InputFilter[]{new InputFilter.LengthFilter((10))};
            consumerNumberLabel.setText(R.string.consumer_id);
        } else {
            // Any id not listed above gets no length limit, free text and the generic
            // consumer-number label. Ids that also have no pattern in onProceedClick are only
            // checked for being non-empty.
            consumerNumberInput.setFilters(new InputFilter[]{});

            inputType = InputType.TYPE_CLASS_TEXT;
            consumerNumberInput.setInputType(inputType);

            consumerNumberLabel.setText(R.string.consumer_number);

            return;
        }

        // Input type and filters are applied last, so both come from the branch that matched.
        consumerNumberInput.setInputType(inputType);
        consumerNumberInput.setFilters(f);
    }

    /**
     * Starts a new form for the selected operator. It hides the billing-unit row, removes the
     * extra parameter rows, resets the billing-unit box, and asks OPERATOR_PARAMETERS for the
     * fields that operator needs. The reply is laid out in onResponse, which then calls
     * configureInputFields.
     */
    public final void fetchOperatorParameters() {
        // The row must start hidden. The parameter reply shows it again only for an operator with
        // a second parameter, and configureInputFields requests billing units only while it is
        // visible.
        billingUnitLayout.setVisibility(View.GONE);
        otherParamsLayout.removeAllViews();
        billingUnitInput.setText("");
        billingUnitInput.setFocusableInTouchMode(true);
        billingUnitInput.setFocusable(true);
        billingUnitInput.setOnClickListener(null);

        ArrayList<BillingUnit> b = new ArrayList<>();
        ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.billing_unit_row, R.id.txt1, b);
        billingUnitInput.setAdapter(adapter);

        HashMap<String, String> parameters = new HashMap<>();

        // The selected operator id is the only value this request sends.
        FormUtils.putTextViewValue(operatorIdView, parameters, "operator_id");

        requestMode = MODE_PARAMETERS;
        new ApiRequest(ElectricityEuronet.this, ElectricityEuronet.this, ApiUrls.OPERATOR_PARAMETERS, parameters, ElectricityEuronet.this, true).send();
    }

    /**
     * Handles every ApiRequest reply by checking requestMode. Replies flagged as errors are
     * dropped without any message.
     */
    @Override
    public void onResponse(String result, boolean isError) {
        if (!isError) {
            if (requestMode.compareTo(MODE_OPERATORS) == 0) {
                // The plain string "1" in place of a JSON array means no package is assigned,
                // which is shown as an error toast.
                if (result.equals("1")) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // A fresh list replaces the old one, so a repeated load does not add
                        // duplicate operators.
                        operatorList = new ArrayList<>();

                        JSONArray jsonArray = new JSONArray(result);

                        for(int i = 0; i < jsonArray.length(); i++){
                            JSONObject json = jsonArray.getJSONObject(i);

                            String oId = json.getString("operator_id");
                            String oName = json.getString("operator_name");
                            String oImage = json.getString("icon");

                            MediaItem m1 = new MediaItem(oId, oName, oImage, null, "", new ArrayList<>());
                            // Operator "45" is moved to the front and the rest keep the server's
                            // order. Example: a reply ordered 42, 45, 48 gives the list 45, 42,
                            // 48.
                            if(oId.equals("45")) {
                                operatorList.add(0, m1);
                            } else {
                                operatorList.add(m1);
                            }

                            // One icon loader starts per operator. The list is usable at once, but
                            // its bitmaps stay null until each loader finishes.
                            new OperatorIconLoader().execute(new MediaItem[]{m1});
                        }

                        // Prefills the form when the screen was opened with Number, Provider and
                        // OperatorID extras, then loads that operator's parameters. Unlike the
                        // picker path, the consumer number supplied here is kept.
                        Intent intent = getIntent();
                        if (intent.hasExtra("Number") && intent.hasExtra("Provider")) {
                            if(intent.hasExtra("OperatorID")) {
                                operatorIdView.setText(intent.getStringExtra("OperatorID"));
                                consumerNumberInput.setText(intent.getStringExtra("Number"));
                                providerInput.setText(intent.getStringExtra("Provider"));
                                fetchOperatorParameters();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestMode.compareTo(MODE_PARAMETERS) == 0) {
                try {
                    JSONObject jObj = new JSONObject(result);
                    String status = jObj.getString("status");
                    String message = jObj.getString("message");

                    if(status.equals("1")) {
                        JSONArray data = jObj.getJSONArray("param_details");
                        for (int i = 0; i < data.length(); i++){
                            JSONObject json = data.getJSONObject(i);

                            String paramName = json.getString("paramName");

                            if(i == 0) {
                                consumerNumberLabel.setText(paramName);
                            } else if(i == 1) {
                                billingUnitLayout.setVisibility(View.VISIBLE);
                                billingUnitLabel.setText(paramName);
                            } else {
                                View rowView = LayoutInflater.from(ElectricityEuronet.this).inflate(R.layout.parameter_view, null);

                                TextView tvTitle = rowView.findViewById(R.id.tvTitle);
                                tvTitle.setText(paramName);

                                otherParamsLayout.addView(rowView);
                            }
                        }

                        // Called only after the labels and visibility are set, because
                        // configureInputFields checks them to decide whether to request billing
                        // units.
                        configureInputFields();
                    } else {
                        // Any other status shows the server's message as a warning and leaves the
                        // form as it is.
                        AppUtils.showToast(this, MessageType.WARNING, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestMode.compareTo(MODE_BILLING_UNITS) == 0) {
                // Each entry's bu and name become a BillingUnit. If parsing fails partway, the
                // units read before the failure are kept and the adapter is still set, possibly
                // with an empty list.
                ArrayList<BillingUnit> b = new ArrayList<>();

                try {
                    JSONArray jsonArray = new JSONArray(result);

                    for(int i = 0; i < jsonArray.length(); i++){
                        JSONObject json = jsonArray.getJSONObject(i);

                        String billingUnitId = json.getString("bu");
                        String billingUnitName = json.getString("name");

                        b.add(new BillingUnit(billingUnitId, billingUnitName));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Replaces the empty adapter installed by configureInputFields, so the box now
                // offers the loaded units.
                EuronetPlanAdapter adapter = new EuronetPlanAdapter(this, ElectricityEuronet.this, R.layout.billing_unit_row, R.id.txt1, b);
                billingUnitInput.setAdapter(adapter);
            } else if(requestMode.compareTo(MODE_BILL_FETCH) == 0) {
                try {
                    JSONObject jObj = new JSONObject(result);
                    String status = jObj.getString("status");
                    String message = jObj.getString("message");

                    try {
                        if (status.equals(ResponseCode.responseCode27.toString())) {
                            JSONObject data = jObj.getJSONObject("data");
                            String paymentRefNo = data.getString("PaymentRefNo");
                            JSONObject billDetail = data.getJSONObject("BillDetail");

                            JSONArray additionalAmount = billDetail.getJSONArray("AdditionalAmount");
                            for (int i = 0; i < additionalAmount.length(); i++) {
                                JSONObject json = additionalAmount.getJSONObject(i);

                                String aName = json.getString("name");
                                String aValue = json.getString("value");
                            }

                            // getString throws if any of these keys is missing. The inner catch
                            // then shows the server's message as a warning and the bill screen is
                            // not opened.
                            String customerName = billDetail.getString("CustomerName");
                            String amount = billDetail.getString("Amount");
                            String dueDate = billDetail.getString("DueDate");
                            String custConvFee = billDetail.getString("CustConvFee");
                            String custConvDesc = billDetail.getString("CustConvDesc");
                            String billDate = billDetail.getString("BillDate");
                            String billNumber = billDetail.getString("BillNumber");
                            String billPeriod = billDetail.getString("BillPeriod");
                            String billPaymentToken = data.getString("BillPaymentToken");

                            JSONArray subscriptionDetails = data.getJSONArray("SubscriptionDetails");
                            for (int i = 0; i < subscriptionDetails.length(); i++) {
                                JSONObject json = subscriptionDetails.getJSONObject(i);

                                String sName = json.getString("Name");
                                String sValue = json.getString("Value");
                            }

                            String pay2newRefNo = data.getString("Pay2newRefNo");

                            Intent intent = new Intent(ElectricityEuronet.this, ElectricityBill.class);
                            intent.putExtra("OperatorID", operatorIdView.getText().toString().trim());
                            intent.putExtra("Provider", providerInput.getText().toString().trim());
                            intent.putExtra("CustomerMobileNumber", mobileInput.getText().toString().trim());
                            // The operator's bitmap is looked up in operatorList by the current
                            // operator id and converted to bytes for the bill screen.
                            intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(AppUtils.getBitmapFromEntries(operatorList, operatorIdView.getText().toString())));
                            intent.putExtra("ConsumerNumber", consumerNumberInput.getText().toString().trim());
                            intent.putExtra("BillingUnit", billingUnitInput.getText().toString().trim());
                            intent.putExtra("ConsumerName", customerName);

                            BigDecimal a;

                            // An amount that is not a number becomes zero rather than stopping the
                            // flow.
                            try {
                                a = new BigDecimal(amount);
                            } catch (Exception e) {
                                a = BigDecimal.ZERO;
                            }

                            // The amount is divided by 100 before display. Example: "12345"
                            // becomes "123.45" and an unparsable amount becomes "0". Dividing by
                            // 100 always ends in a finite decimal, so BigDecimal.divide without a
                            // scale cannot throw here.
                            intent.putExtra("BillAmount", a.divide(new BigDecimal(100)).toPlainString());
                            intent.putExtra("DueDate", dueDate);

                            // Same order as the values sent in onProceedClick: consumer number,
                            // billing unit (empty when the row is hidden), then each extra row in
                            // screen order. This keeps each value at the position of its
                            // parameter.
                            ArrayList<String> parameterValues = new ArrayList<>();
                            parameterValues.add(consumerNumberInput.getText().toString().trim());
                            parameterValues.add(billingUnitInput.getText().toString().trim());

                            for (int i = 0; i < otherParamsLayout.getChildCount(); i++) {
                                View rowView = otherParamsLayout.getChildAt(i);

                                EditText txtValue = rowView.findViewById(R.id.txtValue);
                                String val = txtValue.getText().toString().trim();

                                parameterValues.add(val);
                            }
                            // Sent as a JSON array string, for example ["123456789012","","ABC"]
                            // when the billing unit is blank and there is one extra row.
                            intent.putExtra("Parameters", new JSONArray(parameterValues).toString());

                            //Payment Details
                            JSONObject paymentDetails = new JSONObject();
                            // JSONObject.put can throw JSONException, which the inner catch
                            // handles like a missing key.
                            paymentDetails.put("Pay2newRefNo", pay2newRefNo);
                            paymentDetails.put("PaymentRefNo", paymentRefNo);
                            paymentDetails.put("BillPaymentToken", billPaymentToken);
                            paymentDetails.put("DueDate", dueDate);
                            paymentDetails.put("BillDate", billDate);
                            paymentDetails.put("BillNumber", billNumber);
                            paymentDetails.put("BillPeriod", billPeriod);
                            paymentDetails.put("CustomerName", customerName);
                            intent.putExtra("Object", paymentDetails.toString());

                            // Sends the literal text "null" when the billing-unit row is hidden,
                            // so the extra is always a non-null string.
                            intent.putExtra("BillingUnitLabel", billingUnitLayout.getVisibility() == View.VISIBLE ? billingUnitLabel.getText().toString().trim() : "null");
                            // Request code 4001 routes the bill screen's result to the matching
                            // branch of onActivityResult.
                            startActivityForResult(intent, 4001);
                        } else {
                            final String title = getResources().getString(R.string.electricity_bill);
                            String btnOkText = getResources().getString(R.string.ok);
                            String btnNoText = getResources().getString(R.string.no);

                            // OK and No are given different result handlers, each built with this
                            // activity.
                            DialogButton btnOK = new DialogButton(btnOkText, R.drawable.ic_baseline_check_30, new ElectricityResultHandlerAlt(this));
                            DialogButton btnNo = new DialogButton(btnNoText, R.drawable.ic_baseline_close_24, new ElectricityResultHandler(this));

                            ConfirmationDialog cd = new ConfirmationDialog(this, title, message, false, btnOK, btnNo, -111, null);
                            cd.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        AppUtils.showToast(this, MessageType.WARNING, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Dispatches on the request code: 9876 is the provider picker, 4001 the bill screen, and 4002
     * shows a status popup. Each branch acts only on RESULT_OK with non-null data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 9876) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String OperatorID = data.getStringExtra("OperatorID");
                    String OperatorName = data.getStringExtra("OperatorName");

                    // The picked operator replaces the old one and the consumer number is cleared
                    // before its parameters are requested.
                    operatorIdView.setText(OperatorID);
                    providerInput.setText(OperatorName);
                    consumerNumberInput.setText("");

                    fetchOperatorParameters();
                }
            }
        } else if (requestCode == 4001) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String strResponse = data.getStringExtra("Response");
                    String amount = data.getStringExtra("Amount");

                    // Every toast path below uses the error style. Only the message text differs.
                    Integer MessageMode = MessageType.ERROR;
                    String message = "";

                    // Response codes are compared as strings. Code 15 shows a success dialog and
                    // returns, an unlisted code returns without any message, and each other listed
                    // code gets its own toast text.
                    if (strResponse.equals(ResponseCode.responseCode6.toString())) {
                        message = getResources().getString(R.string.service_not_active);
                    } else if (strResponse.equals(ResponseCode.responseCode15.toString())) {
                        message = getResources().getString(R.string.bill_payment_request_submitted);

                        AlertDialog.Builder v = new AlertDialog.Builder(ElectricityEuronet.this);
                        v.setCancelable(false);

                        View customView = LayoutInflater.from(ElectricityEuronet.this).inflate(R.layout.dialog_view, null);

                        TextView tvTitle = customView.findViewById(R.id.tvTitle);
                        ImageView ivOperator = customView.findViewById(R.id.ivOperator);
                        TextView tvNumber = customView.findViewById(R.id.tvNumber);
                        TextView tvOperatorCircle = customView.findViewById(R.id.tvOperatorCircle);
                        TextView tvAmount = customView.findViewById(R.id.tvAmount);
                        Button btnOk = customView.findViewById(R.id.btnOk);

                        tvTitle.setText(message);
                        ivOperator.setImageBitmap(AppUtils.getBitmapFromEntries(operatorList, operatorIdView.getText().toString()));
                        tvNumber.setText(consumerNumberInput.getText().toString().trim());

                        // The amount line is the provider text, followed by the rupee string, a
                        // space and the amount returned by the bill screen.
                        String operatorCircle = FormUtils.copyTrimmedTextAndReset(providerInput, tvOperatorCircle).append(getResources().getString(R.string.rupee)).append(" ").append(amount).toString();
                        tvAmount.setText(operatorCircle);

                        v.setView(customView);

                        AlertDialog dialog = v.create();
                        // Made transparent so only the custom layout's own background shows around
                        // the dialog.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                        // The button listener is attached after the dialog is created, because it
                        // needs the dialog instance.
                        btnOk.setOnClickListener(new DialogDismissFinishListener(this, dialog));
                        ViewUtils.applyClickEffect(btnOk);
                        return;
                    } else if (strResponse.equals(ResponseCode.responseCode7.toString())) {
                        message = getResources().getString(R.string.your_balance_is_low);
                    } else if (strResponse.equals(ResponseCode.responseCode8.toString())) {
                        message = getResources().getString(R.string.please_enter_valid_amount);
                    } else if (strResponse.equals(ResponseCode.responseCode9.toString())) {
                        message = getResources().getString(R.string.try_after_sometime);
                    } else if (strResponse.equals(ResponseCode.responseCode10.toString())) {
                        message = getResources().getString(R.string.circle_not_active);
                    } else if (strResponse.equals(ResponseCode.responseCode11.toString())) {
                        message = getResources().getString(R.string.operator_not_active);
                    } else if (strResponse.equals(ResponseCode.responseCode12.toString())) {
                        message = getResources().getString(R.string.system_error_please_contact_admin);
                    } else if (strResponse.equals(ResponseCode.responseCode13.toString())) {
                        message = getResources().getString(R.string.system_down);
                    } else if (strResponse.equals(ResponseCode.responseCode14.toString())) {
                        message = getResources().getString(R.string.service_down);
                    } else {
                        return;
                    }

                    AppUtils.showToast(this, MessageMode, message);
                }
            }
        } else if (requestCode == 4002) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String response = data.getStringExtra("Response");
                    AppUtils.showStatusPopup(response, this, ElectricityEuronet.this);
                }
            }
        }
    }

    /**
     * Validates the form in stages: provider, consumer number, billing unit, extra rows, then
     * mobile. Each stage runs only if the one before set flag, and the first failing field gets an
     * error and focus. When every stage passes, it sends the bill-fetch request.
     */
    public void onProceedClick(View view) {
        Boolean flag = false;
        String errorMessage = "";

        // An empty id or "0" means no provider has been picked.
        if (FormUtils.textViewEquals(operatorIdView, "") || FormUtils.textViewEquals(operatorIdView, "0")) {
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_provider));
        } else {
            flag = true;
        }

        if (flag) {
            flag = false;

            String consumer_number = FormUtils.getTextViewString(consumerNumberInput);

            String regx = "";

            String oId = FormUtils.getTextViewString(operatorIdView);

            // Picks a pattern for the consumer number by operator id. Example: for "71",
            // "212345678901" passes and "312345678901" fails, since the pattern needs a 2 and then
            // 11 more digits. Ids not listed leave regx empty and get only a non-empty check.
            if(oId.equals("59")) {
                regx = "^1[0-9]{11}$";
            } else if(oId.equals("69") || oId.equals("45") || oId.equals("84") || oId.equals("145")) {
                regx = "^[0-9]{12}$";
            } else if(oId.equals("135")) {
                regx = "^[0-9]{11}$";
            } else if(oId.equals("51")) {
                regx = "^[0-9]{1,10}$";
            } else if(oId.equals("71") || oId.equals("81")) {
                regx = "^(2){1}[0-9]{11}$";
            } else if(oId.equals("72")) {
                regx = "^(3){1}[0-9]{11}$";
            } else if(oId.equals("136")) {
                regx = "^[0-9\\,]{10}$";
            } else if(oId.equals("82") || oId.equals("142") || oId.equals("143") || oId.equals("85")) {
                regx = "^[0-9]{10}$";
            } else if(oId.equals("65") || oId.equals("66")) {
                regx = "^[0-9]{9}$";
            } else if(oId.equals("138") || oId.equals("50")) {
                regx = "^[0-9]{9,10}$";
            } else if(oId.equals("53")) {
                regx = "^100[0-9]{7}$";
            } else if(oId.equals("54") || oId.equals("55") || oId.equals("56") || oId.equals("58")) {
                regx = "^[0-9]{5,11}$";
            } else if(oId.equals("75") || oId.equals("57")) {
                regx = "^[0-9]{9,12}$";
            } else if(oId.equals("74")) {
                regx = "^[0-9]{1,6}$";
            } else if(oId.equals("76")) {
                regx = "^[0-9A-Za-z/]{1,20}$";
            } else if(oId.equals("70")) {
                regx = "^[0-9A-Za-z/]{8,20}$";
            } else if(oId.equals("139")) {
                regx = "^[0-9]{5,10}$";
            } else if(oId.equals("78")) {
                regx = "^[0-9]{5,13}$";
            } else if(oId.equals("60")) {
                regx = "^2[0-9]{11}$";
            } else if(oId.equals("80")) {
                regx = "^[0-9]{6,10}$";
            } else if(oId.equals("140")) {
                regx = "^[0-9]{3,15}$";
            } else if(oId.equals("62")) {
                regx = "^3[0-9]{11}$";
            } else if(oId.equals("141")) {
                regx = "^[0-9]{8,15}$";
            } else if(oId.equals("83")) {
                regx = "^[0-9]{1,12}$";
            } else if(oId.equals("144")) {
                regx = "^[0-9\\-]{10,12}$";
            } else if(oId.equals("42")) {
                regx = "^[0-9\\-]{9,11}$";
            } else if(oId.equals("47") || oId.equals("87") || oId.equals("148") || oId.equals("149")) {
                regx = "^[0-9]{10,12}$";
            } else if(oId.equals("68")) {
                regx = "^[0-9\\,]{9}$";
            } else if(oId.equals("43")) {
                regx = "^[0-9\\-]{8,12}$";
            } else if(oId.equals("63")) {
                regx = "^[0-9]{9,13}$";
            } else if(oId.equals("67")) {
                // Accepts either a 6 followed by 10 or 11 digits, or 06 followed by 9 or 10
                // digits. Both forms give 11 or 12 characters.
                regx = "^6[0-9]{10,11}$|^06[0-9]{9,10}$";
            } else if(oId.equals("48")) {
                regx = "^[0-9]{1,15}$";
            } else if(oId.equals("146")) {
                regx = "^(1|8)[0-9]{11}$";
            } else if(oId.equals("147")) {
                regx = "^[0-9A-Za-z]{1,12}$";
            } else if(oId.equals("49")) {
                // The character class includes a space as well as digits, letters and commas.
                regx = "^[0-9 A-Z,a-z]{10,12}$";
            } else if(oId.equals("86")) {
                regx = "^[0-9\\-]{13}$";
            }

            Pattern pattern = null;
            if(!regx.equals("")) {
                pattern = Pattern.compile(regx);
            }

            if(pattern != null) {
                Matcher matcher = pattern.matcher(consumer_number);

                // Each pattern is anchored with ^ and $, so find succeeds only when the whole
                // input matches. For the two-part pattern, each alternative is anchored on its
                // own.
                if (!matcher.find()) {
                    // The error text is built from whatever label the consumer-number field shows
                    // at that moment.
                    errorMessage = getResources().getString(R.string.consumer_number_validation, FormUtils.getTextViewString(consumerNumberLabel));
                    consumerNumberInput.setError(errorMessage);
                    consumerNumberInput.requestFocus();
                } else {
                    flag = true;
                }
            } else {
                if (FormUtils.textViewEquals(consumerNumberInput, "")) {
                    errorMessage = getResources().getString(R.string.consumer_number_validation, FormUtils.getTextViewString(consumerNumberLabel));
                    consumerNumberInput.setError(errorMessage);
                    consumerNumberInput.requestFocus();
                } else {
                    flag = true;
                }
            }
        }

        if (flag) {
            flag = false;
            // A billing unit is required only while its row is shown.
            if (billingUnitLayout.getVisibility() == View.VISIBLE) {
                if (FormUtils.textViewEquals(billingUnitInput, "")) {
                    billingUnitInput.setError(getResources().getString(R.string.billing_unit_validation, FormUtils.getTextViewString(billingUnitLabel)));
                    billingUnitInput.requestFocus();
                } else {
                    flag = true;
                }
            } else {
                flag = true;
            }
        }

        if (flag) {
            // The first empty extra row gets an error and the loop stops. With no extra rows, flag
            // keeps the true value from the stage before.
            for (int i = 0; i < otherParamsLayout.getChildCount(); i++) {
                View rowView = otherParamsLayout.getChildAt(i);
                TextView tvTitle = rowView.findViewById(R.id.tvTitle);
                EditText txtValue = rowView.findViewById(R.id.txtValue);

                if(FormUtils.textViewEquals(txtValue, "")) {
                    flag = false;
                    // Extra rows reuse the billing-unit message text, filled with the row's own
                    // title.
                    txtValue.setError(getResources().getString(R.string.billing_unit_validation, FormUtils.getTextViewString(tvTitle)));
                    txtValue.requestFocus();
                    break;
                } else {
                    flag = true;
                }
            }
        }

        if (flag) {
            flag = false;
            if (FormUtils.textViewEquals(mobileInput, "")) {
                mobileInput.setError(getResources().getString(R.string.please_enter_mobile_number));
                mobileInput.requestFocus();
            } else {
                // The mobile number must be exactly 10 characters and must also pass
                // FormUtils.isValidEditText.
                if (FormUtils.getEditTextLength(mobileInput) == 10) {
                    if (FormUtils.isValidEditText(mobileInput)) {
                        flag = true;
                    } else {
                        flag = false;
                        mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                        mobileInput.requestFocus();
                    }
                } else {
                    flag = false;
                    mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileInput.requestFocus();
                }
            }
        }

        if (flag) {
            // The mode is set before sending, so the reply is handled by the bill-fetch branch of
            // onResponse.
            requestMode = MODE_BILL_FETCH;

            HashMap<String, String> parameters = new HashMap<>();

            ArrayList<String> parameterValues = new ArrayList<>();
            parameterValues.add(consumerNumberInput.getText().toString().trim());
            // The billing unit is always added, even when empty, so later values stay at fixed
            // positions.
            parameterValues.add(billingUnitInput.getText().toString().trim());

            for (int i = 0; i < otherParamsLayout.getChildCount(); i++) {
                View rowView = otherParamsLayout.getChildAt(i);

                EditText txtValue = rowView.findViewById(R.id.txtValue);
                String val = txtValue.getText().toString().trim();

                parameterValues.add(val);
            }
            // The JSON array of values is passed through AppUtils.encrypt and sent under the key
            // "parameteres".
            parameters.put("parameteres", AppUtils.encrypt(new JSONArray(parameterValues).toString()));

            FormUtils.putTextViewValue(operatorIdView, parameters, "operator_id");
            // The mobile number is encrypted on its own and sent next to the operator id.
            parameters.put("customer_mobile", AppUtils.encrypt(mobileInput.getText().toString().trim()));

            new ApiRequest(ElectricityEuronet.this, ElectricityEuronet.this, ApiUrls.FETCH_BILL, parameters, ElectricityEuronet.this, true).send();
        }
    }

    /**
     * Rebuilds the recent-payments list from the history rows, with a divider before every row
     * except the first. Each row's status sets its label and colour, and tapping a row passes its
     * status and recharge id to EuronetHistoryClickListener.
     */
    @Override
    public void onHistoryLoaded(ArrayList<HashMap<String, String>> transactions) {
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < transactions.size(); i++) {
            if (i > 0) {
                View line = LayoutInflater.from(ElectricityEuronet.this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(line);
            }

            View view = LayoutInflater.from(ElectricityEuronet.this).inflate(R.layout.recent_recharge_view, null);

            ImageView ivOperator = view.findViewById(R.id.ivOperator);
            // tvCircle, tvState and tvOperator are the views with ids tvNumber, tvRechargeAmount
            // and tvRechargeDate, and they show the number, the amount and the date.
            TextView tvCircle = view.findViewById(R.id.tvNumber);
            TextView tvState = view.findViewById(R.id.tvRechargeAmount);
            TextView tvOperator = view.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = view.findViewById(R.id.tvStatus);

            HashMap<String, String> transaction = transactions.get(i);

            String recharge_id = transaction.get("recharge_id");
            String operator_id = transaction.get("operator_id");
            AppUtils.loadAvatarImage(ElectricityEuronet.this, ivOperator, transaction.get("operator_image"));

            tvCircle.setText(transaction.get("number"));
            tvState.setText(transaction.get("amount"));

            tvOperator.setText(transaction.get("date"));

            String status = transaction.get("status");

            // A status matching none of the five RechargeStatus values leaves the layout's default
            // text and colour.
            if(status.equals(RechargeStatus.SUCCESS.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
            } else if(status.equals(RechargeStatus.FAILED.toString())) {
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

            view.setOnClickListener(new EuronetHistoryClickListener(ElectricityEuronet.this, status, recharge_id));
            ViewUtils.applyClickEffect(view);
            recentRechargeLayout.addView(view);
        }
    }

    /**
     * Asks for recent payment history with service_type 6, encrypted like the other values. The
     * rows come back through onHistoryLoaded.
     */
    public void fetchServiceDetails() {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("service_type", AppUtils.encrypt(String.valueOf(6)));

        new RechargeHistoryRequest(this, this, ElectricityEuronet.this, parameters).submitHistoryRequest();
    }

    /**
     * Binds the views, hides the billing-unit row, adds live checking of the mobile number, and
     * requests the operator list. It also sets the provider field to open the picker and loads the
     * recent history.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity_euronet);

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
        mobileInput = findViewById(R.id.txtCustomerMobileNumber);
        proceedButton = findViewById(R.id.btnProceed);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        otherParamsLayout = findViewById(R.id.otherParametersLayout);

        // Hidden until a parameter reply reports a second parameter.
        billingUnitLayout.setVisibility(View.GONE);

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence seq, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence seq, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editText) {
                // Checks the mobile number after every edit and shows the error at once, before
                // Proceed is pressed.
                if (!FormUtils.isValidEditText(mobileInput)) {
                    mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileInput.requestFocus();
                }
            }
        });

        // Set before the request is sent, so the reply is read as the operator list.
        requestMode = MODE_OPERATORS;
        HashMap<String, String> parameters = new HashMap<>();
        new ApiRequest(ElectricityEuronet.this, ElectricityEuronet.this, ApiUrls.OPERATORS, parameters, ElectricityEuronet.this, true).send();

        providerInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ElectricityEuronet.this, SelectProvider.class);
                intent.putExtra("ServiceType", "Electricity");
                // The picker gets operatorList as it stands when tapped, so icons that are still
                // loading may be missing. The 9876 result is handled in onActivityResult.
                intent.putExtra("OperatorList", operatorList);
                startActivityForResult(intent, 9876);
            }
        });

        // Both the Proceed button and the provider field get the shared click effect.
        ViewUtils.applyClickEffect(proceedButton, providerInput);
        fetchServiceDetails();
    }


    /**
     * The toolbar's up arrow acts the same as the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
