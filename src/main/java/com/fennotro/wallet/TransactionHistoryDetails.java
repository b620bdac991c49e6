/*
 * Shows one TransactionItem passed in by intent and offers actions on it: retrying the same
 * service, opening a dispute, sharing a text summary, viewing a receipt for electricity payments
 * and calling customer support. onCreate fills the views and stores the transaction, its id and
 * its service type in fields that the click handlers read later. The support call is a chain:
 * onSupportCallClick ensures the CALL_PHONE permission, onRequestPermissionsResult resumes after a
 * grant, the customer support request is sent, and onResponse dials the returned number.
 */
package com.fennotro.wallet;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fennotro.other_services.Dispute;
import com.fennotro.patil_recharge.R;
import com.fennotro.recharge.BillPaymentReceipt;
import com.fennotro.recharge.DTHActivity;
import com.fennotro.recharge.Electricity;
import com.fennotro.recharge.Gas;
import com.fennotro.recharge.Insurance;
import com.fennotro.recharge.Landline;
import com.fennotro.recharge.MobileActivity;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.RechargeStatus;
import app.common.ResponseListener;
import app.common.TransactionItem;
import app.common.UiStyles;
import app.common.ViewUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionHistoryDetails extends AppCompatActivity implements ResponseListener {

    public ImageView operatorImage;

    public AppCompatButton retryButton, viewReceiptButton;
    public LinearLayout supportCallLayout, disputeLayout, shareLayout, buttonLayout;
    public TextView transactionIdText, operatorReferenceText, errorText, operatorText, numberText, dateText, statusText, amountText;

    /**
     * Set only when onCreate finds both the Transaction and isReportView extras; onRetryClick and
     * onViewReceiptClick read it, and otherwise serviceType stays null and transactionId stays
     * empty.
     */
    public TransactionItem transaction;
    public String transactionId = "", serviceType;

    @Override
    public void onResponse(String response, boolean isError) {
        // Only the customer support request names this activity as listener, so every response
        // here is that endpoint's JSON object.
        if (!isError) {
            try {
                JSONObject object = new JSONObject(response);

                String customer_support = object.getString("customer_support");
                String number;
                // customer_support may list several numbers separated by commas; only the first is
                // dialled, for example "111, 222" gives "111".
                if (customer_support.contains(",")) {
                    number = customer_support.split(",")[0].trim();
                } else {
                    number = customer_support;
                }

                // ACTION_CALL dials at once and needs the CALL_PHONE permission, which was
                // confirmed before the support request was sent; the number is prefixed with +91.
                Intent intent1 = new Intent(Intent.ACTION_CALL);
                intent1.setData(Uri.parse("tel:+91" + number));
                startActivity(intent1);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history_details);

        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorImage = findViewById(R.id.ivOperator);
        statusText = findViewById(R.id.tvStatus);
        numberText = findViewById(R.id.tvNumber);
        amountText = findViewById(R.id.tvAmount);
        operatorText = findViewById(R.id.tvOperator);
        dateText = findViewById(R.id.tvDate);
        transactionIdText = findViewById(R.id.tvTransactionID);
        operatorReferenceText = findViewById(R.id.tvOperatorReference);
        errorText = findViewById(R.id.tvError);
        supportCallLayout = findViewById(R.id.support_call_layout);
        shareLayout = findViewById(R.id.share_layout);
        disputeLayout = findViewById(R.id.dispute_layout);
        retryButton = findViewById(R.id.btnRetry);
        buttonLayout = findViewById(R.id.button_layout);
        viewReceiptButton = findViewById(R.id.btnViewReceipt);
        // Hidden by default and shown again below only for the Electricity service.
        viewReceiptButton.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Both extras must be present; without either, the views keep their layout defaults and
        // the click handlers find no transaction.
        if (intent.hasExtra("Transaction") && intent.hasExtra("isReportView")) {
            transaction = (TransactionItem) intent.getSerializableExtra("Transaction");
            Boolean isReportView = intent.getBooleanExtra("isReportView", false);

            // In report view the retry button and the whole button row are hidden, leaving the
            // rest of the details visible.
            if (isReportView == true) {
                retryButton.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
            }

            transactionId = transaction.transactionID;

            numberText.setText(transaction.number);
            amountText.setText(transaction.amount);
            transactionIdText.setText("Tx. ID " + transaction.transactionID);
            dateText.setText(transaction.date);
            operatorText.setText(transaction.operatorName);

            AppUtils.loadAvatarImage(this, operatorImage, transaction.icon);

            // The status string is compared with each RechargeStatus value's toString; the
            // matching branch sets the status label, its background and the transaction id colour,
            // and a status matching none of the five keeps the layout's defaults.
            if (transaction.status.equals(RechargeStatus.SUCCESS.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.green));
                statusText.setText(R.string.success);
                statusText.setBackground(getDrawable(R.drawable.green_background));
                transactionIdText.setTextColor(getResources().getColor(R.color.green));
            } else if (
                    transaction.status.equals(RechargeStatus.FAILED.toString())) {
                statusText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusText.setText(R.string.failed);
                statusText.setBackground(getDrawable(R.drawable.red_background));
                transactionIdText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            } else if (
                    transaction.status.equals(RechargeStatus.PENDING.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.yellow));
                statusText.setText(R.string.pending);
                statusText.setBackground(getDrawable(R.drawable.yellow_background));
                transactionIdText.setTextColor(getResources().getColor(R.color.yellow));
            } else if (
                    transaction.status.equals(RechargeStatus.REFUND.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.blue));
                statusText.setText(R.string.refund);
                statusText.setBackground(getDrawable(R.drawable.blue_background));
                transactionIdText.setTextColor(getResources().getColor(R.color.blue));
            } else if (
                    transaction.status.equals(RechargeStatus.REQUEST.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.gray));
                statusText.setText(R.string.request);
                statusText.setBackground(getDrawable(R.drawable.gray_background));
                transactionIdText.setTextColor(getResources().getColor(R.color.gray));
            }

            operatorReferenceText.setText(transaction.operatorReference);
            errorText.setText(transaction.apiMessage);

            // Kept for onRetryClick, which picks the target screen from this same string.
            serviceType = transaction.service;
            if (serviceType.equals("Electricity")) {
                viewReceiptButton.setVisibility(View.VISIBLE);
            }
        }
        ViewUtils.applyClickEffect(supportCallLayout, shareLayout, disputeLayout, retryButton);
    }

    /**
     * Maps the stored service type to the screen that performs that service and prefills it from
     * the transaction; any other service type returns without starting anything.
     */
    public void onRetryClick(View view) {
        Intent intent = null;

        if (serviceType.equals("Prepaid-Mobile")) {
            intent = new Intent(TransactionHistoryDetails.this, MobileActivity.class);
        } else if (serviceType.equals("Postpaid-Mobile")) {
            intent = new Intent(TransactionHistoryDetails.this, MobileActivity.class);
        } else if (serviceType.equals("DTH")) {
            intent = new Intent(TransactionHistoryDetails.this, DTHActivity.class);
        } else if (serviceType.equals("Landline")) {
            intent = new Intent(TransactionHistoryDetails.this, Landline.class);
        } else if (serviceType.equals("Electricity")) {
            // Electricity passes the operator name as Provider instead of Operator and, further
            // down, sends no Amount.
            intent = new Intent(TransactionHistoryDetails.this, Electricity.class);
            intent.putExtra("Provider", transaction.operatorName);
        } else if (serviceType.equals("GAS")) {
            intent = new Intent(TransactionHistoryDetails.this, Gas.class);
        } else if (serviceType.equals("Insurance")) {
            intent = new Intent(TransactionHistoryDetails.this, Insurance.class);
        } else {
            return;
        }

        if (!serviceType.equals("Electricity")) {
            intent.putExtra("Operator", transaction.operatorName);
        }

        // Both mobile types open MobileActivity, so ServiceType is passed along with the circle
        // name, CircleID and the rest; for example DTH instead gets only Operator, Number, Amount
        // and OperatorID.
        if (serviceType.equals("Prepaid-Mobile") || serviceType.equals("Postpaid-Mobile")) {
            intent.putExtra("ServiceType", serviceType);
            intent.putExtra("Number", transaction.number);
            intent.putExtra("Operator", transaction.operatorName);
            intent.putExtra("Circle", transaction.circleName);
            intent.putExtra("Amount", transaction.amount);
            intent.putExtra("OperatorID", transaction.operatorID);
            intent.putExtra("CircleID", transaction.circleID);
        } else {
            intent.putExtra("Number", transaction.number);
            if (!serviceType.equals("Electricity")) {
                intent.putExtra("Amount", transaction.amount);
            }
            intent.putExtra("OperatorID", transaction.operatorID);
        }
        startActivity(intent);
    }

    public void onDisputeClick(View view) {
        Intent intent = new Intent(TransactionHistoryDetails.this, Dispute.class);
        // transactionId is the empty string when the activity was opened without a transaction.
        intent.putExtra("TransactionID", transactionId);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 6479 is the request code that both requestPermissions calls in onSupportCallClick use,
        // so this branch handles only that CALL_PHONE request.
        if (requestCode == 6479) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Resumes the support call once the user grants the permission, sending the same
                // request as onSupportCallClick's granted path.
                new ApiRequest(TransactionHistoryDetails.this, TransactionHistoryDetails.this, ApiEndpoints.CUSTOMER_SUPPORT, new HashMap<>(), TransactionHistoryDetails.this, true).send();
            } else {
                AppUtils.showToast(TransactionHistoryDetails.this, UiStyles.ERROR, getResources().getString(R.string.permission_denied));
            }
        }
    }

    public void onShareClick(View view) {
        // The summary is read back from the on-screen views, so it carries the status label set in
        // onCreate rather than the raw status value; only transactionId comes from the field.
        String data = "Number: " + numberText.getText().toString().trim() + "\n" + operatorText.getText().toString().trim() + "\n" + "Status: " + statusText.getText().toString().trim() + "\n" + "Amount: " + getResources().getString(R.string.rupee) + " " + amountText.getText().toString().trim() + "\n" + "Tx. ID.: " + transactionId + "\n" + "Op. Ref.: " + operatorReferenceText.getText().toString().trim();

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, data);
        // A chooser lets the user pick any app that accepts plain text.
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_to)));
    }

    public void onSupportCallClick(View view) {
        // Both branches below request the permission the same way, and the answer arrives in
        // onRequestPermissionsResult; only a permission that is already granted sends the support
        // request directly.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(TransactionHistoryDetails.this, Manifest.permission.CALL_PHONE)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE}, 6479);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE}, 6479);
            }
        } else {
            new ApiRequest(TransactionHistoryDetails.this, TransactionHistoryDetails.this, ApiEndpoints.CUSTOMER_SUPPORT, new HashMap<>(), TransactionHistoryDetails.this, true).send();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();

        return super.onSupportNavigateUp();
    }

    public void onViewReceiptClick(View view) {
        Intent intent = new Intent(TransactionHistoryDetails.this, BillPaymentReceipt.class);
        // The receipt screen receives the whole TransactionItem under the Transaction key, the
        // same key this screen was opened with.
        intent.putExtra("Transaction", transaction);
        startActivity(intent);
    }
}
