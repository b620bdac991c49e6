/*
 * Collects a landline bill payment and hands it to LandlineBillConfirm. onCreate requests the
 * operator list, the recent landline payments and the wallet balance. onResponse builds the
 * operators and the ids that need an account number, starts one background icon download per
 * operator, then pre-fills the form for a repeat payment. LandlineOperatorWatcher reacts to
 * changes in the operator-id view and drives the account field, while onProceedClick validates the
 * form and starts confirmation for a result. That result, a response code, becomes a submitted
 * dialog, an error toast or the status popup.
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

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.patil_recharge.R;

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
import app.recharge.ui.LandlineDialogCancelListener;
import app.recharge.ui.LandlineHistoryClickListener;
import app.recharge.ui.LandlineOperatorWatcher;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Landline bill entry: operator, STD code, number, amount and, for the operators that bill by
 * account, the account number. A checked form goes to LandlineBillConfirm.
 */
public class Landline extends AppCompatActivity implements ResponseListener, HistoryListener, BalanceListener {

    public EditText operatorInput, stdCodeInput, landlineNumberInput, accountNumberInput, amountInput;
    public TextInputLayout accountNumberLayout;
    public TextView operatorIdView, walletBalanceText;
    public Button proceedButton;
    public LinearLayout recentLayout;
    /**
     * Replaced as a whole by onResponse; entries start without a bitmap and are swapped for copies
     * that carry the icon as each OperatorIconTask finishes.
     */
    public ArrayList<ImageItem> operators = new ArrayList<>();
    /**
     * Ids of the operators whose bill is paid against an account number as well as the number.
     */
    public ArrayList<String> operatorIds = new ArrayList<>();

    /**
     * Request codes for the operator picker and the confirm screen, matched in onActivityResult.
     */
    private static final int OPERATOR = 9876;
    private static final int PAYMENT = 7001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landline);
        getSupportActionBar().setTitle(R.string.landline);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorInput = findViewById(R.id.txtOperator);
        operatorIdView = findViewById(R.id.txtOperatorID);
        stdCodeInput = findViewById(R.id.txtSTDCode);
        landlineNumberInput = findViewById(R.id.txtLandlineNumber);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        accountNumberLayout = findViewById(R.id.account_number_layout);
        amountInput = findViewById(R.id.txtAmount);
        proceedButton = findViewById(R.id.btnProceed);
        recentLayout = findViewById(R.id.recent_recharge_layout);
        walletBalanceText = findViewById(R.id.tvWalletBalance);

        // Hidden until an operator that bills by account is picked.
        accountNumberLayout.setVisibility(View.GONE);
        // The watcher sees every change to the id view, including the repeat-payment pre-fill in
        // onResponse.
        operatorIdView.addTextChangedListener(new LandlineOperatorWatcher(this));

        new ApiRequest(this, this, ApiEndpoints.LANDLINE_OPERATORS, new HashMap<>(), this, true).send();

        operatorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Landline.this, SelectOperator.class);
                intent.putExtra("ServiceType", "Landline");
                // The list is passed as it stands, so icons still downloading are missing from the
                // picker.
                intent.putExtra("OperatorList", operators);
                startActivityForResult(intent, OPERATOR);
            }
        });
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onProceedClick();
            }
        });

        ViewUtils.applyClickEffect(proceedButton, operatorInput);

        loadRecentRecharges();
        // The balance arrives in onBalance and is shown beside the form.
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
        if (requestCode == OPERATOR && resultCode == RESULT_OK && data != null) {
            // The operator name is set first: the watcher on the id then decides on the account
            // number field for the new operator.
            operatorInput.setText(data.getStringExtra("OperatorName"));
            operatorIdView.setText(data.getStringExtra("OperatorID"));
        } else if (requestCode == PAYMENT && resultCode == RESULT_OK && data != null) {
            // A missing Response extra ends handling without any message.
            String result = data.getStringExtra("Response");
            if (result == null) {
                return;
            }
            if (result.equals(ResponseCode.SUBMITTED.toString())) {
                showSubmittedDialog();
            } else if (result.equals(ResponseCode.SERVICE_NOT_ACTIVE.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.service_not_active));
            } else if (result.equals(ResponseCode.LOW_BALANCE.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.your_balance_is_low));
            } else if (result.equals(ResponseCode.INVALID_AMOUNT.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_amount));
            } else if (result.equals(ResponseCode.OPERATOR_NOT_ACTIVE.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.operator_not_active));
            } else if (result.equals(ResponseCode.TRY_LATER.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.try_after_sometime));
            } else {
                // UPI payments report their own status code.
                AppUtils.showStatusPopup(result, this, this);
            }
        }
    }

    public final void showSubmittedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        ImageView ivOperator = view.findViewById(R.id.ivOperator);
        TextView tvNumber = view.findViewById(R.id.tvNumber);
        TextView tvOperatorCircle = view.findViewById(R.id.tvOperatorCircle);
        TextView tvAmount = view.findViewById(R.id.tvAmount);
        Button btnOk = view.findViewById(R.id.btnOk);

        tvTitle.setText(R.string.bill_payment_request_submitted);
        // Looks up the selected operator's icon among the loaded items; it is absent if that
        // download has not finished or failed.
        ivOperator.setImageBitmap(AppUtils.getBitmapFromItems(operators, operatorIdView.getText().toString()));
        // Shows the number as STD code and number joined by a dash, e.g. 0123 and 456789 give
        // 0123-456789, the same shape onResponse splits back for a repeat payment.
        tvNumber.setText(stdCodeInput.getText().toString().trim() + "-" + landlineNumberInput.getText().toString().trim());
        tvOperatorCircle.setText(operatorInput.getText().toString().trim());
        tvAmount.setText(getResources().getString(R.string.rupee) + " " + amountInput.getText().toString().trim());

        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();

        // The OK listener receives this dialog so it can close it, since the dialog cannot be
        // cancelled by back.
        btnOk.setOnClickListener(new LandlineDialogCancelListener(this, dialog));
        ViewUtils.applyClickEffect(btnOk);
    }

    public void onProceedClick() {
        // Blank or non-numeric text becomes 0.0, so "" and "abc" both fail the amount check below,
        // as does "-5".
        Double amount;
        try {
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }
        String operatorId = operatorIdView.getText().toString().trim();
        // Computed once so the validation and the AccountNumber extra agree on whether an account
        // is needed; "0" is treated the same as no operator.
        boolean needsAccount = operatorIds.contains(operatorId);

        // Only the first failing field is marked.
        if (operatorId.equals("") || operatorId.equals("0")) {
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_operator));
            return;
        }
        if (stdCodeInput.getText().toString().trim().equals("")) {
            stdCodeInput.setError(getResources().getString(R.string.please_enter_std_code));
            stdCodeInput.requestFocus();
            return;
        }
        if (landlineNumberInput.getText().toString().trim().equals("")) {
            landlineNumberInput.setError(getResources().getString(R.string.please_enter_landline_number));
            landlineNumberInput.requestFocus();
            return;
        }
        if (needsAccount && accountNumberInput.getText().toString().trim().equals("")) {
            accountNumberInput.setError(getResources().getString(R.string.please_enter_account_number));
            accountNumberInput.requestFocus();
            return;
        }
        // Rejects zero, negative amounts and any text that failed to parse.
        if (amount.compareTo(0.0) <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
            return;
        }

        Intent intent = new Intent(this, LandlineBillConfirm.class);
        intent.putExtra("Operator", operatorInput.getText().toString().trim());
        intent.putExtra("STDCode", stdCodeInput.getText().toString().trim());
        intent.putExtra("LandlineNumber", landlineNumberInput.getText().toString().trim());
        intent.putExtra("Amount", amountInput.getText().toString().trim());
        // An operator without account billing sends "" even if the hidden field still holds text
        // from an earlier operator.
        intent.putExtra("AccountNumber", needsAccount ? accountNumberInput.getText().toString().trim() : "");
        intent.putExtra("OperatorID", operatorId);
        // The icon travels as bytes so the confirm screen can show it without downloading it
        // again.
        intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(AppUtils.getBitmapFromItems(operators, operatorId)));
        startActivityForResult(intent, PAYMENT);
    }

    @Override
    public void onResponse(String response, boolean isNetworkProblem) {
        if (isNetworkProblem) {
            return;
        }
        // The literal "1" is the server's signal that no package is assigned.
        if (response.equals("1")) {
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.package_not_assigned_please_contact_admin));
            return;
        }
        try {
            // New lists on every response, so a repeated reply does not duplicate operators.
            operators = new ArrayList<>();
            operatorIds = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ImageItem item = new ImageItem(jsonObject.getString("operator_id"), jsonObject.getString("operator_name"), jsonObject.getString("icon"), null);
                operators.add(item);
                // Operators that bill by account say so with "account_number_required" = "1".
                if (jsonObject.optString("account_number_required", "0").equals("1")) {
                    operatorIds.add(item.id);
                }
                // One task per operator; each writes its bitmap back into operators by id on the
                // main thread.
                new OperatorIconTask().execute(new ImageItem[]{item});
            }

            // A repeat payment pre-fills the form once the operators are known.
            Intent intent = getIntent();
            // All four extras are needed; the id is set after the name so the watcher decides the
            // account field for the pre-filled operator.
            if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                operatorInput.setText(intent.getStringExtra("Operator"));
                operatorIdView.setText(intent.getStringExtra("OperatorID"));
                // A number recorded as "STD-number" is split back into its two fields.
                String number = intent.getStringExtra("Number");
                // dash > 0 needs a code before the dash: "0123-456789" splits into the two fields,
                // while "-456789" or a number with no dash goes whole into the number field.
                int dash = number == null ? -1 : number.indexOf('-');
                if (dash > 0) {
                    stdCodeInput.setText(number.substring(0, dash));
                    landlineNumberInput.setText(number.substring(dash + 1));
                } else {
                    landlineNumberInput.setText(number);
                }
                amountInput.setText(intent.getStringExtra("Amount"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads one operator icon off the main thread; it is a raw AsyncTask, so the parameters
     * and result are Objects cast here.
     */
    public class OperatorIconTask extends AsyncTask {

        public ImageItem operator;

        @Override
        public Object doInBackground(Object[] params) {
            operator = ((ImageItem[]) params)[0];
            Bitmap bitmap = null;
            // An empty icon name skips the download.
            if (!operator.url.equals("")) {
                try {
                    InputStream in = FirebasePerfUrlConnection.openStream(new URL(ApiEndpoints.IMAGE_BASE_URL + operator.url));
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Null when the name is empty or the download or decoding fails, leaving the item
            // without an image.
            return bitmap;
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The operator is found by id again because onResponse may have replaced the list
            // since the task started; if the id is gone, the bitmap is dropped.
            int index = AppUtils.indexOfItem(operators, operator.id);
            if (index >= 0) {
                // The item is rebuilt rather than modified, keeping id, title and url and adding
                // the bitmap.
                operators.set(index, new ImageItem(operator.id, operator.title, operator.url, (Bitmap) result));
            }
        }
    }

    public void loadRecentRecharges() {
        HashMap<String, String> params = new HashMap<>();
        // Landline bills are service type 5, as in the payment request.
        params.put("service_type", AppUtils.encrypt(String.valueOf(5)));
        new RechargeHistoryRequest(this, this, this, params).submitHistoryRequest();
    }

    @Override
    public void onHistoryLoaded(ArrayList<HashMap<String, String>> recentRecharges) {
        // Cleared first, so a repeated history load does not stack rows.
        recentLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < recentRecharges.size(); i++) {
            // A divider goes before every row except the first.
            if (i > 0) {
                recentLayout.addView(inflater.inflate(R.layout.divider, null));
            }
            View view = inflater.inflate(R.layout.recent_recharge_view, null);

            ImageView ivOperator = view.findViewById(R.id.ivOperator);
            TextView tvNumber = view.findViewById(R.id.tvNumber);
            TextView tvAmount = view.findViewById(R.id.tvRechargeAmount);
            TextView tvDate = view.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = view.findViewById(R.id.tvStatus);

            HashMap<String, String> map = recentRecharges.get(i);
            AppUtils.loadAvatarImage(this, ivOperator, map.get("operator_image"));
            tvNumber.setText(map.get("number"));
            tvAmount.setText(map.get("amount"));
            tvDate.setText(map.get("date"));

            String status = map.get("status");
            // Same colours as the receipt, plus REQUEST in gray; an unrecognised status leaves the
            // row's default text.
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

            // The listener gets the raw status and recharge id of the tapped row.
            view.setOnClickListener(new LandlineHistoryClickListener(this, status, map.get("recharge_id")));
            ViewUtils.applyClickEffect(view);
            recentLayout.addView(view);
        }
    }

    @Override
    public void onBalance(String balance) {
        // Shows the balance text exactly as it is delivered.
        walletBalanceText.setText(balance);
    }
}
