/*
 * Starts a retailer-to-retailer transfer by finding the receiving retailer from either a typed
 * mobile number or a scanned QR code, then opens RTToRTTransferPayment with that retailer's
 * details. A typed number is validated and sent to the retailer-details endpoint, and the lookup
 * reports back through onDetailsReady. Scanning first makes sure camera permission is granted and
 * then starts RetailerQRScanner, whose result carries the same details as extras. When the payment
 * screen returns RESULT_OK, this screen finishes as well.
 */
package com.fennotro.other_services;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.patil_recharge.R;
import com.fennotro.wallet.RetailerQRView;

import app.ui.text.FormUtils;

import app.common.AppUtils;
import app.common.ApiEndpoints;
import app.common.CustomerLookupRequest;
import app.common.DetailsCallback;
import app.common.MessageType;
import app.common.ViewUtils;

import java.util.HashMap;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class RTToRTTransfer extends AppCompatActivity implements DetailsCallback {

    public TextInputEditText mobileNumberInput;
    public Button proceedButton;
    public ImageView scanQrButton;
    public LinearLayout myQrLayout;

    /**
     * Checks run in order and stop at the first failure: an empty field; then a number that is not
     * exactly 10 characters or is rejected by FormUtils.isValidEditText; then the user's own
     * number. The lookup is sent only when all checks pass.
     */
    public void onProceedClick(View view) {
        Boolean isValid;

        if (FormUtils.textViewEquals(mobileNumberInput, "")) {
            isValid = false;
            mobileNumberInput.setError(getResources().getString(R.string.please_enter_mobile_number));
            mobileNumberInput.requestFocus();
        } else if (FormUtils.getEditTextLength(mobileNumberInput) != 10 || !FormUtils.isValidEditText(mobileNumberInput)) {
            isValid = false;
            mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileNumberInput.requestFocus();
        } else if (AppUtils.userSession.mobile.equals(mobileNumberInput.getText().toString().trim())) {
            // The user's own number cannot be the target
            isValid = false;
            mobileNumberInput.setError(getResources().getString(R.string.please_enter_another_mobile_number));
            mobileNumberInput.requestFocus();
        } else {
            isValid = true;
        }

        if (isValid) {
            HashMap<String, String> params = new HashMap<>();
            // The trimmed number is encrypted before it is sent.
            params.put("retailer_mobile_number", AppUtils.encrypt(mobileNumberInput.getText().toString().trim()));

            // This activity is the DetailsCallback, so a found retailer arrives in onDetailsReady.
            CustomerLookupRequest customerLookupRequest = new CustomerLookupRequest(RTToRTTransfer.this, RTToRTTransfer.this, ApiEndpoints.RETAILER_DETAILS, params, RTToRTTransfer.this, true);
            customerLookupRequest.submitCustomerLookup();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 6874 is the code that onScanQRClick passes to requestPermissions. The scanner opens only
        // when the single CAMERA entry is granted. Any other outcome, including an empty result
        // array from an interrupted request, shows a toast.
        if (requestCode == 6874) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Intent intent = new Intent(RTToRTTransfer.this, RetailerQRScanner.class);
                startActivityForResult(intent, 6666);
            } else {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.permission_denied));
            }
        }
    }

    public void onScanQRClick(View view) {
        // Without camera permission, opening the scanner waits for onRequestPermissionsResult.
        // With permission, the scanner starts at once under request code 6666.
        if (ContextCompat.checkSelfPermission(RTToRTTransfer.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.shouldShowRequestPermissionRationale(RTToRTTransfer.this, Manifest.permission.CAMERA);
            ActivityCompat.requestPermissions(RTToRTTransfer.this, new String[]{
                    Manifest.permission.CAMERA
            }, 6874);
        } else {
            Intent intent = new Intent(RTToRTTransfer.this, RetailerQRScanner.class);
            startActivityForResult(intent, 6666);
        }
    }

    /**
     * Both the typed-number path and the QR path end here. The payment screen is started for a
     * result under 9874 so that onActivityResult can close this screen after a transfer.
     */
    public final void openPayment(String retailerID, String retailerName, String displayID, String businessName, String profileImage, String mobileNumber) {
        Intent intent = new Intent(RTToRTTransfer.this, RTToRTTransferPayment.class);
        intent.putExtra("RetailerID", retailerID);
        intent.putExtra("RetailerName", retailerName);
        intent.putExtra("DisplayID", displayID);
        intent.putExtra("BusinessName", businessName);
        intent.putExtra("ProfileImage", profileImage);
        intent.putExtra("MobileNumber", mobileNumber);
        startActivityForResult(intent, 9874);
    }

    @Override
    public void onDetailsReady(String retailerID, String retailerName, String displayID,
                                String businessName, String profileImage) {
        // The mobile number is read from the input field, not taken from the lookup result.
        openPayment(retailerID, retailerName, displayID, businessName, profileImage, FormUtils.getTextViewString(mobileNumberInput));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the payment screen closes this screen; any other result keeps the
        // form open.
        if (requestCode == 9874) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == 6666) {
            // Scanner results carry the retailer fields under the same keys that openPayment
            // writes. A cancelled scan or missing data does nothing.
            if (resultCode == RESULT_OK && data != null) {
                openPayment(data.getStringExtra("RetailerID"), data.getStringExtra("RetailerName"), data.getStringExtra("DisplayID"),
                        data.getStringExtra("BusinessName"), data.getStringExtra("ProfileImage"), data.getStringExtra("MobileNumber"));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtto_rttransfer);

        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        proceedButton = findViewById(R.id.btnProceed);
        scanQrButton = findViewById(R.id.ivScanQR);
        myQrLayout = findViewById(R.id.myQRLayout);

        // Applies the click effect to the proceed button, the scan icon and the QR layout
        // together.
        ViewUtils.applyClickEffect(proceedButton,scanQrButton,myQrLayout);
    }

    /**
     * Opens RetailerQRView without waiting for a result.
     */
    public void onMyQRClick(View view){
        Intent intent = new Intent(RTToRTTransfer.this, RetailerQRView.class);
        startActivity(intent);
    }
}
