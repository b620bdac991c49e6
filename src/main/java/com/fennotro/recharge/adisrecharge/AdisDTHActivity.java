/*
 * Runs the DTH recharge screen. On creation it requests the operator list, the recharge history
 * and the wallet balance, and their answers come back through this class's listener methods.
 * Because onResponse serves more than one kind of request, currentState must be set to the
 * matching STATE_ value before each ApiRequest is sent, or the reply is parsed the wrong way.
 * Operator, number and amount are filled from the launching intent, the operator picker or the
 * plans screen, and the picker and plans results arrive in onActivityResult keyed by request code.
 * A valid proceed click opens the customer info screen, which answers with a response code that is
 * turned into a toast or a confirmation dialog.
 */
package com.fennotro.recharge.adisrecharge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.patil_recharge.R;
import com.fennotro.recharge.DTHCustomerInfo;
import com.fennotro.recharge.DTHPlanImage;
import com.fennotro.recharge.SelectOperator;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.BalanceFetcher;
import app.common.BalanceListener;
import app.common.HistoryListener;
import app.common.ImageItem;
import app.common.MessageType;
import app.common.RechargeHistoryRequest;
import app.common.RechargeStatus;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.ViewUtils;
import app.recharge.ui.adis.AdisDthReportClickListener;
import app.recharge.ui.adis.AdisDthResetClickListener;
import app.recharge.ui.adis.DialogDismissListener;

import app.ui.text.FormUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdisDTHActivity extends AppCompatActivity implements HistoryListener,
        BalanceListener,
        ResponseListener {

    public EditText customerNumberField;
    public EditText amountField;
    public EditText operatorField;
    public Button proceedButton;
    /**
     * Holds the selected operator id as text. An empty value or "0" means no operator is chosen,
     * which validateInputs and the plan buttons both test for.
     */
    public TextView operatorIdView;
    public LinearLayout recentRechargeLayout;
    public static final int NO_ACTION = 0;

    public RoundRectView planDetailsView;
    public TextView customerNameView;
    public TextView planAmountView;
    public TextView balanceView;
    public TextView dueDateView;
    public TextView lastRechargeView;
    public TextView lastRechargeDateView;
    public TextView planView;
    public Button viewPlanButton;

    public TextView walletBalanceView;
    /**
     * Tells onResponse which request the next reply belongs to. The starting value 0 matches no
     * STATE_ constant, so a reply that arrives while it is 0 is ignored.
     */
    public Integer currentState = 0;
    public final Integer STATE_LOAD_OPERATORS = 1;
    public final Integer STATE_SUBMIT_RECHARGE = 2;
    public final Integer STATE_FETCH_DETAILS = 3;

    /**
     * Filled from the operator list reply, with the bitmap left null at first. Entries are
     * replaced in place once their icons download, and they are looked up by the selected operator
     * id to get an icon for the confirmation dialog and the customer info intent.
     */
    public ArrayList<ImageItem> operators = new ArrayList<>();

    /**
     * Downloads one operator icon off the UI thread in doInBackground. onPostExecute then runs on
     * the UI thread and swaps a new ImageItem carrying the bitmap into operators.
     */
    public class OperatorIconLoader extends AsyncTask {
        public ImageItem operator;

        @Override
        public Object doInBackground(Object[] objects) {
            operator = ((ImageItem[]) objects)[0];
            // An empty icon path skips the download, so the item keeps a null bitmap.
            if (!operator.url.equals("")) {
                String url = ApiEndpoints.IMAGE_BASE_URL + operator.url;
                try {
                    URL imgURL = new URL(url);
                    return BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(imgURL));
                } catch (Exception e) {
                    // A bad URL, a network failure or an undecodable stream all land here, and the
                    // task returns null just as it does for an empty path.
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            Bitmap image = (Bitmap) o;
            super.onPostExecute(image);
            ImageItem newItem = new ImageItem(operator.id, operator.title, operator.url, image);
            // Looks the entry up by id instead of keeping a position, so the swap finds the entry
            // that holds this operator when the task finishes.
            int index = AppUtils.indexOfItem(operators, operator.id);
            operators.set(index, newItem);
        }
    }

    // Requests the customer's DTH account details for the entered number and operator
    public static void submitRecharge(AdisDTHActivity activity) {
        // The keys "number" and "operator_id" are the request parameters taken from the number
        // field and the hidden operator id view.
        HashMap<String, String> hashMap = new HashMap<>();
        FormUtils.putTextViewValue(activity.customerNumberField, hashMap, "number");
        FormUtils.putTextViewValue(activity.operatorIdView, hashMap, "operator_id");
        // Set before send so that onResponse reads the reply as customer account details, not as
        // the operator list.
        activity.currentState = activity.STATE_SUBMIT_RECHARGE;
        new ApiRequest(activity, activity, ApiEndpoints.DTH_CUSTOMER_INFO, hashMap, activity, Boolean.TRUE).send();
    }

    @Override
    public void onResponse(String result, boolean hasError) {
        // When hasError is true the reply is dropped and the screen is left unchanged.
        if (!hasError) {
            if (currentState.compareTo(STATE_LOAD_OPERATORS) == 0) {
                // For the operator list request, the bare reply "1" means no package is assigned
                // to the account. Any other reply is parsed as a JSON array.
                if (!result.equals("1")) {
                    try {
                        // The list is replaced rather than appended to, so a repeated load does
                        // not duplicate operators. If a JSON error occurs partway through, the
                        // operators parsed before it are kept.
                        operators = new ArrayList<>();
                        JSONArray array = new JSONArray(result);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String id = object.getString("operator_id");
                            String title = object.getString("operator_name");
                            String url = object.getString("icon");
                            ImageItem operator = new ImageItem(id, title, url, null);
                            operators.add(operator);
                            // Starts one icon task per operator. Until a task finishes, bitmap
                            // lookups for that operator get the null bitmap stored here.
                            new OperatorIconLoader().execute(new ImageItem[]{operator});
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The form is prefilled only after the operators have loaded, and only when
                    // all four extras are present. A partial set fills nothing.
                    Intent intent = getIntent();
                    if (intent.hasExtra("Number") &&
                            intent.hasExtra("Operator") &&
                            intent.hasExtra("Amount") &&
                            intent.hasExtra("OperatorID")) {
                        customerNumberField.setText(intent.getStringExtra("Number"));
                        operatorField.setText(intent.getStringExtra("Operator"));
                        amountField.setText(intent.getStringExtra("Amount"));
                        operatorIdView.setText(intent.getStringExtra("OperatorID"));
                    }

                } else {
                    AppUtils.showToast(AdisDTHActivity.this, MessageType.ERROR,
                            getResources().getString(R.string.package_not_assigned_please_contact_admin));
                }
            } else if (currentState.compareTo(STATE_SUBMIT_RECHARGE) == 0) {
                // RECORD_NOT_FOUND still opens the customer info screen, in details-only mode
                // (isDetailsOnly true), after the info toast.
                if (result.equals(ResponseCode.RECORD_NOT_FOUND.toString())) {
                    AppUtils.showToast(AdisDTHActivity.this, MessageType.INFO,
                            getResources().getString(R.string.record_not_found));
                    openCustomerInfo(true);
                } else if (result.equals(ResponseCode.INCORRECT_CUSTOMER_DETAILS.toString())) {
                    AppUtils.showToast(AdisDTHActivity.this, MessageType.ERROR,
                            getResources().getString(R.string.incorrect_customer_details));
                } else {
                    try {
                        JSONObject object = new JSONObject(result);
                        String status = object.getString("status");
                        // With status "1", the seven data fields fill the plan card and the card
                        // is made visible. Any other status shows the server's message. A missing
                        // key throws JSONException, which is printed and leaves the card as it
                        // was.
                        if (status.equals("1")) {
                            JSONObject dataObject = object.getJSONObject("data");
                            String planAmount = dataObject.getString("MonthlyRechargeAmount");
                            String balance = dataObject.getString("AccountBalance");
                            String customerName = dataObject.getString("CustomerName");
                            String dueDate = dataObject.getString("NextRechargeDate");
                            String lastRecharge = dataObject.getString("LastRechargeDate");
                            String lastAmount = dataObject.getString("LastRechargeAmount");
                            String plan = dataObject.getString("PackageName");

                            customerNameView.setText(customerName);
                            planAmountView.setText(planAmount);
                            balanceView.setText(balance);
                            dueDateView.setText(dueDate);
                            lastRechargeView.setText(lastAmount);
                            lastRechargeDateView.setText(lastRecharge);
                            planView.setText(plan);

                            planDetailsView.setVisibility(View.VISIBLE);
                        } else {
                            String msg = object.getString("message");
                            AppUtils.showToast(this, MessageType.ERROR, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (currentState.compareTo(STATE_FETCH_DETAILS) == 0) {
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status");
                    String msg = object.getString("message");

                    // With status "1" the message is shown as a commission amount. For example,
                    // the message "12.50" appears after the commission label, the rupee sign and a
                    // space. Otherwise the message itself is shown as an info toast.
                    if (status.equals("1")) {
                        String details = getResources().getString(R.string.commission) + ": " + getResources().getString(R.string.rupee) + " " + msg;
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(details);
                        builder.setPositiveButton(R.string.ok, new DialogDismissListener(this));
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else {
                        AppUtils.showToast(this, MessageType.INFO, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3001 is the request code used by openCustomerInfo. Its result carries the "Response"
        // code and the "Amount" that was submitted.
        if (requestCode == 3001) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String response = data.getStringExtra("Response");
                    String amount = data.getStringExtra("Amount");
                    // Each known response code maps to one error toast. Only REQUEST_SUBMITTED
                    // shows the confirmation dialog, and a code that matches none of the branches
                    // does nothing.
                    if (response.equals(ResponseCode.SERVICE_NOT_ACTIVE.toString())) {
                        AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.service_not_active));
                    } else if (response.equals(ResponseCode.REQUEST_SUBMITTED.toString())) {
                        String message = getResources().getString(R.string.recharge_request_submitted);
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        // The dialog cannot be cancelled, so only the OK button, handled by
                        // AdisDthResetClickListener, closes it.
                        builder.setCancelable(false);
                        @SuppressLint("InflateParams") View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);
                        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
                        ImageView ivOperator = dialogView.findViewById(R.id.ivOperator);
                        TextView tvNumber = dialogView.findViewById(R.id.tvNumber);
                        TextView tvOperatorCircle = dialogView.findViewById(R.id.tvOperatorCircle);
                        TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
                        Button btnOk = dialogView.findViewById(R.id.btnOk);

                        tvTitle.setText(message);
                        // Uses the icon of the currently selected operator. It is null if that
                        // operator's icon has not loaded or failed to load.
                        ivOperator.setImageBitmap(AppUtils.getBitmapFromItems(operators, operatorIdView.getText().toString()));
                        tvNumber.setText(customerNumberField.getText().toString().trim());
                        // The amount line is built from what FormUtils.copyTrimmedTextAndReset
                        // returns for the operator field and the circle view, followed by the
                        // rupee sign, a space and the amount.
                        tvAmount.setText(FormUtils.copyTrimmedTextAndReset(operatorField, (TextView) tvOperatorCircle).append(getResources().getString(R.string.rupee)).append(" ").append(amount));

                        builder.setView(dialogView);
                        AlertDialog dialog = builder.create();
                        // A transparent window background lets the inflated layout's own shape
                        // show. requireNonNull throws if the dialog has no window.
                        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();

                        btnOk.setOnClickListener(new AdisDthResetClickListener(this, dialog));

                        ViewUtils.applyClickEffect(btnOk);
                    }  else if (response.equals(ResponseCode.LOW_BALANCE.toString())) {
                        AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.your_balance_is_low));
                    } else if (response.equals(ResponseCode.INVALID_AMOUNT.toString())) {
                        AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_amount));
                    } else if (response.equals(ResponseCode.TRY_LATER.toString())) {
                        AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.try_after_sometime));
                    } else if (response.equals(ResponseCode.CIRCLE_NOT_ACTIVE.toString())) {
                        AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.circle_not_active));
                    } else if (response.equals(ResponseCode.OPERATOR_NOT_ACTIVE.toString())) {
                        AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.operator_not_active));
                    } else if (response.equals(ResponseCode.SYSTEM_ERROR.toString())) {
                        AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.system_error_please_contact_admin));
                    } else if (response.equals(ResponseCode.SYSTEM_DOWN.toString())) {
                        AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.system_down));
                    } else if (response.equals(ResponseCode.SERVICE_DOWN.toString())) {
                        AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.service_down));
                    }
                }
            }
        } else if (requestCode == 9876) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String operatorID = data.getStringExtra("OperatorID");
                    String operatorName = data.getStringExtra("OperatorName");

                    operatorIdView.setText(operatorID);
                    operatorField.setText(operatorName);
                }
            }
        } else if (requestCode == 6489) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String amount = data.getStringExtra("Amount");
                    amountField.setText(amount);
                }
            }
        }
    }

    @Override
    public void onHistoryLoaded(ArrayList<HashMap<String, String>> history) {
        // Clears the rows from any earlier load, so each load replaces the list instead of adding
        // to it.
        recentRechargeLayout.removeAllViews();
        ImageView operatorImage;
        TextView number, amount, date, status;
        for (int i = 0; i < history.size(); i++) {
            // Dividers go only between rows, so three history entries produce three rows and two
            // dividers.
            if (i > 0) {
                @SuppressLint("InflateParams") View divider = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(divider);
            }

            @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);

            operatorImage = view.findViewById(R.id.ivOperator);
            number = view.findViewById(R.id.tvNumber);
            amount = view.findViewById(R.id.tvRechargeAmount);
            date = view.findViewById(R.id.tvRechargeDate);
            status = view.findViewById(R.id.tvStatus);

            HashMap<String, String> recharge = history.get(i);

            final String id = recharge.get("recharge_id");
            final String operatorId = recharge.get("operator_id");
            AppUtils.loadAvatarImage(this, operatorImage, recharge.get("operator_image"));
            number.setText(recharge.get("number"));
            amount.setText(recharge.get("amount"));
            date.setText(recharge.get("date"));

            String statusStr = recharge.get("status");
            // Each known status gets its own colour and label. A status matching none of the
            // branches leaves the layout's default text and colour.
            if (statusStr.equals(RechargeStatus.SUCCESS.toString())) {
                status.setTextColor(getResources().getColor(R.color.green));
                status.setText(R.string.success);
            } else if (statusStr.equals(RechargeStatus.FAILED.toString())) {
                status.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                status.setText(R.string.failed);
            } else if (statusStr.equals(RechargeStatus.PENDING.toString())) {
                status.setTextColor(getResources().getColor(R.color.yellow));
                status.setText(R.string.pending);
            } else if (statusStr.equals(RechargeStatus.REFUND.toString())) {
                status.setTextColor(getResources().getColor(R.color.blue));
                status.setText(R.string.refund);
            } else if (statusStr.equals(RechargeStatus.REQUEST.toString())) {
                status.setTextColor(getResources().getColor(R.color.gray));
                status.setText(R.string.request);
            }

            // The row's click handler gets the status string and the recharge id of this entry.
            view.setOnClickListener(new AdisDthReportClickListener(this, statusStr, id));

            ViewUtils.applyClickEffect(view);

            recentRechargeLayout.addView(view);
        }
    }

    /**
     * Checks the number, then the operator, then the amount, and reports only the first failure.
     * An amount that fails to parse counts as 0.0, so "abc", "0" and "-5" are all rejected while
     * "10" passes. Passing true skips the amount check for the lookup and plan flows.
     */
    public final Boolean validateInputs(Boolean skipAmountValidation) {
        boolean isValid = true;
        View viewToScroll = null;
        String customerNumber = FormUtils.getTextViewString(customerNumberField);
        String amountStr = FormUtils.getTextViewString(amountField);

        Double amount;
        try {
            amount = Double.parseDouble(amountStr);
        } catch (Exception e) {
            amount = 0.0;
        }

        if (customerNumber.equals("")) {
            isValid = false;
            viewToScroll = customerNumberField;
            customerNumberField.setError(getResources().getString(R.string.please_enter_customer_number));
        } else if (FormUtils.textViewEquals(operatorIdView, "") || FormUtils.textViewEquals(operatorIdView, "0")) {
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_operator));
            // A missing operator returns right away with a toast, because there is no field to
            // focus for it.
            return false;
        } else if (!skipAmountValidation && (amount.compareTo(0.0) <= 0)) {
            isValid = false;
            viewToScroll = amountField;
            amountField.setError(getResources().getString(R.string.please_enter_amount));
        }

        if (!isValid) {
            // Each branch that clears isValid also sets viewToScroll, so the view here is never
            // null.
            viewToScroll.requestFocus();
        }
        return isValid;
    }

    public void loadServiceInfo() {
        int serviceId = 4;
        HashMap<String, String> hashMap = new HashMap<>();
        // The service id is passed through AppUtils.encrypt as a string before it is sent as
        // service_type. The rows come back to onHistoryLoaded.
        hashMap.put("service_type", AppUtils.encrypt(String.valueOf(serviceId)));
        new RechargeHistoryRequest(this, this, this, hashMap).submitHistoryRequest();
    }

    public final void openCustomerInfo(Boolean isDetailsOnly) {
        Intent intent = new Intent(this, DTHCustomerInfo.class);
        FormUtils.putTextViewExtra(customerNumberField, intent, "CustomerNumber");
        FormUtils.putTextViewExtra(amountField, intent, "Amount");
        FormUtils.putTextViewExtra(operatorField, intent, "Operator");
        FormUtils.putTextViewExtra(operatorIdView, intent, "OperatorID");
        // Passes the selected operator's icon as bytes, looked up the same way as for the
        // confirmation dialog.
        intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(AppUtils.getBitmapFromItems(operators, operatorIdView.getText().toString())));
        // True when opened from RECORD_NOT_FOUND, false from the proceed click. In both cases the
        // result returns under request code 3001.
        intent.putExtra("IsDetailsView", isDetailsOnly);
        startActivityForResult(intent, 3001);
    }

    @Override
    public void onBalance(String balance) {
        walletBalanceView.setText(balance);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adis_dthactivity);

        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.dth);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        customerNumberField = findViewById(R.id.txtCustomerNumber);
        amountField = findViewById(R.id.txtAmount);
        operatorField = findViewById(R.id.txtOperator);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdView = findViewById(R.id.txtOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);

        planDetailsView = findViewById(R.id.planDetailsView);
        customerNameView = findViewById(R.id.tvCustomerName);
        planAmountView = findViewById(R.id.tvPlanAmount);
        balanceView = findViewById(R.id.tvBalance);
        dueDateView = findViewById(R.id.tvDueDate);
        lastRechargeView = findViewById(R.id.tvLastRecharge);
        lastRechargeDateView = findViewById(R.id.tvLastRechargeDate);
        planView = findViewById(R.id.tvPlan);

        viewPlanButton = findViewById(R.id.btnViewPlan);

        Boolean isVisible = false;
        HashMap<String, String> hashMap = new HashMap<>();
        // Must be set before send so that onResponse parses the reply as the operator list.
        currentState = STATE_LOAD_OPERATORS;
        new ApiRequest(this, this, ApiEndpoints.OPERATORS, hashMap, this, isVisible).send();

        // The plan card stays hidden until a customer details reply with status "1" fills it.
        planDetailsView.setVisibility(View.GONE);

        operatorField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AdisDTHActivity.this, SelectOperator.class);
                intent.putExtra("ServiceType", "DTH");
                intent.putExtra("changeOperator", true);
                startActivityForResult(intent, 9876);
            }
        });

        ViewUtils.applyClickEffect(proceedButton, operatorField);

        loadServiceInfo();

        // Prefills from the launching intent only when both operator extras are present. The
        // customer number is used only in that case.
        Intent intent = getIntent();
        if (intent.hasExtra("OperatorName") &&
                intent.hasExtra("OperatorID") ) {
            operatorField.setText(intent.getStringExtra("OperatorName"));
            operatorIdView.setText(intent.getStringExtra("OperatorID"));
            if (intent.hasExtra("CustomerNumber")) {
                customerNumberField.setText(intent.getStringExtra("CustomerNumber"));
            }
        }

        walletBalanceView = findViewById(R.id.tvWalletBalance);
        // The balance arrives in onBalance, which is why walletBalanceView is found just before
        // this call.
        new BalanceFetcher(this, this, this, isVisible).fetch();

        Button customerInfo = findViewById(R.id.btnCustomerInfo);
        customerInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The account lookup needs only the number and the operator, so amount validation
                // is skipped.
                if (validateInputs(true)) {
                    submitRecharge(AdisDTHActivity.this );
                }
            }
        });

        Button btnPlans = findViewById(R.id.btnPlans);
        btnPlans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an operator selected, the button first asks for a zone. Otherwise
                // validation flags the missing number or operator.
                if (!FormUtils.textViewEquals(operatorIdView, "") &&
                        !FormUtils.textViewEquals(operatorIdView, "0")) {

                    AlertDialog.Builder radioButtonDialog = new AlertDialog.Builder(AdisDTHActivity.this);
                    @SuppressLint("InflateParams") View view3 = LayoutInflater.from(AdisDTHActivity.this).inflate(R.layout.zone_view, null);
                    RadioButton rbSouthIndia = view3.findViewById(R.id.rbSouthIndia);
                    RadioButton rbRestOfIndia = view3.findViewById(R.id.rbRestOfIndia);
                    Button btnOk = view3.findViewById(R.id.btnOK);
                    radioButtonDialog.setView(view3);
                    AlertDialog zoneFilter = radioButtonDialog.create();
                    // An exception from show is printed, and the OK listener below is still
                    // attached.
                    try {
                        zoneFilter.show();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            zoneFilter.dismiss();

                            // Zone code for the plans list: 132 for South India, 131 for the rest of India
                            String zone = "131";
                            if (rbSouthIndia.isChecked()) {
                                zone = "132";
                            }

                            // Opens the plans list for the trimmed operator id and the chosen
                            // zone. The picked amount comes back under 6489.
                            Intent i = new Intent(AdisDTHActivity.this, AdisDTHPlansActivity.class);
                            i.putExtra("OperatorID", operatorIdView.getText().toString().trim());
                            i.putExtra("zone", zone);
                            startActivityForResult(i, 6489);

                        }
                    });

                    ViewUtils.applyClickEffect(btnOk);
                } else if (validateInputs(true)) {
                    submitRecharge(AdisDTHActivity.this);
                }
            }
        });

        ViewUtils.applyClickEffect(btnPlans);
        ViewUtils.applyClickEffect(customerInfo);

        viewPlanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The plan image screen needs a selected operator. Without one, a warning toast is
                // shown instead.
                if (!FormUtils.textViewEquals(operatorIdView, "") &&
                        !FormUtils.textViewEquals(operatorIdView, "0")) {
                    Intent intent = new Intent(AdisDTHActivity.this, DTHPlanImage.class);
                    FormUtils.putTextViewExtra(operatorIdView, intent, "OperatorID");
                    startActivity(intent);
                } else {
                    AppUtils.showToast(AdisDTHActivity.this, MessageType.WARNING, getResources().getString(R.string.please_select_operator));
                }
            }
        });

        ViewUtils.applyClickEffect(viewPlanButton);
    }

    /**
     * Runs full validation, including a positive amount, before opening the customer info screen
     * in recharge mode.
     */
    public void onProceedRechargeClick(View view) {
        if (validateInputs(false)) {
            openCustomerInfo(false);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
