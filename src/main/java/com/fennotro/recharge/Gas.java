/*
 * Lets the user pick a gas operator, enter a customer id and an amount, and pass them to
 * GasBillConfirm for payment, while also listing recent gas recharges and the wallet balance.
 * onCreate starts three loads. The first is the operator list request, whose JSON reply onResponse
 * turns into the shared operators list, plus one OperatorIconTask per operator that later puts the
 * downloaded icon into the list. The second is the history request, drawn by onHistoryLoaded, and
 * the third is the balance fetch, shown by onBalance. The operators list is read when opening
 * SelectOperator and when looking up an icon by the id held in operatorIdText. Replies from child
 * activities come back through onActivityResult, which routes them by request code.
 */
package com.fennotro.recharge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.patil_recharge.R;

import app.common.AppUtils;
import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.BalanceFetcher;
import app.common.BalanceListener;
import app.common.HistoryListener;
import app.common.ImageItem;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.RechargeHistoryRequest;
import app.common.RechargeStatus;
import app.common.UiStyles;
import app.common.ViewUtils;
import app.recharge.ui.GasDismissListener;
import app.recharge.ui.GasReportListener;

import app.ui.text.FormUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gas extends AppCompatActivity implements ResponseListener, HistoryListener, BalanceListener {

    public EditText operatorInput, customerIdInput, amountInput;
    public Button proceedButton;
    /**
     * operatorIdText holds the selected operator's id as text; empty or "0" counts as no operator
     * in onProceedClick, and its value is the key used to find the operator's icon in operators.
     */
    public TextView operatorIdText, walletBalanceText;
    /**
     * Filled by onResponse with entries that start without a bitmap; OperatorIconTask swaps each
     * entry for one carrying its icon, so readers of the list may still meet entries without an
     * icon.
     */
    public ArrayList<ImageItem> operators = new ArrayList<>();
    public LinearLayout recentLayout;
    /**
     * Request codes that let onActivityResult tell apart the replies from SelectOperator,
     * GasBillConfirm and the payment status reply; they only need to differ from one another.
     */
    private static final int OPERATOR = 9876;
    private static final int PAYMENT = 7001;
    private static final int PAYMENT_STATUS = 7002;
    /**
     * Used as zero in two places: the compareTo result in onProceedClick and the row index check
     * in onHistoryLoaded.
     */
    private static final int DEFAULT_VALUE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gas);
        getSupportActionBar().setTitle(R.string.gas);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorInput = findViewById(R.id.txtOperator);
        customerIdInput = findViewById(R.id.txtCustomerID);
        amountInput = findViewById(R.id.txtAmount);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdText = findViewById(R.id.txtOperatorID);
        recentLayout = findViewById(R.id.recent_recharge_layout);

        // Requests the operator list with this activity as the ResponseListener; until onResponse
        // replaces operators, SelectOperator receives an empty list.
        new ApiRequest(this, this, ApiEndpoints.GAS_OPERATORS, new HashMap<>(), this, true).send();

        operatorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current operators list travels as an extra, and the picked id and name come
                // back under request code OPERATOR.
                Intent intent = new Intent(Gas.this, SelectOperator.class);
                intent.putExtra("ServiceType", "GAS");
                intent.putExtra("OperatorList", operators);
                startActivityForResult(intent, OPERATOR);
            }
        });

        ViewUtils.applyClickEffect(proceedButton, operatorInput);

        loadRecentRecharges();

        // Looked up before the fetch starts because onBalance writes into this view.
        walletBalanceText = findViewById(R.id.tvWalletBalance);
        new BalanceFetcher(this, this, this, false).fetch();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == PAYMENT && resultCode == RESULT_OK && data != null) {
            // The Response string is compared with each ResponseCode's toString in turn; a value
            // that matches none of them produces no message.
            String result = data.getStringExtra("Response");

            if(result.equals(ResponseCode.SERVICE_NOT_ACTIVE.toString())) {
                AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.service_not_active));
            } else if(result.equals(ResponseCode.REQUEST_SUBMITTED.toString())) {
                // A submitted request opens a non-cancelable summary dialog built from the values
                // still in the form: the icon found in operators by the id in operatorIdText, the
                // trimmed customer id, and the operator text followed by the amount.
                String message = getResources().getString(R.string.bill_payment_request_submitted);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                LayoutInflater inflater = LayoutInflater.from(this);
                View view = inflater.inflate(R.layout.dialog_view, null);

                TextView tvTitle = view.findViewById(R.id.tvTitle);
                ImageView ivOperator = view.findViewById(R.id.ivOperator);
                TextView tvNumber = view.findViewById(R.id.tvNumber);
                TextView tvOperatorCircle = view.findViewById(R.id.tvOperatorCircle);
                TextView tvAmount = view.findViewById(R.id.tvAmount);
                Button btnOk = view.findViewById(R.id.btnOk);

                tvTitle.setText(message);
                ivOperator.setImageBitmap(AppUtils.getBitmapFromItems(operators, operatorIdText.getText().toString()));
                tvNumber.setText(customerIdInput.getText().toString().trim());

                // The builder returned by FormUtils.copyTrimmedTextAndReset gets the rupee string,
                // a space and the trimmed amount appended; an amount field holding " 250 " adds
                // the rupee string then " 250".
                String operatorCircle = FormUtils.copyTrimmedTextAndReset(operatorInput, tvOperatorCircle)
                                                .append(getResources().getString(R.string.rupee))
                                                .append(" ").append(amountInput.getText().toString().trim()).toString();

                tvAmount.setText(operatorCircle);

                builder.setView(view);
                AlertDialog dialog = builder.create();
                // A fully transparent background lets the dialog_view layout draw its own shape
                // instead of the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                dialog.show();

                // Because setCancelable(false) stops back presses and outside taps from closing
                // the dialog, the OK button's listener is the only exit, and GasDismissListener
                // receives the dialog instance.
                btnOk.setOnClickListener(new GasDismissListener(this, dialog));
                ViewUtils.applyClickEffect(btnOk);
            } else if(result.equals(ResponseCode.LOW_BALANCE.toString())) {
                AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.your_balance_is_low));
            } else if(result.equals(ResponseCode.INVALID_AMOUNT.toString())) {
                AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.please_enter_valid_amount));
            } else if(result.equals(ResponseCode.TRY_LATER.toString())) {
                AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.try_after_sometime));
            } else if(result.equals(ResponseCode.CIRCLE_NOT_ACTIVE.toString())) {
                AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.circle_not_active));
            } else if(result.equals(ResponseCode.OPERATOR_NOT_ACTIVE.toString())) {
                AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.operator_not_active));
            } else if(result.equals(ResponseCode.SYSTEM_ERROR.toString())) {
                AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.system_error_please_contact_admin));
            } else if(result.equals(ResponseCode.SYSTEM_DOWN.toString())) {
                AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.system_down));
            } else if(result.equals(ResponseCode.SERVICE_DOWN.toString())) {
                AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.service_down));
            }
        } else if(requestCode == OPERATOR && resultCode == RESULT_OK && data != null) {
            // The id goes into operatorIdText for validation and icon lookup; the name is what the
            // user sees in operatorInput.
            String operatorId = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");

            operatorIdText.setText(operatorId);
            operatorInput.setText(operatorName);

        } else if(requestCode == PAYMENT_STATUS && resultCode == RESULT_OK && data != null) {
            // The status reply string is passed straight to AppUtils.showStatusPopup together with
            // this activity.
            String response = data.getStringExtra("Response");

            AppUtils.showStatusPopup(response, this, this);
        }
    }

    /**
     * Checks the form top to bottom and stops at the first problem, so a tap shows only one
     * message: operator first, then customer id, then amount.
     */
    public void onProceedClick(View v) {
        Boolean valid;
        Double amount;

        // A blank or non-numeric amount becomes 0.0 instead of throwing, so it fails the amount
        // check below; "abc" gives 0.0, whose compareTo(0.0) is 0, which is not above
        // DEFAULT_VALUE.
        try {
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }

        if(FormUtils.textViewEquals(operatorIdText, "") || FormUtils.textViewEquals(operatorIdText, "0")) {
            valid = false;
            AppUtils.showToast(this, UiStyles.WARNING, getResources().getString(R.string.please_select_operator));
        } else if(FormUtils.editTextEquals(customerIdInput, "")) {
            valid = false;
            customerIdInput.setError(getResources().getString(R.string.please_enter_customer_id));
            customerIdInput.requestFocus();
        } else if(amount.compareTo(0.0) > DEFAULT_VALUE) {
            valid = true;
        } else {
            valid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        }

        if(valid) {
            // Values go over as trimmed text, with the operator icon as bytes; starting under
            // PAYMENT sends GasBillConfirm's Response to the first branch of onActivityResult.
            Intent intent = new Intent(this, GasBillConfirm.class);
            FormUtils.putTrimmedText(operatorInput, intent, "Operator");
            FormUtils.putTrimmedText(customerIdInput, intent, "CustomerID");
            FormUtils.putTrimmedText(amountInput, intent, "Amount");
            FormUtils.putTextViewExtra(operatorIdText, intent, "OperatorID");
            intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(AppUtils.getBitmapFromItems(operators, operatorIdText.getText().toString())));
            startActivityForResult(intent, PAYMENT);
        }
    }

    /**
     * Downloads one operator's icon off the main thread and writes it back into operators.
     */
    public class OperatorIconTask extends AsyncTask {

        public ImageItem operator;

        /**
         * Takes the single ImageItem passed to execute and keeps it in operator for onPostExecute.
         * An empty url skips the download, and an open or decode failure is only printed, so in
         * both cases the result is null.
         */
        @Override
        public Object doInBackground(Object[] params) {
            operator = ((ImageItem[]) params)[0];

            String imageURL = operator.url;

            Bitmap bitmap = null;
            if (!imageURL.equals("")) {
                // The item url is appended to ApiEndpoints.IMAGE_BASE_URL to form the full
                // address.
                imageURL = ApiEndpoints.IMAGE_BASE_URL + operator.url;
                try {
                    InputStream in = FirebasePerfUrlConnection.openStream(new URL(imageURL));
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }

        /**
         * Runs on the main thread, the same thread as the other code in this activity that reads
         * operators.
         */
        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute((Bitmap) result);

            ImageItem item, newItem;

            // Replace the operator item, found by its id, with one that carries the loaded icon
            newItem = operator;
            newItem = new ImageItem(newItem.id, newItem.title, newItem.url, (Bitmap) result);
            item = newItem;
            // Looked up by id, so the replacement lands on whichever entry currently carries that
            // id in operators.
            int index = AppUtils.indexOfItem(operators, item.id);
            operators.set(index, item);
        }
    }

    /**
     * Handles the operator list reply. A body of "1" only shows the package-not-assigned toast.
     * Any other body is parsed as a JSON array of objects with operator_id, operator_name and
     * icon; error replies are ignored.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (response.equals("1")) {
                AppUtils.showToast(
                        this,
                        UiStyles.ERROR,
                        getResources().getString(R.string.package_not_assigned_please_contact_admin));
            } else {
                try {
                    ImageItem item;

                    // A fresh list replaces the old one, so a repeated reply does not duplicate
                    // entries. A missing key throws JSONException, which keeps only the operators
                    // parsed before it and skips the pre-fill below.
                    operators = new ArrayList<>();

                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String operatorID = jsonObject.getString("operator_id");
                        String operatorName = jsonObject.getString("operator_name");
                        String operatorImageURL = jsonObject.getString("icon");

                        item = new ImageItem(operatorID, operatorName, operatorImageURL, null);
                        operators.add(item);

                        // Starts one icon task per operator; the item is already in the list with
                        // a null bitmap and is replaced when its task finishes.
                        OperatorIconTask iconTask = new OperatorIconTask();
                        iconTask.execute(new ImageItem[]{item});
                    }

                    // Pre-fill the form when the launching intent carries the values
                    Intent intent = getIntent();

                    // All four extras must be present, otherwise the form stays empty; running
                    // after the list is built means a pre-filled operator id already has an entry
                    // in operators.
                    if (intent.hasExtra("Number") && intent.hasExtra("Operator")
                            && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                        customerIdInput.setText(intent.getStringExtra("Number"));
                        operatorInput.setText(intent.getStringExtra("Operator"));
                        amountInput.setText(intent.getStringExtra("Amount"));
                        operatorIdText.setText(intent.getStringExtra("OperatorID"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rebuilds the recent recharge list from scratch on each call, so repeated deliveries do not
     * stack rows.
     */
    @Override
    public void onHistoryLoaded(ArrayList<HashMap<String, String>> recentRecharges) {
        recentLayout.removeAllViews();

        for (int i = 0; i < recentRecharges.size(); i++) {
            // A divider goes before every row except the first: three recharges give row, divider,
            // row, divider, row.
            if (i > DEFAULT_VALUE) {
                LayoutInflater inflater = LayoutInflater.from(this);
                View view = inflater.inflate(R.layout.divider, null);
                recentLayout.addView(view);
            }

            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.recent_recharge_view, null);

            ImageView ivOperator = view.findViewById(R.id.ivOperator);
            TextView tvNumber = view.findViewById(R.id.tvNumber);
            TextView tvAmount = view.findViewById(R.id.tvRechargeAmount);
            TextView tvDate = view.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = view.findViewById(R.id.tvStatus);

            HashMap<String, String> map = recentRecharges.get(i);
            String rechargeID = map.get("recharge_id");
            String operatorID = map.get("operator_id");
            String operatorImage = map.get("operator_image");

            AppUtils.loadAvatarImage(this, ivOperator, operatorImage);
            tvNumber.setText(map.get("number"));
            tvAmount.setText(map.get("amount"));
            tvDate.setText(map.get("date"));

            // Text and colour come from matching the status string against RechargeStatus values;
            // a status that matches none leaves tvStatus as the layout defines it.
            String status = map.get("status");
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

            // Tapping a row hands its status and recharge_id to GasReportListener.
            view.setOnClickListener(new GasReportListener(this, status, rechargeID));

            ViewUtils.applyClickEffect(view);

            recentLayout.addView(view);
        }
    }

    /**
     * Asks for recent recharges of this service type, with the parameter value passed through
     * AppUtils.encrypt; this activity is passed as the HistoryListener whose onHistoryLoaded draws
     * the rows.
     */
    public void loadRecentRecharges() {
        HashMap<String, String> params = new HashMap<>();
        params.put("service_type", AppUtils.encrypt(String.valueOf(7)));

        new RechargeHistoryRequest(this, this, this, params).submitHistoryRequest();
    }

    @Override
    public void onBalance(String balance) {
        // Shows the balance string exactly as received, with no formatting.
        walletBalanceText.setText(balance);
    }
}
