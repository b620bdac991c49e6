/*
 * Runs the FASTag payment form. On creation it requests the operator list, the recent FASTag
 * history and the wallet balance, and each reply comes back through one of the three listener
 * callbacks. One ResponseListener serves two requests, so the state field is set before each send
 * and read in onResponse to tell the operator list from the check reply. When the form passes
 * validation and the check request succeeds, the entered values and the operator icon go to
 * FastagConfirm. Its result code becomes a toast or a summary dialog in onActivityResult. Operator
 * icons download in background tasks that swap bitmap-holding items into the shared operatorList.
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.patil_recharge.R;

import app.common.AppUtils;
import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.BalanceFetcher;
import app.common.BalanceListener;
import app.common.HistoryListener;
import app.common.ImageItem;
import app.common.RechargeHistoryRequest;
import app.common.RechargeStatus;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.UiStyles;
import app.common.ViewUtils;
import app.ui.text.FormUtils;
import app.recharge.ui.FastagDismissListener;
import app.recharge.ui.FastagReportListener;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fastag extends AppCompatActivity implements ResponseListener, BalanceListener, HistoryListener {

    /**
     * Written as an octal literal, 0000 is the int 0, so loadRecentRecharges sends String.valueOf
     * of it, the text "0", as the service type.
     */
    public static final int ZERO_VALUE = 0000;

    /**
     * Holds one ImageItem per operator from the last operator reply. Entries start without a
     * bitmap and are replaced by OperatorIconLoader as each icon arrives. Lookups by operator id
     * read this list for the confirm screen and the summary dialog, and the whole list goes to the
     * operator picker.
     */
    public ArrayList<ImageItem> operatorList = new ArrayList<>();
    public LinearLayout rechargeLayout;
    /**
     * operatorId holds the selected operator's id as text; onProceedClick treats "" and "0" as no
     * selection.
     */
    public TextView operatorId, walletBalance;
    public EditText txtOperator, txtVehicleRegistrationNumber, txtAmount, txtCustomerMobileNumber;
    public Button btnProceed;

    /**
     * Tells onResponse which request a reply belongs to: 0 before any request, STATE_OPERATORS
     * while the operator list loads, STATE_CONFIRM after Proceed. It must be set before each send,
     * because both requests call back into the same method.
     */
    public Integer state = 0;
    public Integer STATE_OPERATORS = 1;
    public Integer STATE_CONFIRM = 2;

    /**
     * Replies with isError true are dropped without any message. In the operator state the text
     * "1" means no package is assigned, and anything else is parsed as a JSON array of objects
     * with operator_id, operator_name and icon. In the confirm state the body is not read: any
     * non-error reply opens FastagConfirm.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (state.compareTo(STATE_OPERATORS) == 0) {
                if (response.equals("1")) {
                    AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // A fresh list replaces the old one, so a repeated operator reply does not
                        // add duplicate entries.
                        operatorList = new ArrayList<>();
                        JSONArray dataArray = new JSONArray(response);

                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject responseDataObj = dataArray.getJSONObject(i);

                            String id = responseDataObj.getString("operator_id");
                            String name = responseDataObj.getString("operator_name");
                            String image = responseDataObj.getString("icon");

                            ImageItem imageItem = new ImageItem(id, name, image, null);
                            operatorList.add(imageItem);
                            // One task runs per operator and replaces its own item by id when its
                            // download ends. Icons therefore fill in, in any order, after this
                            // loop has returned.
                            new OperatorIconLoader().execute(new ImageItem[]{imageItem});
                        }

                        // Prefill runs only after the list is rebuilt, and only when all four
                        // extras are present; if any one is missing, no field is set.
                        Intent intent = getIntent();
                        if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                            txtVehicleRegistrationNumber.setText(intent.getStringExtra("Number"));
                            txtOperator.setText(intent.getStringExtra("Operator"));
                            txtAmount.setText(intent.getStringExtra("Amount"));
                            operatorId.setText(intent.getStringExtra("OperatorID"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (state.compareTo(STATE_CONFIRM) == 0) {
                Intent intent = new Intent(Fastag.this, FastagConfirm.class);
                FormUtils.putTextViewExtra(txtOperator, intent, "Operator");
                FormUtils.putTextViewExtra(txtVehicleRegistrationNumber, intent, "VehicleRegistrationNumber");
                FormUtils.putTextViewExtra(txtAmount, intent, "Amount");
                FormUtils.putTextViewExtra(txtCustomerMobileNumber, intent, "CustomerMobileNumber");
                FormUtils.putTextViewExtra(operatorId, intent, "OperatorID");
                // The icon is looked up by the selected operator id and sent as bytes, because
                // FastagConfirm rebuilds the bitmap from the "OperatorImage" extra.
                Bitmap operatorIcon = AppUtils.getBitmapFromItems(operatorList, operatorId.getText().toString());
                intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(operatorIcon));
                // Request code 7001 routes FastagConfirm's result to the first branch of
                // onActivityResult.
                startActivityForResult(intent, 7001);
            }
        }
    }

    /**
     * Handles three request codes: 7001 from FastagConfirm carries a ResponseCode string, 9876
     * from SelectOperator carries the picked operator, and 7002 carries a response for the status
     * popup. A result with any other code, without RESULT_OK or without data does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7001 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");

            // Each ResponseCode is compared by its string form; a code that matches none of these
            // branches shows nothing.
            if (response.equals(ResponseCode.SERVICE_NOT_ACTIVE.toString())) {
                AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.service_not_active));
            } else if (response.equals(ResponseCode.REQUEST_SUBMITTED.toString())) {

                // The summary is built from this screen's fields as they are now, so it shows
                // txtAmount from this form rather than the amount field on the confirm screen.
                String title = getResources().getString(R.string.bill_payment_request_submitted);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Not cancelable, so back or an outside tap won't close it; only btnOk, through
                // FastagDismissListener, does.
                builder.setCancelable(false);

                LayoutInflater inflater = LayoutInflater.from(this);
                final View alertDialog = inflater.inflate(R.layout.dialog_view, null);
                TextView tvTitle = alertDialog.findViewById(R.id.tvTitle);
                ImageView ivOperator = alertDialog.findViewById(R.id.ivOperator);
                TextView tvNumber = alertDialog.findViewById(R.id.tvNumber);
                TextView tvOperatorCircle = alertDialog.findViewById(R.id.tvOperatorCircle);
                TextView tvAmount = alertDialog.findViewById(R.id.tvAmount);
                Button btnOk = alertDialog.findViewById(R.id.btnOk);

                tvTitle.setText(title);
                ivOperator.setImageBitmap(AppUtils.getBitmapFromItems(operatorList, operatorId.getText().toString()));
                tvNumber.setText(txtVehicleRegistrationNumber.getText().toString().trim());
                StringBuilder amount = FormUtils.copyTrimmedTextAndReset(txtOperator, tvOperatorCircle);
                // Example: with txtAmount holding " 500 ", the appended part is the rupee string,
                // a space, then "500".
                amount.append(getResources().getString(R.string.rupee)).append(" ").append(txtAmount.getText().toString().trim());
                tvAmount.setText(amount.toString());

                builder.setView(alertDialog);
                AlertDialog ad = builder.create();
                // A transparent window background lets the inflated layout's own shape show
                // instead of the default dialog frame.
                ad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                ad.show();
                // The listener is attached after show() and is handed the dialog it should close.
                btnOk.setOnClickListener(new FastagDismissListener(this, ad));
                ViewUtils.applyClickEffect(btnOk);
            } else if (response.equals(ResponseCode.LOW_BALANCE.toString())) {
                AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.your_balance_is_low));
            } else if (response.equals(ResponseCode.INVALID_AMOUNT.toString())) {
                AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.please_enter_valid_amount));
            } else if (response.equals(ResponseCode.TRY_LATER.toString())) {
                AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.try_after_sometime));
            } else if (response.equals(ResponseCode.CIRCLE_NOT_ACTIVE.toString())) {
                AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.circle_not_active));
            } else if (response.equals(ResponseCode.OPERATOR_NOT_ACTIVE.toString())) {
                AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.operator_not_active));
            } else if (response.equals(ResponseCode.SYSTEM_ERROR.toString())) {
                AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (response.equals(ResponseCode.SYSTEM_DOWN.toString())) {
                AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.system_down));
            } else if (response.equals(ResponseCode.SERVICE_DOWN.toString())) {
                AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.service_down));
            }
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            String opID = data.getStringExtra("OperatorID");
            String opName = data.getStringExtra("OperatorName");

            // The id goes into the hidden field that validation checks, and the name into the
            // visible picker field.
            operatorId.setText(opID);
            txtOperator.setText(opName);
        } else if (requestCode == 7002 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            AppUtils.showStatusPopup(response, this, this);
        }
    }

    // Downloads an operator icon and replaces the list entry with one holding the bitmap.
    public class OperatorIconLoader extends AsyncTask {

        /**
         * Set at the start of doInBackground and read in onPostExecute, so each task instance
         * handles exactly one item.
         */
        public ImageItem operator;

        @Override
        public Object doInBackground(Object[] objs) {
            operator = ((ImageItem[]) objs)[0];
            // An empty icon path skips the download and returns null, and onPostExecute still
            // stores that null bitmap.
            if (!operator.url.equals("")) {
                String imageURL = ApiUrls.IMAGE_BASE_URL + operator.url;
                Bitmap bmp = null;
                try {
                    URL url = new URL(imageURL);
                    // A download or decode failure is printed and leaves bmp null, so the item is
                    // still replaced, just without an icon.
                    bmp = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bmp;
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            super.onPostExecute(bitmap);

            // The item is rebuilt rather than edited: id, title and url are kept and the bitmap is
            // added.
            ImageItem imageItem = new ImageItem(operator.id, operator.title, operator.url, bitmap);
            // The position is looked up by operator id in whatever list operatorList points to
            // when the task finishes.
            int index = AppUtils.indexOfItem(operatorList, operator.id);
            operatorList.set(index, imageItem);
        }
    }

    /**
     * Checks run in order and stop at the first failure: operator chosen, vehicle number present,
     * mobile present, then mobile exactly 10 characters and passing isValidEditText. Example:
     * operatorId "0" gives the select-operator toast even if every other field is empty, while a
     * mobile of "98765" passes the empty check and fails the length check. The amount is not
     * validated here; FastagConfirm checks it.
     */
    public void onProceedClick(View v) {
        Double rechargeAmount = 0.0;
        try {
            rechargeAmount = Double.parseDouble(txtAmount.getText().toString().trim());
        } catch (Exception ex) {
        }

        Boolean flag;
        if (FormUtils.textViewEquals(operatorId, "") || FormUtils.textViewEquals(operatorId, "0")) {
            AppUtils.showToast(this, UiStyles.WARNING, getResources().getString(R.string.please_select_operator));
            flag = false;
        } else if (FormUtils.textViewEquals(txtVehicleRegistrationNumber, "")) {
            txtVehicleRegistrationNumber.setError(getResources().getString(R.string.please_enter_customer_id));
            txtVehicleRegistrationNumber.requestFocus();
            flag = false;
        } else if (FormUtils.textViewEquals(txtCustomerMobileNumber, "")) {
            txtCustomerMobileNumber.setError(getResources().getString(R.string.please_enter_mobile_number));
            txtCustomerMobileNumber.requestFocus();
            flag = false;
        } else if (FormUtils.getEditTextLength(txtCustomerMobileNumber) != 10 || !FormUtils.isValidEditText(txtCustomerMobileNumber)) {
            txtCustomerMobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            txtCustomerMobileNumber.requestFocus();
            flag = false;
        } else {
            flag = true;
        }

        if (flag) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            FormUtils.putTextViewValue(operatorId, hashMap, "operator_id");
            FormUtils.putTextViewValue(txtVehicleRegistrationNumber, hashMap, "vehicle_registration_number");
            // Only the mobile number is encrypted directly here; the other two values go through
            // putTextViewValue.
            hashMap.put("customer_mobile_number", AppUtils.encrypt(txtCustomerMobileNumber.getText().toString().trim()));
            // Set before the send, so the reply takes the STATE_CONFIRM branch of onResponse and
            // opens FastagConfirm.
            state = STATE_CONFIRM;
            new ApiRequest(this, this, ApiUrls.FASTAG_CHECK, hashMap, this, true).send();
        }
    }

    /**
     * Rebuilds the recent list from scratch on every call. A divider goes before every entry
     * except the first, so three entries give three rows and two dividers.
     */
    @Override
    public void onHistoryLoaded(ArrayList<HashMap<String, String>> rechargeHistory) {
        rechargeLayout.removeAllViews();

        for (int i = 0; i < rechargeHistory.size(); i++) {
            if (i > 0) {
                View view = LayoutInflater.from(Fastag.this).inflate(R.layout.divider, null);
                rechargeLayout.addView(view);
            }

            View rechargeView = LayoutInflater.from(Fastag.this).inflate(R.layout.recent_recharge_view, null);

            ImageView ivOperator = rechargeView.findViewById(R.id.ivOperator);
            TextView tvNumber = rechargeView.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = rechargeView.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = rechargeView.findViewById(R.id.tvRechargeDate);
            TextView tvRechargeStatus = rechargeView.findViewById(R.id.tvStatus);

            HashMap<String, String> hashMap = (HashMap<String, String>) rechargeHistory.get(i);
            String rechargeId = hashMap.get("recharge_id");
            String operatorId = hashMap.get("operator_id");
            String iconImage = hashMap.get("operator_image");

            AppUtils.loadAvatarImage(Fastag.this, ivOperator, iconImage);
            tvNumber.setText(hashMap.get("number"));
            tvRechargeAmount.setText(hashMap.get("amount"));
            tvRechargeDate.setText(hashMap.get("date"));

            String status = hashMap.get("status");
            // A status that matches none of the five RechargeStatus values keeps the layout's
            // default label text and color.
            if (status.equals(RechargeStatus.SUCCESS.toString())) {
                tvRechargeStatus.setTextColor(getResources().getColor(R.color.green));
                tvRechargeStatus.setText(R.string.success);
            } else if (status.equals(RechargeStatus.FAILED.toString())) {
                tvRechargeStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvRechargeStatus.setText(R.string.failed);
            } else if (status.equals(RechargeStatus.PENDING.toString())) {
                tvRechargeStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvRechargeStatus.setText(R.string.pending);
            } else if (status.equals(RechargeStatus.REFUND.toString())) {
                tvRechargeStatus.setTextColor(getResources().getColor(R.color.blue));
                tvRechargeStatus.setText(R.string.refund);
            } else if (status.equals(RechargeStatus.REQUEST.toString())) {
                tvRechargeStatus.setTextColor(getResources().getColor(R.color.gray));
                tvRechargeStatus.setText(R.string.request);
            }

            // Each row's listener is given that row's own status and recharge_id.
            rechargeView.setOnClickListener(new FastagReportListener(Fastag.this, status, rechargeId));
            ViewUtils.applyClickEffect(rechargeView);
            rechargeLayout.addView(rechargeView);
        }
    }

    /**
     * Asks for history with the encrypted service type "0" (see ZERO_VALUE); the rows arrive in
     * onHistoryLoaded.
     */
    public void loadRecentRecharges() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("service_type", AppUtils.encrypt(String.valueOf(ZERO_VALUE)));
        new RechargeHistoryRequest(Fastag.this, Fastag.this, Fastag.this, hashMap).submitHistoryRequest();
    }

    /**
     * Writes the fetched balance into walletBalance. onCreate looks that view up before the fetch
     * starts, so it is assigned before any reply.
     */
    @Override
    public void onBalance(String balance) {
        walletBalance.setText(balance);
    }

    /**
     * Order matters here. state is set to STATE_OPERATORS before the operator request so its reply
     * takes that branch, and walletBalance is looked up before the balance fetch starts so
     * onBalance has a view to write into.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fastag);

        getSupportActionBar().setTitle(R.string.fastag);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        txtOperator = findViewById(R.id.txtOperator);
        txtVehicleRegistrationNumber = findViewById(R.id.txtVehicleRegistrationNumber);
        txtAmount = findViewById(R.id.txtAmount);
        btnProceed = findViewById(R.id.btnProceed);
        operatorId = findViewById(R.id.txtOperatorID);
        rechargeLayout = findViewById(R.id.recent_recharge_layout);
        txtCustomerMobileNumber = findViewById(R.id.txtCustomerMobileNumber);

        Boolean showProgress = true;
        HashMap<String, String> hashMap = new HashMap<String, String>();
        state = STATE_OPERATORS;
        // The empty map means the operator request carries no parameters.
        new ApiRequest(Fastag.this, Fastag.this, ApiUrls.FASTAG_OPERATORS, hashMap, Fastag.this, showProgress).send();

        txtOperator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Fastag.this, SelectOperator.class);
                intent.putExtra("ServiceType", "Fastag");
                // The picker gets the current operatorList, including any icons already
                // downloaded, and its result returns under request code 9876.
                intent.putExtra("OperatorList", operatorList);
                startActivityForResult(intent, 9876);
            }
        });

        ViewUtils.applyClickEffect(btnProceed, txtOperator);

        loadRecentRecharges();

        walletBalance = findViewById(R.id.tvWalletBalance);

        Boolean isLoggedIn = false;
        BalanceFetcher fetcher = new BalanceFetcher(this, this, this, isLoggedIn);
        fetcher.fetch();

    }

    /**
     * Up navigation acts like back and closes this screen before the superclass handler runs.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
