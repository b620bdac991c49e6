/*
 * Runs the DTH recharge screen: it loads the operator list, recent recharges and the wallet
 * balance when it opens, then checks the customer's details before handing the recharge to
 * DTHCustomerInfo. Three kinds of server call share the onResponse callback. Each caller sets
 * requestType just before it sends, and onResponse reads that field to decide how to parse the
 * reply. Results from the operator picker, the customer info screen and the other screens come
 * back through onActivityResult, sorted by request code. The operators list is filled from the
 * operator reply, and background tasks add the icons later; the dialogs and the customer-info
 * intents read those icons by operator id.
 */
package com.fennotro.recharge;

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
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.common.ApiRequest;
import app.common.ApiRequestSender;
import app.common.ApiUrls;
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
import app.recharge.ui.DTHDialogCallback;
import app.recharge.ui.DTHDialogConfirmListener;
import app.recharge.ui.DTHDialogDismissListener;
import app.recharge.ui.DTHDismissListener;
import app.recharge.ui.DTHReportListener;
import io.github.florent37.shapeofview.shapes.RoundRectView;
import app.ui.text.FormUtils;
import com.fennotro.patil_recharge.R;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.MaterialDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;

public class DTHActivity extends AppCompatActivity implements ResponseListener, HistoryListener, BalanceListener {

    /**
     * Passed as the animation value to both MaterialDialog confirm prompts built in onResponse.
     */
    private static final int DEFAULT_CODE = -111;

    public EditText customerNumber;
    public EditText amount;
    public EditText operator;
    public Button proceedButton;
    /**
     * Holds the selected operator's id as text, set from the picker or from intent extras;
     * validateInput treats empty or "0" as no operator chosen.
     */
    public TextView operatorId;
    /**
     * Container that onHistoryLoaded clears and refills with one row per recent recharge.
     */
    public LinearLayout recentRechargeLayout;

    /**
     * Records which request is waiting for a reply, so onResponse knows how to read it. It only
     * holds the most recently sent type, so it must be set before each ApiRequest is sent.
     */
    public Integer requestType = 0;
    public final Integer INIT_TYPE = 1;
    public final Integer CHECK_TYPE = 2;
    public final Integer COMMISSION_TYPE = 3;

    public RoundRectView planDetailsView;
    public TextView customerName, planAmount, balance, walletBalance, dueDate, lastRecharge, lastRechargeDate;
    public TextView planText;
    public AppCompatButton cashbackButton;
    public Button viewPlanButton;

    /**
     * Operators parsed from the operator reply. Each entry starts with a null bitmap, which
     * OperatorIconTask replaces once the icon has downloaded. Lookups by operator id feed the
     * operator image in the dialog and the customer-info intents.
     */
    public ArrayList<ImageItem> operators = new ArrayList<>();

    /**
     * Class to fetch operator images
     */
    public class OperatorIconTask extends AsyncTask {

        /**
         * Kept from doInBackground so onPostExecute knows which list entry to replace.
         */
        public ImageItem operator;

        /**
         * Runs off the UI thread. It builds the icon URL from the image base URL plus the item's
         * relative path, then decodes the stream into a Bitmap. Any download or decode error is
         * printed and null is returned, so the item keeps no icon.
         */
        @Override
        public Bitmap doInBackground(Object[] objects) {
            operator = (ImageItem) objects[0];

            // An empty icon path skips the network call and yields a null bitmap.
            if (!operator.url.equals("")) {
                String url = ApiUrls.IMAGE_BASE_URL + operator.url;
                try {
                    InputStream inputStream = new URL(url).openStream();
                    return BitmapFactory.decodeStream(inputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread. It builds a new ImageItem with the same id, title and path plus
         * the downloaded bitmap, and puts it in place of the old entry at the index found by
         * operator id.
         */
        @Override
        public void onPostExecute(Object obj) {
            super.onPostExecute((Bitmap) obj);
            ImageItem operatorItem = new ImageItem(operator.id, operator.title, operator.url, (Bitmap) obj);
            operators.set(AppUtils.indexOfItem(operators, operator.id), operatorItem);
        }
    }

    /**
     * Method is used to show recharge response
     */
    public void showRechargeResult(String response, String rechargeAmount) {
        // Each branch matches the reply against the text form of one ResponseCode. A reply that
        // matches none of them shows nothing.
        if (response.equals(ResponseCode.SERVICE_NOT_ACTIVE.toString())) {
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.service_not_active));
        } else if (response.equals(ResponseCode.RECHARGE_SUBMITTED.toString())) {
            // Only the submitted case builds a custom dialog. It shows the operator icon, the
            // trimmed customer number, and the operator text followed by a rupee sign and the
            // amount.
            String acknowledgementMessage = getResources().getString(R.string.recharge_request_submitted);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            View v = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);
            TextView tvTitle = v.findViewById(R.id.tvTitle);
            ImageView ivOperator = v.findViewById(R.id.ivOperator);
            TextView tvNumber = v.findViewById(R.id.tvNumber);
            TextView tvOperatorCircle = v.findViewById(R.id.tvOperatorCircle);
            TextView tvAmount = v.findViewById(R.id.tvAmount);
            Button btnOk = v.findViewById(R.id.btnOk);

            tvTitle.setText(acknowledgementMessage);
            // If the icon task has not finished yet, the lookup finds the item with a null bitmap.
            ivOperator.setImageBitmap(AppUtils.getBitmapFromItems(operators, operatorId.getText().toString()));
            tvNumber.setText(customerNumber.getText().toString().trim());
            // The helper takes the trimmed operator text and puts it in the circle view; its
            // result then gets the rupee sign, a space and the recharge amount appended. For
            // example, an amount of "300" ends up after the rupee sign as "₹ 300".
            tvAmount.setText(FormUtils.copyTrimmedTextAndReset(operator, tvOperatorCircle).append(getResources().getString(R.string.rupee)).append(" ").append(rechargeAmount).toString());
            builder.setView(v);

            AlertDialog dialog = builder.create();
            // A transparent window background lets only the inflated layout show, not the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            // The OK button is wired after show(), and the dialog is not cancelable, so closing it
            // depends on DTHDismissListener.
            btnOk.setOnClickListener(new DTHDismissListener(this, dialog));
            ViewUtils.applyClickEffect(btnOk);
        } else if (response.equals(ResponseCode.LOW_BALANCE.toString())) {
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

    @Override
    public void onResponse(String response, boolean isFailed) {
        if (!isFailed) {
            if (requestType.compareTo(INIT_TYPE) == 0) {
                // The text "1" here means no package is assigned. Anything else is read as a JSON
                // array of operators with operator_id, operator_name and icon keys.
                if (response.equals("1")) {
                    AppUtils.showToast(DTHActivity.this, MessageType.ERROR, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // Replaces the list rather than clearing it. Icon tasks still running from
                        // an earlier reply will then write into this new list.
                        operators = new ArrayList<ImageItem>();
                        JSONArray operatorsArray = new JSONArray(response);
                        for (int i = 0; i < operatorsArray.length(); i++) {
                            JSONObject operatorListObject = operatorsArray.getJSONObject(i);
                            String id = operatorListObject.getString("operator_id");
                            String name = operatorListObject.getString("operator_name");
                            String url = operatorListObject.getString("icon");

                            ImageItem operator = new ImageItem(id, name, url, null);
                            operators.add(operator);
                            // One background download is started per operator. Their finish order
                            // is not fixed, which is why each task finds its slot by id rather
                            // than by position.
                            new OperatorIconTask().execute(operator);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Prefills the form only when all four extras are present. This runs even if
                    // the JSON parse failed partway, keeping the operators read so far.
                    Intent intent = getIntent();
                    if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                        customerNumber.setText(intent.getStringExtra("Number"));
                        operator.setText(intent.getStringExtra("Operator"));
                        amount.setText(intent.getStringExtra("Amount"));
                        operatorId.setText(intent.getStringExtra("OperatorID"));
                    }
                }
            } else if (requestType.compareTo(CHECK_TYPE) == 0) {
                // In a customer check reply, RECORD_NOT_FOUND still goes on to the customer info
                // screen, with only form data. INCORRECT_DETAILS asks first and goes on only if
                // the user picks yes.
                if (response.equals(ResponseCode.RECORD_NOT_FOUND.toString())) {
                    AppUtils.showToast(DTHActivity.this, MessageType.INFO, getResources().getString(R.string.record_not_found));
                    openCustomerInfo(true);
                } else if (response.equals(ResponseCode.INCORRECT_DETAILS.toString())) {
                    String title = getResources().getString(R.string.incorrect_customer_details);
                    String message = getResources().getString(R.string.are_you_sure_you_want_to_proceed);
                    String positiveButtonText = getResources().getString(R.string.yes);
                    AbstractDialog.OnClickListener dialogActionListener = new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface buttonItem, int id) {
                            // The dialog argument is cast back to AbstractDialog so it can be
                            // dismissed before the next screen opens.
                            AbstractDialog actionDialog = (AbstractDialog) buttonItem;
                            actionDialog.dismiss();
                            openCustomerInfo(false);
                        }
                    };
                    DialogButton positiveButton = new DialogButton(positiveButtonText, R.drawable.ic_baseline_check_30, dialogActionListener);

                    String negativeButtonText = getResources().getString(R.string.no);
                    AbstractDialog.OnClickListener dialogActionListener1 = new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface buttonItem, int id) {
                            AbstractDialog actionDialog = (AbstractDialog) buttonItem;
                            actionDialog.dismiss();
                        }
                    };
                    DialogButton negativeButton = new DialogButton(negativeButtonText, R.drawable.ic_baseline_close_24, dialogActionListener1);

                    MaterialDialog confirmDialog = new MaterialDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(positiveButton.getTitle(), positiveButton.getIcon(), positiveButton.getOnClickListener()).setNegativeButton(negativeButton.getTitle(), negativeButton.getIcon(), negativeButton.getOnClickListener()).setAnimation(DEFAULT_CODE).build();
                    confirmDialog.show();
                } else {
                    try {
                        // Any other check reply is read as JSON. Its status is compared as the
                        // string "true", not as a JSON boolean.
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");

                        if (status.equals("true")) {
                            String planAmount = jsonObject.getString("monthly_plan");
                            String balance = jsonObject.getString("account_balance");
                            String customerName = jsonObject.getString("customer_name");
                            String nextDueDate = jsonObject.getString("next_due");
                            String lastRechargeDate = jsonObject.getString("last_recharge_date");
                            String lastRecharge = jsonObject.getString("last_recharge");
                            String planDetails = jsonObject.getString("plan_details");

                            // Launches the customer info screen with both the server's customer
                            // details and the current form values. Request code 3001 routes its
                            // result back to showRechargeResult.
                            Intent customerIntent = new Intent(DTHActivity.this, DTHCustomerInfo.class);
                            customerIntent.putExtra("CustomerNumber", customerNumber.getText().toString().trim());
                            customerIntent.putExtra("CustomerName", customerName);
                            customerIntent.putExtra("CustomerPlanName", planDetails);
                            customerIntent.putExtra("CustomerPlanAmount", planAmount);
                            customerIntent.putExtra("CustomerBalance", balance);
                            customerIntent.putExtra("Amount", amount.getText().toString().trim());
                            customerIntent.putExtra("Operator", operator.getText().toString().trim());
                            customerIntent.putExtra("NextDueDate", nextDueDate);
                            customerIntent.putExtra("LastRechargeDate", lastRechargeDate);
                            customerIntent.putExtra("LastRecharge", lastRecharge);
                            customerIntent.putExtra("OperatorID", operatorId.getText().toString().trim());
                            // The operator icon travels as bytes from the operators list; its
                            // bitmap may still be null if the download has not finished.
                            customerIntent.putExtra("OperatorImage", AppUtils.bitmapToBytes(AppUtils.getBitmapFromItems(operators, operatorId.getText().toString())));
                            startActivityForResult(customerIntent, 3001);
                        } else {
                            String title = getResources().getString(R.string.incorrect_customer_details);
                            String message = getResources().getString(R.string.are_you_sure_you_want_to_proceed);
                            String positiveButtonText = getResources().getString(R.string.yes);
                            DTHDialogConfirmListener dialogActionListener3 = new DTHDialogConfirmListener(this);
                            DialogButton positiveButton = new DialogButton(positiveButtonText, R.drawable.ic_baseline_check_30, dialogActionListener3);

                            String negativeButtonText = getResources().getString(R.string.no);
                            DTHDialogCallback dialogActionListener2 = new DTHDialogCallback(this);
                            DialogButton negativeButton = new DialogButton(negativeButtonText, R.drawable.ic_baseline_close_24, dialogActionListener2);

                            MaterialDialog confirmDialog = new MaterialDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(positiveButton.getTitle(), positiveButton.getIcon(), positiveButton.getOnClickListener()).setNegativeButton(negativeButton.getTitle(), negativeButton.getIcon(), negativeButton.getOnClickListener()).setAnimation(DEFAULT_CODE).build();
                            confirmDialog.show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestType.compareTo(COMMISSION_TYPE) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String status = jsonObject.getString("status");
                    String commissionOrMessage = jsonObject.getString("message");

                    // In the commission reply, status "1" means the message field holds the
                    // commission value, shown after the commission label and a rupee sign. Any
                    // other status shows the message field itself as a toast.
                    if (status.equals("1")) {
                        String message = getResources().getString(R.string.commission) + ": " + getResources().getString(R.string.rupee) + " " + commissionOrMessage;
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                        alertDialogBuilder.setMessage(message);
                        alertDialogBuilder.setPositiveButton(R.string.ok, new DTHDialogDismissListener(this));
                        alertDialogBuilder.create().show();
                    } else {
                        AppUtils.showToast(DTHActivity.this, MessageType.INFO, commissionOrMessage);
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
        // 3001 is the code used to start DTHCustomerInfo. Its Response and Amount extras go to
        // showRechargeResult.
        if (requestCode == 3001) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String response = data.getStringExtra("Response");
                    String rechargeAmount = data.getStringExtra("Amount");
                    showRechargeResult(response, rechargeAmount);
                }
            }
        } else if (requestCode == 9876) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String id = data.getStringExtra("OperatorID");
                    String name = data.getStringExtra("OperatorName");
                    operatorId.setText(id);
                    operator.setText(name);
                }
            }
        } else if (requestCode == 9874) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The Status extra defaults to false when absent, so a recharge is only sent
                    // when it is true.
                    Boolean status = data.getBooleanExtra("Status", false);
                    if (status) {
                        // Builds the recharge request from the form. The operator, amount and the
                        // fixed circle, promocode and checkToken values are each encrypted with
                        // AppUtils.encrypt, and the number is added by FormUtils.
                        HashMap<String, String> map = new HashMap<>();
                        FormUtils.putTextViewValue(customerNumber, map, "dth_number");
                        map.put("dth_operator", AppUtils.encrypt(operatorId.getText().toString().trim()));
                        map.put("dth_circle", AppUtils.encrypt(String.valueOf(25)));
                        map.put("dth_amount", AppUtils.encrypt(amount.getText().toString().trim()));
                        map.put("promocode_id", AppUtils.encrypt(""));
                        map.put("checkToken", AppUtils.encrypt("1"));

                        new ApiRequestSender(this, ApiUrls.DTH_RECHARGE_URL, map).sendRequest();
                        // The submitted dialog is shown right after sendRequest, without waiting
                        // on a reply in this class.
                        showRechargeResult(ResponseCode.RECHARGE_SUBMITTED.toString(), amount.getText().toString().trim());
                    }
                }
            }
        } else if (requestCode == 6489) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Copies an amount returned under request code 6489 into the amount field.
                    String recordAmount = data.getStringExtra("Amount");
                    amount.setText(recordAmount);
                }
            }
        } else if (requestCode == 3002) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String status = data.getStringExtra("Response");
                    // The Response extra returned under request code 3002 is handed to
                    // AppUtils.showStatusPopup.
                    AppUtils.showStatusPopup(status, this, DTHActivity.this);
                }
            }
        }
    }

    @Override
    public void onHistoryLoaded(ArrayList<HashMap<String, String>> rechargeHistory) {
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < rechargeHistory.size(); i++) {
            if (i > 0) {
                View v1 = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(v1);
            }

            View v = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);
            // The local views named operator and amount hide the activity fields of the same names
            // inside this loop, so the form fields are not touched here.
            ImageView operator = v.findViewById(R.id.ivOperator);
            TextView tvNumber = v.findViewById(R.id.tvNumber);
            TextView amount = v.findViewById(R.id.tvRechargeAmount);
            TextView date = v.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = v.findViewById(R.id.tvStatus);

            HashMap<String, String> recharge = rechargeHistory.get(i);

            String rechargeId = recharge.get("recharge_id");
            String operatorId = recharge.get("operator_id");
            AppUtils.loadAvatarImage(this, operator, recharge.get("operator_image"));
            tvNumber.setText(recharge.get("number"));
            amount.setText(recharge.get("amount"));
            date.setText(recharge.get("date"));

            String status = recharge.get("status");
            // Each known RechargeStatus gets its own colour and label. Any other status keeps the
            // layout's default text and colour.
            if (status.equals(RechargeStatus.SUCCESS.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
            } else if (status.equals(RechargeStatus.FAILED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            } else if (status.equals(RechargeStatus.PENDING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            } else if (status.equals(RechargeStatus.REFUND.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.blue));
                tvStatus.setText(R.string.refund);
            } else if (status.equals(RechargeStatus.REQUEST.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.gray));
                tvStatus.setText(R.string.request);
            }

            // Tapping a row passes that recharge's status and id to DTHReportListener.
            v.setOnClickListener(new DTHReportListener(this, status, rechargeId));
            ViewUtils.applyClickEffect(v);
            recentRechargeLayout.addView(v);
        }
    }

    /**
     * Method to validate user input
     */
    public Boolean validateInput(Boolean showToast) {
        // Returns true only when the customer number is non-empty and an operator id other than ""
        // or "0" is set. The number is checked first, so only one problem is reported per call.
        Boolean status = false;
        String number = FormUtils.getTextViewString(customerNumber);
        String amt = FormUtils.getTextViewString(amount);
        Double amount = 0.0;
        try {
            amount = Double.parseDouble(amt);
        } catch (Exception e) {
            amount = 0.0;
        }

        if (number.equals("")) {
            customerNumber.setError(getResources().getString(R.string.please_enter_customer_number));
            customerNumber.requestFocus();
        } else if (FormUtils.textViewEquals(this.operatorId, "") || FormUtils.textViewEquals(this.operatorId, "0")) {
            AppUtils.showToast(DTHActivity.this, MessageType.WARNING, getResources().getString(R.string.please_select_operator));
        } else {
            status = true;
        }
        return status;
    }

    /**
     * Method to check customer info.
     */
    public void submitRecharge() {
        // Sends the customer number and operator id to the customer info endpoint, with progress
        // shown. The reply is handled by the CHECK_TYPE branch of onResponse.
        HashMap<String, String> map = new HashMap<>();
        FormUtils.putTextViewValue(customerNumber, map, "number");
        FormUtils.putTextViewValue(operatorId, map, "operator");

        // Set before send() so the reply is read as a customer check.
        requestType = CHECK_TYPE;
        new ApiRequest(this, this, ApiUrls.DTH_CUSTOMER_INFO_URL, map, this, true).send();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound before any request is sent, because the replies write into these fields.
        setContentView(R.layout.activity_d_t_h);

        getSupportActionBar().setTitle(R.string.dth);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        customerNumber = findViewById(R.id.txtCustomerNumber);
        amount = findViewById(R.id.txtAmount);
        operator = findViewById(R.id.txtOperator);
        proceedButton = findViewById(R.id.btnProceed);
        operatorId = findViewById(R.id.txtOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);

        planDetailsView = findViewById(R.id.planDetailsView);
        customerName = findViewById(R.id.tvCustomerName);
        planAmount = findViewById(R.id.tvPlanAmount);
        balance = findViewById(R.id.tvBalance);
        dueDate = findViewById(R.id.tvDueDate);
        lastRecharge = findViewById(R.id.tvLastRecharge);
        lastRechargeDate = findViewById(R.id.tvLastRechargeDate);
        planText = findViewById(R.id.tvPlan);
        cashbackButton = findViewById(R.id.btnCashback);
        viewPlanButton = findViewById(R.id.btnViewPlan);

        // Passed to both the operator request and the balance fetch, so neither shows a progress
        // indicator.
        Boolean showProgress = false;
        HashMap<String, String> map = new HashMap<>();
        // Marks the upcoming reply as the operator list.
        requestType = INIT_TYPE;
        new ApiRequest(this, this, ApiUrls.DTH_OPERATORS_URL, map, this, showProgress).send();

        // Starts hidden; nothing else in this class makes it visible.
        planDetailsView.setVisibility(View.GONE);

        operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the operator picker for the DTH service. The choice comes back under
                // request code 9876.
                Intent intent = new Intent(DTHActivity.this, SelectOperator.class);
                intent.putExtra("ServiceType", "DTH");
                intent.putExtra("changeOperator", true);
                startActivityForResult(intent, 9876);
            }
        });

        ViewUtils.applyClickEffect(proceedButton, operator, cashbackButton);

        loadOperators();

        // Extras naming an operator, and optionally a customer, prefill the form at once. The
        // operator reply can prefill it again later from a different set of extras.
        Intent intent = getIntent();
        if (intent.hasExtra("OperatorName") && intent.hasExtra("OperatorID")) {
            operator.setText(intent.getStringExtra("OperatorName"));
            operatorId.setText(intent.getStringExtra("OperatorID"));

            if (intent.hasExtra("CustomerNumber")) {
                customerNumber.setText(intent.getStringExtra("CustomerNumber"));
            }
        }

        // Bound before fetch() is called, because onBalance writes its reply into this view.
        walletBalance = findViewById(R.id.tvWalletBalance);
        BalanceFetcher balanceFetcher = new BalanceFetcher(this, this, this, showProgress);
        balanceFetcher.fetch();

        viewPlanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same check then submit as onProceedRechargeClick.
                if (validateInput(true)) {
                    submitRecharge();
                }
            }
        });
        ViewUtils.applyClickEffect(viewPlanButton);
    }

    /**
     * Requests the recent recharges of the DTH service type
     */
    public void loadOperators() {
        // The service type is sent encrypted. RechargeHistoryRequest returns its rows through
        // onHistoryLoaded, which this activity implements.
        HashMap<String, String> map = new HashMap<>();
        map.put("service_type", AppUtils.encrypt(String.valueOf(4)));
        RechargeHistoryRequest historyRequest = new RechargeHistoryRequest(this, this, this, map);
        historyRequest.submitHistoryRequest();
    }

    /**
     * Method is used to open customer details
     */
    public void openCustomerInfo(Boolean showError) {
        // Starts the customer info screen with only the form values and the operator icon bytes.
        // Request code 3001 sends its result to showRechargeResult, the same as the full details
        // path.
        Intent intent = new Intent(DTHActivity.this, DTHCustomerInfo.class);
        FormUtils.putTextViewExtra(customerNumber, intent, "CustomerNumber");
        FormUtils.putTextViewExtra(amount, intent, "Amount");
        FormUtils.putTextViewExtra(operator, intent, "Operator");
        FormUtils.putTextViewExtra(operatorId, intent, "OperatorID");
        intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(AppUtils.getBitmapFromItems(operators, operatorId.getText().toString())));
        startActivityForResult(intent, 3001);
    }

    @Override
    public void onBalance(String balance) {
        // Receives the balance from the BalanceFetcher started in onCreate.
        walletBalance.setText(balance);
    }

    public void onCashbackClick(View v) {
        // After the basic check, the amount must parse as a number above zero. Text that does not
        // parse counts as 0.0, so "abc" or an empty field sets an error on the amount field, while
        // "150" goes on to the commission request.
        if (validateInput(false)) {
            String amt = FormUtils.getTextViewString(amount);
            Double amount = 0.0;
            try {
                amount = Double.parseDouble(amt);
            } catch (Exception e) {
                amount = 0.0;
            }
            if (amount.compareTo(0.0) <= 0) {
                this.amount.setError(getResources().getString(R.string.please_enter_amount));
                this.amount.requestFocus();
            } else {
                String serviceType = String.valueOf(4);
                // Set before send() so onResponse reads the reply as a commission result.
                requestType = COMMISSION_TYPE;

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("service_type", AppUtils.encrypt(serviceType));
                FormUtils.putTextViewValue(customerNumber, map, "number");
                FormUtils.putTextViewValue(operatorId, map, "operator_id");
                // The amount is sent as the untrimmed field text, encrypted, unlike the trimmed
                // values used elsewhere.
                map.put("amount", AppUtils.encrypt(this.amount.getText().toString()));

                new ApiRequest(this, this, ApiUrls.COMMISSION_URL, map, this, true).send();
            }
        }
    }

    public void onProceedRechargeClick(View v) {
        // Runs the same validate-then-check sequence as the view plan button.
        if (validateInput(false)) {
            submitRecharge();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow behaves like the back button; super's result is still returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
