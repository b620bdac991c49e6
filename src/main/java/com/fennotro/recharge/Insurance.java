/*
 * Drives an insurance payment form. It loads insurance operators from the server into operatorList
 * and starts one background task per operator to fetch its icon. The operator is chosen on
 * SelectOperator (request 9876), which returns the name and id into the form. The birth date comes
 * from a date picker. Proceed validates the fields and opens InsuranceConfirm (request 8001) with
 * the form values and the operator icon as bytes. The response code it returns is turned into a
 * toast or a success dialog. The screen also loads recent history rows and the wallet balance
 * through their own listeners.
 */
package com.fennotro.recharge;

import android.app.DatePickerDialog;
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

import androidx.annotation.Nullable;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.patil_recharge.R;

import app.common.AppUtils;
import app.common.ResponseCode;
import app.common.BalanceFetcher;
import app.common.BalanceListener;
import app.common.ApiRequest;
import app.common.ResponseListener;
import app.common.UiStyles;
import app.common.ViewUtils;
import app.common.RechargeStatus;
import app.common.ImageItem;
import app.common.ApiEndpoints;
import app.common.RechargeHistoryRequest;
import app.common.HistoryListener;
import app.recharge.ui.InsuranceDismissListener;
import app.recharge.ui.InsuranceDateListener;
import app.recharge.ui.InsuranceHistoryClickListener;
import app.ui.text.FormUtils;

import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Insurance extends AppCompatActivity implements ResponseListener, HistoryListener, BalanceListener {

    /**
     * Replaced by a new list on each operator response. Icon tasks then swap individual entries
     * for copies that carry the bitmap. The picker, the dialog and the confirm screen all read it.
     */
    public ArrayList<ImageItem> operatorList = new ArrayList<>();
    public final static int defaultIndex = 0;
    public EditText operatorField, policyIdField, amountField, birthDateField;
    public LinearLayout recentRechargeLayout;
    /**
     * operatorIdView holds the chosen operator id as text; "" or "0" counts as no selection.
     */
    public TextView operatorIdView, walletBalanceView;
    public Button proceedButton;

    @Override
    public void onResponse(String response, boolean isError) {
        // Only the operator request reports here, so no state check is needed, and error responses
        // are dropped.
        if (! isError) {
            // A bare "1" means no package is assigned, and no operators are loaded.
            if (response.equals("1")) {
                AppUtils.showToast(this, UiStyles.error, getResources().getString(R.string.package_not_assigned_please_contact_admin));
            } else {
                try {
                    operatorList = new ArrayList<>();
                    JSONArray operators = new JSONArray(response);
                    for (int i = 0; i < operators.length(); i++) {
                        JSONObject operator = operators.getJSONObject(i);
                        String id = operator.getString("operator_id");
                        String name = operator.getString("operator_name");
                        String icon = operator.getString("icon");

                        ImageItem item = new ImageItem(id, name, icon, null);
                        operatorList.add(item);

                        // Load Bitmap
                        new OperatorIconTask().execute(item);
                    }

                    // The form is prefilled only when all four extras are present; the birth date
                    // is never prefilled. This runs after the list is parsed, so a JSON error
                    // earlier skips the prefill too.
                    if (getIntent().hasExtra("Number") && getIntent().hasExtra("Operator") && getIntent().hasExtra("Amount") && getIntent().hasExtra("OperatorID")) {
                        policyIdField.setText(getIntent().getStringExtra("Number"));
                        operatorField.setText(getIntent().getStringExtra("Operator"));
                        amountField.setText(getIntent().getStringExtra("Amount"));
                        operatorIdView.setText(getIntent().getStringExtra("OperatorID"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The "Response" extra from InsuranceConfirm is compared with each ResponseCode string in
        // turn; a code that matches none of them shows nothing.
        if (requestCode == 8001 && resultCode == RESULT_OK && data != null) {
            String Response = data.getStringExtra("Response");

            if (Response.equals(ResponseCode.SERVICE_NOT_ACTIVE.toString())) {
                AppUtils.showToast(this, UiStyles.error, getResources().getString(R.string.service_not_active));
            } else if (Response.equals(ResponseCode.PAYMENT_REQUEST_SUBMITTED.toString())) {
                String title = getResources().getString(R.string.payment_request_submitted);

                // Show Success Dialog Box
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                // Not cancelable
                alertDialogBuilder.setCancelable(false);
                LayoutInflater inflater = LayoutInflater.from(this);
                View confirmView = inflater.inflate(R.layout.dialog_view, null);

                // Initialize Components
                TextView tvTitle = confirmView.findViewById(R.id.tvTitle);
                ImageView ivOperator = confirmView.findViewById(R.id.ivOperator);
                TextView tvNumber = confirmView.findViewById(R.id.tvNumber);
                TextView tvOperatorCircle = confirmView.findViewById(R.id.tvOperatorCircle);
                TextView tvAmount = confirmView.findViewById(R.id.tvAmount);
                Button btnOk = confirmView.findViewById(R.id.btnOk);

                // Set Values
                tvTitle.setText(title);
                // The icon is looked up in operatorList by the id held in operatorIdView, so it
                // depends on that operator's icon task having stored its bitmap.
                ivOperator.setImageBitmap(AppUtils.getBitmapFromItems(operatorList, operatorIdView.getText().toString()));
                tvNumber.setText(policyIdField.getText().toString().trim());
                // The amount line is built on the builder that FormUtils.copyTrimmedTextAndReset
                // returns, followed by the rupee string, a space and the trimmed amount.
                tvAmount.setText(FormUtils.copyTrimmedTextAndReset(operatorField, tvOperatorCircle).append(getResources().getString(R.string.rupee)).append(" ").append(amountField.getText().toString().trim()).toString());
                alertDialogBuilder.setView(confirmView);
                AlertDialog dialog = alertDialogBuilder.create();
                // A transparent window background lets the dialog layout's own shape show without
                // the default frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
                // Dismissal and any follow-up after OK are handled by InsuranceDismissListener.
                btnOk.setOnClickListener(new InsuranceDismissListener(this, dialog));
                ViewUtils.applyClickEffect(btnOk);

            } else if (Response.equals(ResponseCode.BALANCE_LOW.toString())) {
                AppUtils.showToast(this, UiStyles.error, getResources().getString(R.string.your_balance_is_low));
            } else if (Response.equals(ResponseCode.INVALID_AMOUNT.toString())) {
                AppUtils.showToast(this, UiStyles.error, getResources().getString(R.string.please_enter_valid_amount));
            } else if (Response.equals(ResponseCode.TRY_AFTER_SOMETIME.toString())) {
                AppUtils.showToast(this, UiStyles.error, getResources().getString(R.string.try_after_sometime));
            } else if (Response.equals(ResponseCode.CIRCLE_NOT_ACTIVE.toString())) {
                AppUtils.showToast(this, UiStyles.error, getResources().getString(R.string.circle_not_active));
            } else if (Response.equals(ResponseCode.OPERATOR_NOT_ACTIVE.toString())) {
                AppUtils.showToast(this, UiStyles.error, getResources().getString(R.string.operator_not_active));
            } else if (Response.equals(ResponseCode.SYSTEM_ERROR.toString())) {
                AppUtils.showToast(this, UiStyles.error, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (Response.equals(ResponseCode.SYSTEM_DOWN.toString())) {
                AppUtils.showToast(this, UiStyles.error, getResources().getString(R.string.system_down));
            } else if (Response.equals(ResponseCode.SERVICE_DOWN.toString())) {
                AppUtils.showToast(this, UiStyles.error, getResources().getString(R.string.service_down));
            }
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            String operatorId = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");
            operatorIdView.setText(operatorId);
            operatorField.setText(operatorName);
        } else if (requestCode == 8002) {
            // Only a successful result with data is used; its "Response" text goes to
            // AppUtils.showStatusPopup.
            if (resultCode == RESULT_OK && data != null) {
                String[] params = {data.getStringExtra("Response")};
                AppUtils.showStatusPopup(params[0], this, this);
            }
        }
    }

    public void onProceedClick(View view) {
        Boolean isValid;

        Double insuranceAmount;
        try {
            // A blank or unreadable amount becomes 0.0, so it fails the positive check further
            // down. For example, "abc" gives 0.0, and so does a blank field, and both show "please
            // enter amount"; "-5" is rejected the same way.
            insuranceAmount = Double.parseDouble(amountField.getText().toString().trim());
        } catch (Exception e) {
            insuranceAmount = 0.0;
        }

        EditText focusField = null;
        // Checks run in order and stop at the first failure: operator, policy id, birth date, then
        // amount.
        if (FormUtils.textViewEquals(operatorIdView, "") || FormUtils.textViewEquals(operatorIdView, "0")) {
            isValid = false;
            AppUtils.showToast(this, UiStyles.warning, getResources().getString(R.string.please_select_operator));
        } else if (FormUtils.editTextEquals(policyIdField, "")) {
            isValid = false;
            policyIdField.setError(getResources().getString(R.string.please_enter_policy_id));
            focusField = policyIdField;
        } else if (FormUtils.editTextEquals(birthDateField, "")) {
            isValid = false;
            AppUtils.showToast(this, UiStyles.warning, getResources().getString(R.string.please_enter_date_of_birth));
            focusField = birthDateField;
        } else if (insuranceAmount.compareTo(0.0) > 0) {
            isValid = true;
        } else {
            isValid = false;
            amountField.setError(getResources().getString(R.string.please_enter_amount));
            focusField = amountField;
        }

        // Focus is requested once, after the chain, for whichever field failed. An operator
        // failure sets no field, so nothing is focused.
        if (focusField != null) {
            focusField.requestFocus();
        }

        if (isValid) {
            Intent insuranceConfirm = new Intent(this, InsuranceConfirm.class);
            FormUtils.putTextViewExtra(operatorField, insuranceConfirm, "Operator");
            FormUtils.putTextViewExtra(policyIdField, insuranceConfirm, "PolicyID");
            FormUtils.putTextViewExtra(birthDateField, insuranceConfirm, "BirthDate");
            FormUtils.putTextViewExtra(amountField, insuranceConfirm, "Amount");
            FormUtils.putTextViewExtra(operatorIdView, insuranceConfirm, "OperatorID");
            // The bitmap is converted to bytes so it can travel to the confirm screen as an extra.
            byte[] byteArray = AppUtils.bitmapToBytes(AppUtils.getBitmapFromItems(operatorList, operatorIdView.getText().toString()));
            insuranceConfirm.putExtra("OperatorImage", byteArray);
            // The outcome comes back through onActivityResult under 8001.
            startActivityForResult(insuranceConfirm, 8001);
        }
    }

    @Override
    public void onHistoryLoaded(ArrayList<HashMap<String, String>> list) {
        // The old rows are cleared first, so a reload replaces the list rather than appending to
        // it.
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            // Dividers go between rows only. For example, three rows get two dividers and an empty
            // list gets none.
            if (i > 0) {
                LayoutInflater inflaterDivider = LayoutInflater.from(this);
                View viewDivider = inflaterDivider.inflate(R.layout.divider, null);
                recentRechargeLayout.addView(viewDivider);
            }

            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.recent_recharge_view, null);

            // Initialize Recent Recharge Components
            ImageView ivOperator = view.findViewById(R.id.ivOperator);
            TextView tvMobileNumber = view.findViewById(R.id.tvNumber);
            TextView tvAmount = view.findViewById(R.id.tvRechargeAmount);
            TextView tvDate = view.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = view.findViewById(R.id.tvStatus);

            HashMap<String, String> item = list.get(i);
            String id = item.get("recharge_id");
            String operatorId = item.get("operator_id");

            // Recharge History
            AppUtils.loadAvatarImage(this, ivOperator, item.get("operator_image"));
            tvMobileNumber.setText(item.get("number"));
            tvAmount.setText(item.get("amount"));
            tvDate.setText(item.get("date"));
            // Unknown status strings match no branch, so tvStatus keeps its layout text and color.
            String status = item.get("status");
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
            // Each row's listener gets that row's status and recharge id.
            view.setOnClickListener(new InsuranceHistoryClickListener(this, status, id));
            ViewUtils.applyClickEffect(view);
            recentRechargeLayout.addView(view);
        }
    }

    /**
     * Submits a recent-history request for service_type 8, sent encrypted, and not an operator
     * request. The rows arrive in onHistoryLoaded.
     */
    public void loadOperators() {
        HashMap<String, String> params = new HashMap<>();
        params.put("service_type", AppUtils.encrypt(String.valueOf(8)));
        new RechargeHistoryRequest(this, this, this, params).submitHistoryRequest();
    }

    @Override
    public void onBalance(String balance) {
        // Called by BalanceFetcher with the balance text.
        walletBalanceView.setText(balance);
    }

    /**
     * Downloads one operator icon off the main thread and stores it back into operatorList.
     */
    public class OperatorIconTask extends AsyncTask<ImageItem, Void, Bitmap> {

        public ImageItem operator;

        @Override
        public Bitmap doInBackground(ImageItem... images) {

            // The item is kept in a field so that onPostExecute can find which list entry to
            // replace.
            operator = images[0];
            // Operator Icon Task
            if (! operator.url.equals("")) {
                // The icon path is relative and is appended to imageBaseUrl.
                String iconUrl = ApiEndpoints.imageBaseUrl + operator.url;
                try {
                    // The stream is opened through FirebasePerfUrlConnection. Any failure, such as
                    // a bad URL or a network error, is caught and the task returns null.
                    InputStream inputStream = FirebasePerfUrlConnection.openStream(new URL(iconUrl));
                    return BitmapFactory.decodeStream(inputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Bitmap iconBitmap) {
            super.onPostExecute(iconBitmap);
            // A new ImageItem is built because the bitmap is given at construction. The slot is
            // found by operator id rather than by the original position.
            ImageItem newItem = new ImageItem(operator.id, operator.title, operator.url, iconBitmap);
            int index = AppUtils.indexOfItem(operatorList, operator.id);
            operatorList.set(index, newItem);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance);

        getSupportActionBar().setTitle(R.string.insurance);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Initialize Components
        operatorField = findViewById(R.id.txtOperator);
        policyIdField = findViewById(R.id.txtPolicyID);
        amountField = findViewById(R.id.txtAmount);
        proceedButton = findViewById(R.id.btnProceed);
        birthDateField = findViewById(R.id.txtBirthDate);
        operatorIdView = findViewById(R.id.txtOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);

        // The operator list arrives in onResponse and also triggers the optional prefill.
        new ApiRequest(this, this, ApiEndpoints.insuranceOperatorsUrl, new HashMap<>(), this, true).send();

        // Open Operator List
        operatorField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent operator = new Intent(Insurance.this, SelectOperator.class);
                operator.putExtra("ServiceType", "Insurance");
                // The list is passed as it is at tap time, so entries whose icon task has not
                // finished go without a bitmap.
                operator.putExtra("OperatorList", operatorList);
                startActivityForResult(operator, 9876);
            }
        });

        // Birth Date
        birthDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Date date;
                Calendar calendar = Calendar.getInstance();
                // With text present, the picker opens on that date, parsed as dd-MM-yyyy; a parse
                // failure falls back to FormUtils.parseErrorDate. With an empty field it opens on
                // today.
                if (! FormUtils.editTextEquals(birthDateField, "")) {
                    try {
                        date = new SimpleDateFormat("dd-MM-yyyy").parse(birthDateField.getText().toString().trim());
                    } catch (ParseException e) {
                        date = FormUtils.parseErrorDate(e);
                    }
                    calendar.setTime(date);
                }

                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                // Calendar months run from 0, the same range DatePickerDialog expects, so the
                // month needs no adjustment. The chosen date is handled by InsuranceDateListener.
                DatePickerDialog datePickerDialog = new DatePickerDialog(Insurance.this, new InsuranceDateListener(Insurance.this), year, month, day);
                FormUtils.showDatePickerMaxToday(datePickerDialog.getDatePicker(), datePickerDialog);
            }
        });

        ViewUtils.applyClickEffect(proceedButton, birthDateField);

        // Loads the recent-history rows, not operators.
        loadOperators();

        // Wallet Balance
        walletBalanceView = findViewById(R.id.tvWalletBalance);
        // The view is looked up just above, before the fetch, so onBalance has a target when the
        // balance arrives.
        new BalanceFetcher(this, this, this, false).fetch();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
