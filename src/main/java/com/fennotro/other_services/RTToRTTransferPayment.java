/*
 * Collects an amount and a remark for a transfer to the retailer chosen on RTToRTTransfer, shows
 * that retailer's details and the user's wallet balance, and submits the transfer. onCreate reads
 * the retailer fields from the intent extras, loads the profile picture on a background task, and
 * asks BalanceFetcher for the balance, which onBalance writes into walletBalanceView.
 * onTransferClick checks the amount against that displayed balance before sending. onResponse
 * shows the server message and, on status "1", returns RESULT_OK so that the calling screen closes
 * too.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.patil_recharge.R;

import app.ui.text.FormUtils;

import app.common.AppUtils;
import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.BalanceFetcher;
import app.common.BalanceListener;
import app.common.MessageType;
import app.common.ResponseListener;
import app.ui.listeners.AppConstants;

import java.math.BigDecimal;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class RTToRTTransferPayment extends AppCompatActivity implements BalanceListener, ResponseListener {

    public ImageView profileImageView;
    public TextView businessNameView, retailerNameView, displayIDView, mobileView, walletBalanceView;
    public TextInputEditText amountInput, remarkInput;
    /**
     * Set only when all six extras are present, otherwise null. It is the id that the transfer
     * request sends.
     */
    public String retailerID;

    /**
     * The amount and the balance text both parse to BigDecimal and fall back to zero on bad text.
     * An empty amount becomes 0 and fails the first check. A balance text that does not parse
     * reads as 0, so any positive amount then hits the low-balance check.
     */
    public void onTransferClick(View view) {
        String amt = FormUtils.getTextViewString(amountInput);
        BigDecimal amount;
        try {
            amount = new BigDecimal(amt);
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        BigDecimal walletBalance;
        try {
            walletBalance = new BigDecimal(walletBalanceView.getText().toString().trim());
        } catch (Exception e) {
            walletBalance = BigDecimal.ZERO;
        }

        Boolean isValid;
        if (amount.compareTo(BigDecimal.ZERO) <= 0) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (amount.compareTo(walletBalance) == 1) {
            isValid = false;
            AppUtils.showToast(RTToRTTransferPayment.this, MessageType.INFO, getResources().getString(R.string.low_wallet_balance));
        } else if (FormUtils.textViewEquals(remarkInput, "")) {
            isValid = false;
            remarkInput.setError(getResources().getString(R.string.please_enter_remark));
            remarkInput.requestFocus();
        } else {
            isValid = true;
        }

        if (isValid) {
            HashMap<String, String> params = new HashMap<>();

            params.put("retailer_id", AppUtils.encrypt(retailerID));
            // The amount goes through FormUtils.putTextViewValue, while retailer_id and remark are
            // encrypted here.
            FormUtils.putTextViewValue(amountInput, params, "amount");
            params.put("remark", AppUtils.encrypt(remarkInput.getText().toString().trim()));

            // This activity is the ResponseListener, so the reply arrives in onResponse.
            ApiRequest apiRequest = new ApiRequest(RTToRTTransferPayment.this,
                    RTToRTTransferPayment.this, ApiEndpoints.RETAILER_TRANSFER, params, RTToRTTransferPayment.this, true);
            apiRequest.send();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                AppUtils.showToast(RTToRTTransferPayment.this, MessageType.INFO, message);

                if (status.equals("1")) {
                    // RTToRTTransfer checks for RESULT_OK under request code 9874 and closes
                    // itself when it gets it.
                    setResult(RESULT_OK, new Intent(RTToRTTransferPayment.this, RTToRTTransfer.class));
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBalance(String balance) {
        // The balance is shown as received and parsed again in onTransferClick, so its format
        // decides whether the balance check can read it.
        walletBalanceView.setText(balance);
    }

    /**
     * Raw AsyncTask: doInBackground receives the image URL string as its first parameter and
     * returns a Bitmap or null.
     */
    public class ProfileImageTask extends AsyncTask {

        public ProfileImageTask() {
        }

        @Override
        public Object doInBackground(Object[] params) {
            String stringURL = (String) params[0];
            URL url;
            Bitmap bitmap = null;
            try {
                url = new URL(stringURL);
                // decodeStream returns null when the bytes are not an image, and a network error
                // is logged. In both cases null reaches onPostExecute, and setImageBitmap(null)
                // leaves the view empty.
                bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        public void onPostExecute(Object result) {
            // Runs on the main thread, so the image view can be updated here.
            Bitmap profileImage = (Bitmap) result;
            super.onPostExecute(result);
            profileImageView.setImageBitmap(profileImage);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtto_rttransfer_payment);

        getSupportActionBar().setTitle(R.string.internal_payment_transfer);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        profileImageView = findViewById(R.id.ivPhoto);
        businessNameView = findViewById(R.id.tvBusinessName);
        retailerNameView = findViewById(R.id.tvRetailerName);
        displayIDView = findViewById(R.id.tvDisplayID);
        mobileView = findViewById(R.id.tvMobileNumber);
        amountInput = findViewById(R.id.txtAmount);
        remarkInput = findViewById(R.id.txtRemark);
        walletBalanceView = findViewById(R.id.tvWalletBalance);

        Intent intent = getIntent();
        // All six extras must be present. If any is missing, no retailer fields are filled and
        // retailerID stays null.
        if (intent.hasExtra("RetailerID") &&
                intent.hasExtra("RetailerName") &&
                intent.hasExtra("DisplayID") &&
                intent.hasExtra("BusinessName") &&
                intent.hasExtra("ProfileImage") &&
                intent.hasExtra("MobileNumber")) {

            retailerID = intent.getStringExtra("RetailerID");
            businessNameView.setText(intent.getStringExtra("BusinessName"));
            displayIDView.setText(intent.getStringExtra("DisplayID"));
            businessNameView.setText(intent.getStringExtra("BusinessName"));
            mobileView.setText(intent.getStringExtra("MobileNumber"));
            retailerNameView.setText(intent.getStringExtra("RetailerName"));

            String profileImage = intent.getStringExtra("ProfileImage");
            ProfileImageTask profileImageTask = new ProfileImageTask();
            // The image name from the extras is appended to AppConstants.PROFILE_IMAGE_URL to form
            // the download address.
            profileImageTask.execute(AppConstants.PROFILE_IMAGE_URL + profileImage);
        }

        // The balance is fetched whether or not the extras were present, and it arrives in
        // onBalance.
        BalanceFetcher balanceFetcher = new BalanceFetcher(RTToRTTransferPayment.this, this, this, false);
        balanceFetcher.fetch();
    }

    /**
     * Up navigation behaves like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
