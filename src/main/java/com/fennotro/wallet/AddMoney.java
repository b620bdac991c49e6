package com.fennotro.wallet;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import androidx.core.content.ContextCompat;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.data.MyReceiver;
import com.fennotro.patil_recharge.R;

import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.ContactInfo;
import app.common.MessageType;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.ViewUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as its own ResponseListener, so every reply from the ApiRequest calls below lands in
 * onResponse on this instance.
 */
public class AddMoney extends AppCompatActivity implements ResponseListener {

    /**
     * Eight preset tiles, each paired with an amount text and a rupee text; highlightDenomination
     * and resetDenomination recolor the three together.
     */
    public RoundRectView view500, view1000, view1500, view2000, view3000, view4000, view5000, view10000;
    /**
     * The amount texts supply the values that the preset click handlers copy into amountInput;
     * limitText shows the lock amount once it arrives.
     */
    public TextView rupee500Text, amount500Text, rupee1000Text, amount1000Text, rupee1500Text, amount1500Text, rupee2000Text, amount2000Text,
            rupee3000Text, amount3000Text, rupee4000Text, amount4000Text, rupee5000Text, amount5000Text, rupee10000Text, amount10000Text,
            razorpayText, limitText;
    public EditText amountInput;
    public Button payButton;
    // Identifies which request the next response belongs to
    public Integer step = 0;
    /**
     * Step codes compared in onResponse; they differ from each other and from the starting value
     * 0, which matches no branch.
     */
    public final Integer payeeStep = 3, fundLockStep = 7, remarkStep = 5, successStep = 4, pendingStep = 6, failedStep = 9;
    /**
     * Empty strings mean not yet known; onPayAmountClick will not proceed while payeeUpiId is
     * empty, and fundLock and extraAmount are parsed as numbers with 0 as the fallback.
     */
    public String payeeUpiId = "", payeeName = "", accountId = "", fundLock = "", extraAmount = "", remark = "";
    public ImageView appLogoView;
    public TextView appNameView;
    public LinearLayout upiAppLayout, denominationLayout;
    /**
     * Static, so shared by all instances; showStatusDialog and the fund requests read them, but
     * this class does not assign them.
     */
    public static String upiAppName = "";
    public static Drawable appIcon;
    /**
     * Set only when the launching intent carries a UPIApp extra; when non-null it pins the payment
     * intent to that app's package.
     */
    public ContactInfo selectedUpiApp = null;
    /**
     * When true, each submitted fund request also carries fund_request_type 2.
     */
    public Boolean isDmt = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money);
        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        amountInput = findViewById(R.id.txtUPIAmount);
        limitText = findViewById(R.id.text1);
        payButton = findViewById(R.id.btnPayAmount);
        appLogoView = findViewById(R.id.ivAppLogo);
        appNameView = findViewById(R.id.tvAppName);
        upiAppLayout = findViewById(R.id.upiAppLayout);
        denominationLayout = findViewById(R.id.denominationLayout);

        view500 = findViewById(R.id.view500);
        view1000 = findViewById(R.id.view1000);
        view1500 = findViewById(R.id.view1500);
        view2000 = findViewById(R.id.view2000);
        view3000 = findViewById(R.id.view3000);
        view4000 = findViewById(R.id.view4000);
        view5000 = findViewById(R.id.view5000);
        view10000 = findViewById(R.id.view10000);

        rupee500Text = findViewById(R.id.tvRupee500);
        amount500Text = findViewById(R.id.tvAmount500);
        rupee1000Text = findViewById(R.id.tvRupee1000);
        amount1000Text = findViewById(R.id.tvAmount1000);
        rupee1500Text = findViewById(R.id.tvRupee1500);
        amount1500Text = findViewById(R.id.tvAmount1500);
        rupee2000Text = findViewById(R.id.tvRupee2000);
        amount2000Text = findViewById(R.id.tvAmount2000);
        rupee3000Text = findViewById(R.id.tvRupee3000);
        amount3000Text = findViewById(R.id.tvAmount3000);
        rupee4000Text = findViewById(R.id.tvRupee4000);
        amount4000Text = findViewById(R.id.tvAmount4000);
        rupee5000Text = findViewById(R.id.tvRupee5000);
        amount5000Text = findViewById(R.id.tvAmount5000);
        rupee10000Text = findViewById(R.id.tvRupee10000);
        amount10000Text = findViewById(R.id.tvAmount10000);
        razorpayText = findViewById(com.fennotro.patil_recharge.R.id.text2);

        // Both panels start hidden; only the UPI app panel is shown below, when a ContactInfo
        // arrives, and this class never shows the denomination panel.
        upiAppLayout.setVisibility(View.GONE);
        denominationLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Payee details come either from the intent, after which the lock amount is requested
        // directly, or from PAYEE_DETAILS, whose reply then requests the lock amount; in both
        // cases the lock request follows the payee data.
        if (intent.hasExtra("UPIApp")) {
            selectedUpiApp = (ContactInfo) intent.getSerializableExtra("UPIApp");
            // A UPIApp extra that deserializes to null sends no request, leaving payee fields
            // empty, so a positive amount only gets the missing-payee warning.
            if (selectedUpiApp != null) {
                upiAppLayout.setVisibility(View.VISIBLE);
                appNameView.setText(selectedUpiApp.appName);
                AppUtils.loadBannerImage(this, appLogoView, selectedUpiApp.logoUrl);
                payeeUpiId = selectedUpiApp.upiId;
                payeeName = selectedUpiApp.holderName;
                accountId = selectedUpiApp.bankId;
                requestFundLock();
            }
        } else {
            // Set before send so the reply reaches the payee branch of onResponse.
            step = payeeStep;
            new ApiRequest(AddMoney.this, this,
                    ApiUrls.PAYEE_DETAILS, new HashMap<String, String>(), this, true).send();
        }

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the tile highlight in step with the typed text: an exact numeric match on
                // a preset highlights that tile alone, anything else, including unparsable text
                // read as 0, resets all eight. For example 1500 and 1500.0 both parse to 1500.0
                // and highlight the 1500 tile, while 1500.5 clears every tile.
                String amt = amountInput.getText().toString().trim();

                Double amount;
                try {
                    amount = Double.parseDouble(amt);
                } catch (Exception e) {
                    amount = 0.0;
                }

                if (amount.compareTo(500.0) == 0) {
                    select500();
                } else if (amount.compareTo(1000.0) == 0) {
                    select1000();
                } else if (amount.compareTo(1500.0) == 0) {
                    select1500();
                } else if (amount.compareTo(2000.0) == 0) {
                    select2000();
                } else if (amount.compareTo(3000.0) == 0) {
                    select3000();
                } else if (amount.compareTo(4000.0) == 0) {
                    select4000();
                } else if (amount.compareTo(5000.0) == 0) {
                    select5000();
                } else if (amount.compareTo(10000.0) == 0) {
                    select10000();
                } else {
                    resetDenomination(view500, amount500Text, rupee500Text);
                    resetDenomination(view1000, amount1000Text, rupee1000Text);
                    resetDenomination(view1500, amount1500Text, rupee1500Text);
                    resetDenomination(view2000, amount2000Text, rupee2000Text);
                    resetDenomination(view3000, amount3000Text, rupee3000Text);
                    resetDenomination(view4000, amount4000Text, rupee4000Text);
                    resetDenomination(view5000, amount5000Text, rupee5000Text);
                    resetDenomination(view10000, amount10000Text, rupee10000Text);
                }
            }
        });

        // Without the extra, isDmt stays false.
        if (intent.hasExtra("isDMT")) {
            isDmt = intent.getBooleanExtra("isDMT", false);
        }

        ViewUtils.applyClickEffect(payButton);
    }

    /**
     * Validates the amount and payee, and only then asks the server for a remark; the UPI payment
     * itself starts from the remark reply in onResponse.
     */
    public void onPayAmountClick(View view) {
        String amt = amountInput.getText().toString().trim();

        // Blank or non-numeric input becomes 0 and is rejected by the first check below.
        Double amount;
        try {
            amount = Double.parseDouble(amt);
        } catch (Exception e) {
            amount = 0.0;
        }
        Boolean isConfirmed = false;
        // Before the lock reply arrives fundLock is empty, so lockAmt is 0 and any positive amount
        // passes the minimum check.
        Double lockAmt;
        try {
            lockAmt = Double.parseDouble(fundLock);
        } catch (Exception e) {
            lockAmt = 0.0;
        }

        Double extraAmt;
        try {
            extraAmt = Double.parseDouble(extraAmount);
        } catch (Exception e) {
            extraAmt = 0.0;
        }

        // Checks run in order: non-positive amount, below the lock, then missing payee. With a
        // lock of 100, entering 50 shows inst_1 filled with 100, while 100 or more moves on to the
        // payee check.
        if (amount.compareTo(0.0) <= 0) {
            isConfirmed = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (amount.compareTo(lockAmt) < 0) {
            isConfirmed = false;
            amountInput.setError(getResources().getString(R.string.inst_1, fundLock));
            amountInput.requestFocus();
        } else if (amount.compareTo(lockAmt) >= 0) {
            if (payeeUpiId.equals("")) {
                AppUtils.showToast(AddMoney.this, MessageType.WARNING, getResources().getString(R.string.payee_details_not_found));
                isConfirmed = false;
            } else {
                isConfirmed = true;
            }
        }

        if (isConfirmed) {
            // Routes the GENERATE_REMARK reply to the branch that builds the UPI link.
            step = remarkStep;
            new ApiRequest(this, AddMoney.this,
                    ApiUrls.GENERATE_REMARK, new HashMap<String, String>(), this, true).send();
        }
    }

    /**
     * Sends the lock request with no parameters; the reply's fund_request_lock value becomes
     * fundLock and the text in limitText.
     */
    public final void requestFundLock() {
        step = fundLockStep;
        HashMap<String, String> params = new HashMap<>();
        new ApiRequest(this, AddMoney.this,
                ApiUrls.FUND_REQUEST_LOCK, params, this, true).send();
    }

    /**
     * Dispatches each reply by the current step; a step without a branch, or a code other than the
     * listed ones, does nothing. The isError flag is not read, so each branch judges the response
     * text itself.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (step.compareTo(payeeStep) == 0) {
            try {
                // If parsing fails, the payee fields keep their previous values and the lock
                // request is still sent.
                JSONObject object = new JSONObject(response);
                String name = object.getString("name");
                payeeName = object.getString("ac_holder_name");
                payeeUpiId = object.getString("upi_id");
                accountId = object.getString("id");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Chains the lock request after the payee reply, which moves step to fundLockStep.
            requestFundLock();
        } else if (step.compareTo(fundLockStep) == 0) {
            try {
                JSONObject object = new JSONObject(response);
                BigDecimal min_amount;
                // A missing or non-numeric value falls back to zero, so fundLock becomes 0 and
                // only the positive-amount check applies.
                try {
                    min_amount = new BigDecimal(object.getString("fund_request_lock"));
                } catch (Exception e) {
                    min_amount = BigDecimal.ZERO;
                }

                // stripTrailingZeros with toPlainString turns 500.00 into 500 and 1E+3 into 1000,
                // so the message and later parsing see a plain number.
                fundLock = min_amount.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs even if the reply was not valid JSON, in which case fundLock keeps its prior
            // value.
            limitText.setText(getResources().getString(R.string.inst_1, fundLock));

        } else if (step.compareTo(remarkStep) == 0) {
            // responseCode51 means the remark could not be fetched; any other reply is taken as
            // the remark text.
            if (response.equals(ResponseCode.responseCode51.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.unable_to_fetch_remark));
            } else {
                // The remark is the customer display id and the reply joined with a dot; it
                // becomes the UPI note, the utr_number when no approval number comes back, and the
                // remark in every fund request.
                remark = AppUtils.userSession.customerDisplayId + "." + response;
                String upi = payeeUpiId, payee = payeeName, message = remark;
                String amount = amountInput.getText().toString().trim();
                // Rounds half up to two places, so 1500 becomes 1500.00 and 99.995 becomes 100.00;
                // the value is read again from the field here.
                amount = (new BigDecimal(amount).setScale(2, RoundingMode.HALF_UP)).toPlainString();

                // The current time in milliseconds is used as the transaction reference tr.
                String tid = Long.toString(System.currentTimeMillis());

                Uri name;
                // appendQueryParameter percent-encodes each value, so payee names and notes with
                // spaces or symbols reach the UPI app intact.
                name = Uri.parse("upi://pay").buildUpon().appendQueryParameter("mode", "04")
                        .appendQueryParameter("pa", upi)
                        .appendQueryParameter("pn", payee)
                        .appendQueryParameter("orgid", "000000")
                        .appendQueryParameter("tr", tid)
                        .appendQueryParameter("tn", message)
                        .appendQueryParameter("am", amount)
                        .appendQueryParameter("cu", "INR").build();

                Intent intent;
                // The IntentSender from this broadcast is given to createChooser, so MyReceiver is
                // notified when the user picks a target.
                PendingIntent ops = PendingIntent.getBroadcast(
                        this, 0, new Intent(this, MyReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

                // Create a Intent with action as ACTION_VIEW
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // Set data on the Intent
                intent.setData(name);

                // Without a selected app the chooser offers every app that handles upi links.
                if (selectedUpiApp != null) {
                    intent.setPackage(selectedUpiApp.packageName);
                }

                // Create a title for the chooser to select an UPI Application
                String title = getResources().getString(R.string.pay_with);
                Intent chooser = Intent.createChooser(intent, title, ops.getIntentSender());
                // A null resolveActivity means nothing can handle the chooser; request code 0 is
                // the one onActivityResult checks.
                if (null != chooser.resolveActivity(getPackageManager())) {
                    startActivityForResult(chooser, 0);
                } else {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.no_upi_app_found));
                }
            }
        } else if (step.compareTo(successStep) == 0) {
            // responseCode24 and responseCode25 pick the dialog text; any other reply shows
            // nothing and leaves the screen open.
            if (response.equals(ResponseCode.responseCode24.toString())) {
                showStatusDialog(getResources().getString(R.string.money_added_to_wallet_successfully), "SUCCESS");
            } else if (response.equals(ResponseCode.responseCode25.toString())) {
                showStatusDialog(getResources().getString(R.string.failed_to_add_money_to_wallet), "FAILED");
            }
        } else if (step.compareTo(pendingStep) == 0) {
            // Both codes report pending, with different texts.
            if (response.equals(ResponseCode.responseCode24.toString())) {
                showStatusDialog(getResources().getString(R.string.txn_pending), "PENDING");
            } else if (response.equals(ResponseCode.responseCode25.toString())) {
                showStatusDialog(getResources().getString(R.string.txn_pending_1), "PENDING");
            }
        } else if (step.compareTo(failedStep) == 0) {
            // Both codes show the same failed message.
            if (response.equals(ResponseCode.responseCode24.toString())) {
                showStatusDialog(getResources().getString(R.string.txn_failed), "FAILED");
            } else if (response.equals(ResponseCode.responseCode25.toString())) {
                showStatusDialog(getResources().getString(R.string.txn_failed), "FAILED");
            }
        }
    }

    /**
     * Shows a non-cancelable summary of payee, UPI id, typed amount and UPI app. The status string
     * picks the icon, and any status other than the three known ones leaves the layout's default
     * image. Pressing OK dismisses the dialog and finishes the activity.
     */
    public final void showStatusDialog(String message, String status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent because AlertDialog attaches the view through setView.
        View dialogView = inflater.inflate(R.layout.add_money_status_dialog, null);

        TextView messageText = dialogView.findViewById(R.id.tvMessage);
        TextView name = dialogView.findViewById(R.id.tvPayeeName);
        TextView upi = dialogView.findViewById(R.id.tvUPIID);
        TextView amount = dialogView.findViewById(R.id.tvAmount);
        TextView app = dialogView.findViewById(R.id.tvAppName);
        ImageView operatorLogo = dialogView.findViewById(R.id.ivOperator);
        ImageView logo = dialogView.findViewById(R.id.ivAppIcon);
        Button okayButton = dialogView.findViewById(R.id.btnOk);

        messageText.setText(message);
        if (status.equals("SUCCESS")) {
            operatorLogo.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
        } else if (status.equals("FAILED")) {
            operatorLogo.setImageResource(R.drawable.ic_baseline_cancel_red_24);
        } else if (status.equals("PENDING")) {
            operatorLogo.setImageResource(R.drawable.ic_baseline_access_time_yellow_24);
        }

        name.setText(payeeName);
        upi.setText(payeeUpiId);
        amount.setText(amountInput.getText().toString().trim());
        app.setText(upiAppName);
        logo.setImageDrawable(appIcon);

        builder.setView(dialogView);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();
        okayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        ViewUtils.applyClickEffect(okayButton);
    }

    /**
     * Up navigation behaves like back.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Reports a failed payment with txn_status 3. Each value goes through AppUtils.encrypt, and
     * the reply is routed to the failed branch of onResponse.
     */
    public final void submitFailedTransaction(String utrNumber, String txnId, String upiRefId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("to_bank", AppUtils.encrypt(accountId));
        params.put("utr_number", AppUtils.encrypt(utrNumber));
        params.put("amount", AppUtils.encrypt(amountInput.getText().toString().trim()));
        params.put("upi_txn_id", AppUtils.encrypt(txnId));
        params.put("upi_ref_id", AppUtils.encrypt(upiRefId));
        params.put("remark", AppUtils.encrypt(remark));
        params.put("txn_status", AppUtils.encrypt("3"));          // 1 for success, 2 for pending and 3 for failed
        params.put("upi_app_name", AppUtils.encrypt(upiAppName));

        if (isDmt) {
            params.put("fund_request_type", AppUtils.encrypt("2"));
        }

        // Set before send so the reply shows the failed dialog.
        step = failedStep;
        new ApiRequest(this, this,
                ApiUrls.SUBMIT_FUND_REQUEST, params, this, true).send();
    }

    /**
     * Parses the UPI app's reply, a query string such as
     * txnId=T1&Status=SUCCESS&ApprovalRefNo=R9&txnRef=123, and submits a fund request. Status
     * success sends txn_status 1, submitted sends 2, and anything else goes through
     * submitFailedTransaction with 3.
     */
    public final void handleGatewayResult(ArrayList<String> resp1) {
        String response = resp1.get(0);
        // A null reply becomes discard, which has no '=' and so is treated as a cancelled payment
        // below.
        if (response == null) {
            response = "discard";
        }
        String payment = response;
        String ApprovalRefNo = "";
        String Status = "";
        String txnId = "";
        String txnRef = "";

        String paymentCancel = "";
        // Keys compare case-insensitively and only Status is lowercased, so SUCCESS and success
        // match alike. A pair with fewer than two parts, such as a bare word or key= with nothing
        // after, marks the payment cancelled, while known keys in other pairs are still read; in
        // a=b=c only b is kept.
        String[] resp = payment.split("&");
        for (int i = 0; i < resp.length; i++) {
            String[] param = resp[i].split("=");
            if (param.length >= 2) {
                if (param[0].toLowerCase().equals("Status".toLowerCase())) {
                    Status = param[1].toLowerCase();
                } else if (param[0].toLowerCase().equals("ApprovalRefNo".toLowerCase())) {
                    ApprovalRefNo = param[1];
                } else if (param[0].toLowerCase().equals("txnRef".toLowerCase())) {
                    txnRef = param[1];
                } else if (param[0].toLowerCase().equals("txnId".toLowerCase())) {
                    txnId = param[1];
                }
            } else {
                paymentCancel = "Payment cancelled by user.";
            }
        }

        // The literal text null from the app is turned into an empty string.
        if (ApprovalRefNo.equals(null) || ApprovalRefNo.equals("null")) {
            ApprovalRefNo = "";
        }

        if (txnId.equals(null) || txnId.equals("null")) {
            txnId = "";
        }

        if (txnRef.equals(null) || txnRef.equals("null")) {
            txnRef = "";
        }

        // With no approval number, the remark is sent as utr_number.
        if (ApprovalRefNo.equals("")) {
            ApprovalRefNo = remark;
        }

        // Success submits txn_status 1 and routes the reply to the success branch.
        if (Status.equals("success")) {

            HashMap<String, String> params = new HashMap<>();
            params.put("to_bank", AppUtils.encrypt(accountId));
            params.put("utr_number", AppUtils.encrypt(ApprovalRefNo));
            params.put("amount", AppUtils.encrypt(amountInput.getText().toString().trim()));
            params.put("upi_txn_id", AppUtils.encrypt(txnId));
            params.put("upi_ref_id", AppUtils.encrypt(txnRef));
            params.put("remark", AppUtils.encrypt(remark));
            params.put("txn_status", AppUtils.encrypt("1"));          // 1 for success, 2 for pending and 3 for failed
            params.put("upi_app_name", AppUtils.encrypt(upiAppName));

            if (isDmt) {
                params.put("fund_request_type", AppUtils.encrypt("2"));
            }

            step = successStep;
            new ApiRequest(this, AddMoney.this,
                    ApiUrls.SUBMIT_FUND_REQUEST, params, this, true).send();
        } else if (Status.equals("submitted")) {
            HashMap<String, String> params = new HashMap<>();
            params.put("to_bank", AppUtils.encrypt(accountId));
            params.put("utr_number", AppUtils.encrypt(ApprovalRefNo));
            params.put("amount", AppUtils.encrypt(amountInput.getText().toString().trim()));
            params.put("upi_txn_id", AppUtils.encrypt(txnId));
            params.put("upi_ref_id", AppUtils.encrypt(txnRef));
            params.put("remark", AppUtils.encrypt(remark));
            params.put("txn_status", AppUtils.encrypt("2"));          // 1 for success, 2 for pending and 3 for failed
            params.put("upi_app_name", AppUtils.encrypt(upiAppName));

            if (isDmt) {
                params.put("fund_request_type", AppUtils.encrypt("2"));
            }

            step = pendingStep;
            new ApiRequest(this, AddMoney.this,
                    ApiUrls.SUBMIT_FUND_REQUEST, params, this, true).send();
        } else if (Status.equals("failure")) {
            submitFailedTransaction(ApprovalRefNo, txnId, txnRef);
        } else if (("Payment cancelled by user.").equals(paymentCancel)) {
            // A cancelled payment is reported as failed as well
            submitFailedTransaction(ApprovalRefNo, txnId, txnRef);
        } else {
            // Reached when Status is empty or unknown and every pair had a value.
            submitFailedTransaction(ApprovalRefNo, txnId, txnRef);
        }
    }

    /**
     * Only request code 0 with RESULT_OK or result code 11 is handled; other results, including
     * RESULT_CANCELED, send nothing to the server. A null data Intent is passed on as nothing,
     * which handleGatewayResult treats as cancelled and reports failed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (RESULT_OK == resultCode || resultCode == 11) {
                if (data != null) {
                    // A missing response extra gives null, which handleGatewayResult turns into
                    // discard.
                    String text = data.getStringExtra("response");
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add(text);
                    handleGatewayResult(dataList);
                } else {
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add("nothing");
                    handleGatewayResult(dataList);
                }
            }
        }
    }

    /**
     * Highlights one tile and resets the other seven; the other select methods follow the same
     * pattern for their own tile.
     */
    public final void select500() {
        highlightDenomination(view500, amount500Text, rupee500Text);
        resetDenomination(view1000, amount1000Text, rupee1000Text);
        resetDenomination(view1500, amount1500Text, rupee1500Text);
        resetDenomination(view2000, amount2000Text, rupee2000Text);
        resetDenomination(view3000, amount3000Text, rupee3000Text);
        resetDenomination(view4000, amount4000Text, rupee4000Text);
        resetDenomination(view5000, amount5000Text, rupee5000Text);
        resetDenomination(view10000, amount10000Text, rupee10000Text);
    }

    public final void select1000() {
        resetDenomination(view500, amount500Text, rupee500Text);
        highlightDenomination(view1000, amount1000Text, rupee1000Text);
        resetDenomination(view1500, amount1500Text, rupee1500Text);
        resetDenomination(view2000, amount2000Text, rupee2000Text);
        resetDenomination(view3000, amount3000Text, rupee3000Text);
        resetDenomination(view4000, amount4000Text, rupee4000Text);
        resetDenomination(view5000, amount5000Text, rupee5000Text);
        resetDenomination(view10000, amount10000Text, rupee10000Text);
    }

    public final void select1500() {
        resetDenomination(view500, amount500Text, rupee500Text);
        resetDenomination(view1000, amount1000Text, rupee1000Text);
        highlightDenomination(view1500, amount1500Text, rupee1500Text);
        resetDenomination(view2000, amount2000Text, rupee2000Text);
        resetDenomination(view3000, amount3000Text, rupee3000Text);
        resetDenomination(view4000, amount4000Text, rupee4000Text);
        resetDenomination(view5000, amount5000Text, rupee5000Text);
        resetDenomination(view10000, amount10000Text, rupee10000Text);
    }

    public final void select2000() {
        resetDenomination(view500, amount500Text, rupee500Text);
        resetDenomination(view1000, amount1000Text, rupee1000Text);
        resetDenomination(view1500, amount1500Text, rupee1500Text);
        highlightDenomination(view2000, amount2000Text, rupee2000Text);
        resetDenomination(view3000, amount3000Text, rupee3000Text);
        resetDenomination(view4000, amount4000Text, rupee4000Text);
        resetDenomination(view5000, amount5000Text, rupee5000Text);
        resetDenomination(view10000, amount10000Text, rupee10000Text);
    }

    public final void select3000() {
        resetDenomination(view500, amount500Text, rupee500Text);
        resetDenomination(view1000, amount1000Text, rupee1000Text);
        resetDenomination(view1500, amount1500Text, rupee1500Text);
        resetDenomination(view2000, amount2000Text, rupee2000Text);
        highlightDenomination(view3000, amount3000Text, rupee3000Text);
        resetDenomination(view4000, amount4000Text, rupee4000Text);
        resetDenomination(view5000, amount5000Text, rupee5000Text);
        resetDenomination(view10000, amount10000Text, rupee10000Text);
    }

    public final void select4000() {
        resetDenomination(view500, amount500Text, rupee500Text);
        resetDenomination(view1000, amount1000Text, rupee1000Text);
        resetDenomination(view1500, amount1500Text, rupee1500Text);
        resetDenomination(view2000, amount2000Text, rupee2000Text);
        resetDenomination(view3000, amount3000Text, rupee3000Text);
        highlightDenomination(view4000, amount4000Text, rupee4000Text);
        resetDenomination(view5000, amount5000Text, rupee5000Text);
        resetDenomination(view10000, amount10000Text, rupee10000Text);
    }

    public final void select5000() {
        resetDenomination(view500, amount500Text, rupee500Text);
        resetDenomination(view1000, amount1000Text, rupee1000Text);
        resetDenomination(view1500, amount1500Text, rupee1500Text);
        resetDenomination(view2000, amount2000Text, rupee2000Text);
        resetDenomination(view3000, amount3000Text, rupee3000Text);
        resetDenomination(view4000, amount4000Text, rupee4000Text);
        highlightDenomination(view5000, amount5000Text, rupee5000Text);
        resetDenomination(view10000, amount10000Text, rupee10000Text);
    }

    public final void select10000() {
        resetDenomination(view500, amount500Text, rupee500Text);
        resetDenomination(view1000, amount1000Text, rupee1000Text);
        resetDenomination(view1500, amount1500Text, rupee1500Text);
        resetDenomination(view2000, amount2000Text, rupee2000Text);
        resetDenomination(view3000, amount3000Text, rupee3000Text);
        resetDenomination(view4000, amount4000Text, rupee4000Text);
        resetDenomination(view5000, amount5000Text, rupee5000Text);
        highlightDenomination(view10000, amount10000Text, rupee10000Text);
    }

    /**
     * color_2 on the border and both texts marks the chosen tile; resetDenomination restores
     * black.
     */
    public final void highlightDenomination(RoundRectView view, TextView amount, TextView rupee) {
        view.setBorderColor(ContextCompat.getColor(this, R.color.color_2));
        amount.setTextColor(ContextCompat.getColor(this, R.color.color_2));
        rupee.setTextColor(ContextCompat.getColor(this, R.color.color_2));
    }

    public final void resetDenomination(RoundRectView view, TextView amount, TextView rupee) {
        view.setBorderColor(ContextCompat.getColor(this, android.R.color.black));
        amount.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        rupee.setTextColor(ContextCompat.getColor(this, android.R.color.black));
    }

    /**
     * Copies the tile's label into the amount field, which triggers afterTextChanged, then
     * highlights the tile directly, so it stays selected even if the label does not parse to
     * exactly 500.
     */
    public void on500Click(View view) {
        amountInput.setText(amount500Text.getText().toString().trim());
        select500();
    }

    /**
     * Same as on500Click for the 1000 tile.
     */
    public void on1000Click(View view) {
        amountInput.setText(amount1000Text.getText().toString().trim());
        select1000();
    }

    public void on1500Click(View view) {
        amountInput.setText(amount1500Text.getText().toString().trim());
        select1500();
    }

    public void on2000Click(View view) {
        amountInput.setText(amount2000Text.getText().toString().trim());
        select2000();
    }

    public void on3000Click(View view) {
        amountInput.setText(amount3000Text.getText().toString().trim());
        select3000();
    }

    public void on4000Click(View view) {
        amountInput.setText(amount4000Text.getText().toString().trim());
        select4000();
    }

    public void on5000Click(View view) {
        amountInput.setText(amount5000Text.getText().toString().trim());
        select5000();
    }

    /**
     * Same as on500Click for the 10000 tile.
     */
    public void on10000Click(View view) {
        amountInput.setText(amount10000Text.getText().toString().trim());
        select10000();
    }
}
