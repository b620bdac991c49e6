/*
 * Runs a money transfer to a bank beneficiary in a single Android screen: it loads transfer modes,
 * shows a charges breakdown, and then sends the transfer after confirmation, location and PIN
 * checks. onCreate fills the beneficiary fields from intent extras and requests the operator list,
 * which becomes the mode dropdown. The charges button sends a charges request, and its reply fills
 * the breakdown and reveals the transfer button. The transfer button leads through a confirm
 * dialog, the location permission, fetchLocation and the PIN screen, and onActivityResult then
 * sends the transfer. Every reply arrives in onResponse, which uses the shared currentRequest
 * value to decide how to read it.
 */
package com.fennotro.wallet.money_transfer.dmt.eko;

import android.Manifest;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.patil_recharge.R;
import com.fennotro.wallet.money_transfer.dmt.DMTReceipt;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.OnSuccessListener;
import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.ViewUtils;
import app.moneytransfer.beneficiary.eko.EkoBankItemClickListener;
import app.moneytransfer.beneficiary.eko.EkoEmptyCompleteListener;
import app.moneytransfer.beneficiary.eko.bank.BankInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.MaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;

/**
 * Passes itself as the ResponseListener to every ApiRequest, so the operators, charges and
 * transfer replies all come back through the single onResponse method.
 */
public class EkoMoneyTransfer extends AppCompatActivity implements ResponseListener {

    /**
     * These inputs are prefilled from the Beneficiary extra and read again, trimmed, when the
     * transfer is sent and when the receipt is built.
     */
    public TextInputEditText beneficiaryCodeInput, beneficiaryNameInput, accountNumberInput, ifscInput, amountInput;
    /**
     * operatorIdView must hold text before charges or a transfer are allowed; the other views show
     * the charges breakdown and are emptied by clearResults.
     */
    public TextView operatorIdView, amountView, ccfView, chargesView, gstView, commissionWithoutGstView, commissionWithGstView, tdsView, chargesGstView, commissionGstView;
    public AutoCompleteTextView modeInput;
    public Button viewChargesButton, transferButton;
    /**
     * Set only when both the Beneficiary and MobileNumber extras are present; bankName is copied
     * into the receipt.
     */
    public BankInfo beneficiary;
    public RoundRectView chargesLayout;
    /**
     * Sent, encrypted, as mobile_number in the transfer request.
     */
    public String mobileNumber;

    /**
     * Selects which branch of onResponse reads the next reply. It is set just before each
     * ApiRequest.send, so a reply is read using whatever value it holds when the reply arrives.
     * Its values are 0 before any request, 1 for a transfer, 2 for charges and 3 for operators.
     */
    public Integer currentRequest = 0;
    public Integer transferRequest = 1;
    public Integer chargesRequest = 2;
    public Integer operatorsRequest = 3;

    public LocationCallback locationCallback;
    public FusedLocationProviderClient locationClient;
    /**
     * Stay 0.0 until fetchLocation gets a fix; the PIN screen opens only after they have been set,
     * and the transfer request is built from them.
     */
    public Double longitude = 0.0, latitude = 0.0;
    /**
     * Matched in onRequestPermissionsResult to recognise the location permission request made from
     * the confirm dialog.
     */
    public Integer permissionRequestCode = 101;

    /**
     * Holds one entry of the operator list; the mode dropdown shows these items and their ids feed
     * the operator_id parameter.
     */
    public class OperatorItem {

        public String operatorId, operatorName;

        public OperatorItem(String operatorId, String operatorName) {
            this.operatorId = operatorId;
            this.operatorName = operatorName;
        }

        /**
         * ArrayAdapter renders each item through toString, so the dropdown rows and the selected
         * text show the operator name rather than the id.
         */
        @Override
        public String toString() {
            return operatorName;
        }
    }

    /**
     * Checks the device location settings for a high-accuracy request, then asks for one fix. When
     * the fix arrives, the PIN screen opens. If the settings need a change, the system resolution
     * dialog is shown, and its result returns to onActivityResult with code 100, which calls this
     * method again.
     */
    public final void fetchLocation() {
        final LocationRequest request = new LocationRequest();
        // Asks for a single fix; the 10 s interval and 5 s fastest interval only set how soon that
        // fix may arrive.
        request.setNumUpdates(1);
        request.setInterval(10 * 1000);
        request.setFastestInterval(5 * 1000);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // A new client and callback are created on every call, so a retry after the settings
        // dialog starts from fresh objects.
        locationClient = new FusedLocationProviderClient(this);
        SettingsClient settingsClient = new SettingsClient(this);

        locationCallback = new LocationCallback() {

            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                // Unregisters right away, so that a further delivery cannot open the PIN screen a
                // second time.
                locationClient.removeLocationUpdates(locationCallback).addOnCompleteListener(EkoMoneyTransfer.this, new EkoEmptyCompleteListener(EkoMoneyTransfer.this));
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();

                    // The PIN screen result returns with request code 9874, and onActivityResult
                    // sends the transfer only if that result carries a true Status extra.
                    Intent i = new Intent(EkoMoneyTransfer.this, EnterPIN.class);
                    i.putExtra("isRecharge", true);
                    i.putExtra("ServiceType", "EKO_DMT");
                    startActivityForResult(i, 9874);
                } else {
                    // A null fix ends the flow with a toast; the user has to press transfer again
                    // to retry.
                    String message = getResources().getString(R.string.unable_to_fetch_location);
                    AppUtils.showToast(EkoMoneyTransfer.this, MessageType.ERROR, message);
                }
            }
        };

        ArrayList<LocationRequest> locations = new ArrayList<>();
        locations.add(request);
        // The settings check runs before any location request; only its success listener starts
        // the updates.
        Task<LocationSettingsResponse> locationSettingsResponseTask = settingsClient.checkLocationSettings(new LocationSettingsRequest.Builder().addAllLocationRequests(locations).build());

        locationSettingsResponseTask.addOnSuccessListener(this, new OnSuccessListener() {
            @Override
            public void onSuccess(Object o) {
                // Delivers the callback on the looper of the thread running this success listener.
                locationClient.requestLocationUpdates(request, locationCallback, Looper.myLooper());
            }
        });

        locationSettingsResponseTask.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The failure is assumed to be an ApiException. Only statuses 6 and 8502 are acted
                // on, and any other status ends silently.
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    // resolution required
                    case 6:
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            // Shows the system dialog to change the location settings; its outcome
                            // arrives in onActivityResult as request code 100.
                            resolvable.startResolutionForResult(EkoMoneyTransfer.this, 100);
                        } catch (IntentSender.SendIntentException sendIntentException) {
                            String message = getResources().getString(R.string.unable_to_execute_request);
                            AppUtils.showToast(EkoMoneyTransfer.this, MessageType.FAILURE, message);
                        }
                        break;
                    // settings change unavailable
                    case 8502:
                        String text = getResources().getString(R.string.gps_not_enabled);
                        AppUtils.showToast(EkoMoneyTransfer.this, MessageType.ERROR, text);
                        break;
                }
            }
        });
    }

    public static final int initialState = 0;

    /**
     * Puts the screen back in the state it has before charges are shown: the charges button is
     * visible, and the breakdown and transfer button are hidden and emptied. It runs on every edit
     * of the amount, so a shown breakdown always matches the current amount and a transfer needs
     * fresh charges first.
     */
    public static void clearResults(EkoMoneyTransfer activity) {

        // layout positions

        activity.viewChargesButton.setVisibility(View.VISIBLE);
        activity.chargesLayout.setVisibility(View.GONE);
        activity.transferButton.setVisibility(View.GONE);

        // values

        activity.amountView.setText("");
        activity.ccfView.setText("");
        activity.chargesView.setText("");
        activity.gstView.setText("");
        activity.commissionWithoutGstView.setText("");
        activity.commissionWithGstView.setText("");
        activity.tdsView.setText("");
        activity.chargesGstView.setText("");
        activity.commissionGstView.setText("");

    }

    /**
     * Handles the response of the request currently in progress.
     *
     * @param str response string
     * @param isError the response is handled only when this is false
     */
    @Override
    public void onResponse(String str, boolean isError) {
        // Replies flagged as errors are ignored here, with no message shown.
        if (!isError) {
            // Charges reply: status 69 carries an object of amounts, and status 70 carries a text
            // reason. Any other status, or a parse failure, changes nothing on screen.
            if (currentRequest.compareTo(chargesRequest) == 0) {

                try {
                    JSONObject jsonObject = new JSONObject(str);
                    String status = jsonObject.getString("status");
                    if (status.equals(ResponseCode.responseCode69.toString())) {
                        JSONObject message = jsonObject.getJSONObject("message");

                        // Every amount is read as a string; a value that BigDecimal cannot parse
                        // is shown as 0.00 instead of failing the whole reply.
                        String amount = message.getString("amount");

                        BigDecimal amountValue;
                        try {
                            amountValue = new BigDecimal(amount);
                        }
                        catch (Exception e){
                            amountValue = BigDecimal.ZERO;
                        }

                        // Rounds half up to two places, so "12.345" shows as 12.35 and "5" as
                        // 5.00.
                        amountView.setText(amountValue.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        String ccf = message.getString("ccf");
                        String ezypayCharges = message.getString("ezypay_charges");
                        String gst = message.getString("gst");
                        String commissionWithoutGst = message.getString("commission_without_gst");
                        String commissionWithGst = message.getString("commission_with_gst");
                        String tds = message.getString("tds");
                        String chargesGst = message.getString("charges_gst");
                        String commissionGst = message.getString("commission_gst");

                        BigDecimal ccfValue, chargesValue, gstValue, commissionWithoutGstValue, commissionWithGstValue, tdsValue, chargesGstValue, commissionGstValue;

                        try {
                            ccfValue = new BigDecimal(ccf);
                        }
                        catch (Exception e){
                            ccfValue = BigDecimal.ZERO;
                        }

                        try {
                            chargesValue = new BigDecimal(ezypayCharges);
                        }
                        catch (Exception e){
                            chargesValue = BigDecimal.ZERO;
                        }

                        try {
                            gstValue = new BigDecimal(gst);
                        }
                        catch (Exception e){
                            gstValue = BigDecimal.ZERO;
                        }

                        try {
                            commissionWithoutGstValue = new BigDecimal(commissionWithoutGst);
                        }
                        catch (Exception e){
                            commissionWithoutGstValue = BigDecimal.ZERO;
                        }

                        try {
                            commissionWithGstValue = new BigDecimal(commissionWithGst);
                        }
                        catch (Exception e){
                            commissionWithGstValue = BigDecimal.ZERO;
                        }

                        try {
                            tdsValue = new BigDecimal(tds);
                        }
                        catch (Exception e){
                            tdsValue = BigDecimal.ZERO;
                        }

                        try {
                            chargesGstValue = new BigDecimal(chargesGst);
                        }
                        catch (Exception e){
                            chargesGstValue = BigDecimal.ZERO;
                        }

                        try {
                            commissionGstValue = new BigDecimal(commissionGst);
                        }
                        catch (Exception e){
                            commissionGstValue = BigDecimal.ZERO;
                        }

                        // All eight breakdown values use the same two-place HALF_UP formatting as
                        // the amount.
                        ccfView.setText(ccfValue.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        chargesView.setText(chargesValue.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        gstView.setText(gstValue.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        commissionWithoutGstView.setText(commissionWithoutGstValue.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        commissionWithGstView.setText(commissionWithGstValue.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        tdsView.setText(tdsValue.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        chargesGstView.setText(chargesGstValue.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        commissionGstView.setText(commissionGstValue.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        // Swaps the charges button for the transfer button, so the transfer can
                        // only be started after a successful charges reply; clearResults reverses
                        // this.
                        viewChargesButton.setVisibility(View.GONE);
                        chargesLayout.setVisibility(View.VISIBLE);
                        transferButton.setVisibility(View.VISIBLE);

                    } else if (status.equals(ResponseCode.responseCode70.toString())) {

                        // Here message is a plain string, unlike the object read under status 69.
                        String message = jsonObject.getString("message");
                        String msg = getResources().getString(R.string.failed_to_calculate_charges) + " " + message;
                        AppUtils.showToast(EkoMoneyTransfer.this, MessageType.ERROR, msg);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            else if (currentRequest.compareTo(transferRequest) == 0) {

                // Transfer reply: status 27 means success and opens the receipt, and any other
                // status shows the server message. A parse failure is only printed.
                try {

                    JSONObject jsonObject = new JSONObject(str);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    if (status.equals(ResponseCode.responseCode27.toString())) {

                        /* Toast */
                        AppUtils.showToast(EkoMoneyTransfer.this, MessageType.SUCCESS, message);

                        Intent i = new Intent(EkoMoneyTransfer.this, DMTReceipt.class);
                        // ref_no and txn_id from the res object become the receipt's reference
                        // number and request id.
                        JSONObject res = jsonObject.getJSONObject("res");

                        String referenceNumber = res.getString("ref_no");
                        String requestId = res.getString("txn_id");

                        // The receipt shows what is on screen now, not values echoed by the
                        // server. These are the same field values that were sent in the transfer
                        // request.
                        i.putExtra("BeneficiaryCode", beneficiaryCodeInput.getText().toString().trim());
                        i.putExtra("BeneficiaryName", beneficiaryNameInput.getText().toString().trim());
                        i.putExtra("AccountNumber", accountNumberInput.getText().toString().trim());
                        i.putExtra("Bank", beneficiary.bankName);
                        i.putExtra("IFSCode", ifscInput.getText().toString().trim());
                        i.putExtra("Mode", modeInput.getText().toString().trim());
                        i.putExtra("Amount", amountInput.getText().toString().trim());
                        i.putExtra("ReferenceNumber", referenceNumber);
                        i.putExtra("RequestID", requestId);
                        i.putExtra("Message", message);

                        // The full entered amount is reported as successful, with 0 failed. The
                        // CCF is taken from the charges breakdown still on screen.
                        i.putExtra("SuccessAmount", amountInput.getText().toString().trim());
                        i.putExtra("FailedAmount", "0");
                        i.putExtra("CCF", ccfView.getText().toString().trim());
                        i.putExtra("Status", getResources().getString(R.string.success));

                        startActivity(i);
                        // Closes this screen, so going back from the receipt does not return to a
                        // form that could send the same transfer again.
                        finish();

                    } else {
                        AppUtils.showToast(EkoMoneyTransfer.this, MessageType.ERROR, message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            else if (currentRequest.compareTo(operatorsRequest) == 0) {

                // Operators reply: a JSON array of objects with operator_id and operator_name.
                ArrayList<OperatorItem> operatorItems = new ArrayList<>();
                try{

                    JSONArray mArray = new JSONArray(str);
                    // Items parsed before an exception are kept, so a bad entry cuts the list
                    // short rather than emptying it.
                    for (int i = 0; i < mArray.length(); i++) {
                        JSONObject object = mArray.getJSONObject(i);
                        String operatorId = object.getString("operator_id");
                        String operatorName = object.getString("operator_name");
                        operatorItems.add(new OperatorItem(operatorId, operatorName));
                    }

                }
                catch (Exception e){
                    e.printStackTrace();
                }

                // The adapter is built even when the list is empty, which leaves the mode dropdown
                // with nothing to choose.
                ArrayAdapter<OperatorItem> modeAdapter = new ArrayAdapter<>(this, R.layout.list_item_1, R.id.txt, operatorItems);
                modeInput.setAdapter(modeAdapter);

                // Selection handling is given to EkoBankItemClickListener with this activity.
                modeInput.setOnItemClickListener(new EkoBankItemClickListener(this));

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_money_transfer);
        // getSupportActionBar is used without a null check, so this layout relies on the theme
        // providing an action bar.
        getSupportActionBar().setTitle(R.string.dmt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Input Fields

        beneficiaryCodeInput = findViewById(R.id.txtBeneficiaryCode);
        beneficiaryNameInput = findViewById(R.id.txtBeneficiaryName);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        ifscInput = findViewById(R.id.txtIFSCCode);
        transferButton = findViewById(R.id.btnTransfer);
        amountInput = findViewById(R.id.txtAmount);
        viewChargesButton = findViewById(R.id.btnViewCharges);
        chargesLayout = findViewById(R.id.chargesLayout);
        modeInput = findViewById(R.id.txtMode);

        // Charges

        operatorIdView = findViewById(R.id.tvOperatorID);
        amountView = findViewById(R.id.tvAmount);
        commissionWithGstView = findViewById(R.id.tvCommissionWithGST);

        ccfView = findViewById(R.id.tvCCF);
        chargesView = findViewById(R.id.tvCharges);
        gstView = findViewById(R.id.tvGST);
        commissionWithoutGstView = findViewById(R.id.tvCommissionWithoutGST);
        tdsView = findViewById(R.id.tvTDS);
        chargesGstView = findViewById(R.id.tvChargesGST);
        commissionGstView = findViewById(R.id.tvCommissionGST);

        TextView ccfLabel = findViewById(R.id.tvCCFLabel);

        // bank details

        Intent i = getIntent();
        // Both extras must be present; otherwise the fields stay empty and beneficiary and
        // mobileNumber stay null.
        if(i.hasExtra("Beneficiary") && i.hasExtra("MobileNumber")) {
            beneficiary = (BankInfo) i.getSerializableExtra("Beneficiary");
            // Fills the four inputs from the BankInfo fields as they are named: bankId,
            // impsStatus, verificationAvailable and neftStatus.
            beneficiaryCodeInput.setText(beneficiary.bankId);
            beneficiaryNameInput.setText(beneficiary.impsStatus);
            accountNumberInput.setText(beneficiary.verificationAvailable);
            ifscInput.setText(beneficiary.neftStatus);
            mobileNumber = i.getStringExtra("MobileNumber");
        }

        HashMap<String, String> getOperatorsMap = new HashMap<>();
        // Sets the request kind before sending, so that the reply is read as the operator list.
        currentRequest = operatorsRequest;
        new ApiRequest(this, this, ApiEndpoints.GET_OPERATORS, getOperatorsMap, this, Boolean.TRUE).send();

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after any change to the amount, so each keystroke hides the charges and the
                // transfer button until charges are viewed again.
                clearResults(EkoMoneyTransfer.this);
            }
        });

        modeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the dropdown on a tap, without typing, so a mode can be chosen straight
                // from the list.
                modeInput.showDropDown();
            }
        });

        ViewUtils.applyClickEffect(transferButton, viewChargesButton);
    }

    /**
     * This method will get called on initiate money transfer button click.
     * @param view transferButton
     */
    public void onTransferClick(View view) {

        // Text that is empty or not a number becomes zero, and the amount check below then rejects
        // it. Because compareTo(ZERO) < 1 means at most zero, 0 and -5 are refused while 0.50
        // passes.
        BigDecimal enteredAmount;
        try {
            enteredAmount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            enteredAmount = BigDecimal.ZERO;
        }

        Boolean isError = false;

        // The checks form an else-if chain, so only the first missing item is reported. The mode
        // check needs both the mode text and an operator id.
        if(beneficiaryCodeInput.getText().toString().trim().equals("")) {
            isError = true;
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_beneficiary_code));
        }
        else
        if(beneficiaryNameInput.getText().toString().trim().equals("")) {
            isError = true;
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_beneficiary_name));
        }
        else
        if(accountNumberInput.getText().toString().trim().equals("")) {
            isError = true;
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_account_number));
        }
        else
        if(modeInput.getText().toString().trim().equals("") || operatorIdView.getText().toString().trim().equals("")) {
            isError = true;
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_select_mode));
        }
        else
        if (enteredAmount.compareTo(BigDecimal.ZERO) < 1) {
            isError = true;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        }

        if (!isError) {

            String title = getResources().getString(R.string.dmt);
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            String yes = getResources().getString(R.string.yes);

            // Yes path: the dialog closes, and then either fetchLocation starts at once or the
            // location permission is requested.
            AbstractDialog.OnClickListener listener = new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface item, int action) {
                    ((AbstractDialog) item).dismiss();

                    // Only fine location is checked here; when it is granted, the flow goes
                    // straight to fetchLocation.
                    if (ContextCompat.checkSelfPermission(EkoMoneyTransfer.this, Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {

                        // The rationale result is not used; the permissions are always requested.
                        ActivityCompat.shouldShowRequestPermissionRationale(EkoMoneyTransfer.this, Manifest.permission.ACCESS_FINE_LOCATION);
                        // Asks for coarse and fine location together. The answer arrives in
                        // onRequestPermissionsResult with permissionRequestCode.
                        ActivityCompat.requestPermissions(EkoMoneyTransfer.this,
                                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                permissionRequestCode);

                    } else {
                        fetchLocation();
                    }
                }
            };
            DialogButton positiveButton = new DialogButton(yes, R.drawable.ic_baseline_check_30, listener);
            String no = getResources().getString(R.string.no);

            AbstractDialog.OnClickListener listener1 = new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface item, int action) {
                    ((AbstractDialog) item).dismiss();
                }
            };
            DialogButton negativeButton = new DialogButton(no, R.drawable.ic_baseline_close_24, listener1);

            // The dialog cannot be dismissed by tapping outside it, so it closes only through yes
            // or no.
            new MaterialDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(positiveButton.getTitle(), positiveButton.getIcon(), positiveButton.getOnClickListener()).setNegativeButton(negativeButton.getTitle(), negativeButton.getIcon(), negativeButton.getOnClickListener()).build().show();
        }
    }

    /**
     * This method will get called on charges calculate button click.
     * @param view viewChargesButton
     */
    public void onViewChargesClick(View view) {

        BigDecimal enteredAmount;
        try {
            enteredAmount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            enteredAmount = BigDecimal.ZERO;
        }

        Boolean isError = false;

        // Viewing charges needs only a mode, an operator id and a positive amount; the beneficiary
        // fields are not checked.
        if(modeInput.getText().toString().trim().equals("") || operatorIdView.getText().toString().trim().equals("")) {
            isError = true;
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_select_mode));
        }
        else
        if (enteredAmount.compareTo(BigDecimal.ZERO) < 1) {
            isError = true;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        }

        if (!isError) {
            // Marks the next reply as a charges reply before the request is sent.
            currentRequest = chargesRequest;
            HashMap<String, String> calculateChargesMap = new HashMap<>();
            // Sends the operator id and amount, each passed through AppUtils.encrypt, to the
            // charges endpoint.
            calculateChargesMap.put("operator_id", AppUtils.encrypt(operatorIdView.getText().toString().trim()));
            calculateChargesMap.put("amount", AppUtils.encrypt(amountInput.getText().toString().trim()));
            new ApiRequest(this, this, ApiEndpoints.CALCULATE_CHARGES, calculateChargesMap, this, Boolean.TRUE).send();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 9874 is the PIN screen. A missing result or a cancelled one does nothing, and neither
        // does a false Status extra.
        if(requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            Boolean status = data.getBooleanExtra("Status", false);
            if(status) {
                HashMap<String, String> transferMap = new HashMap<>();
                // Every transfer field is passed through AppUtils.encrypt; the inputs are read
                // again at this moment, not when the charges were shown.
                transferMap.put("mobile_number", AppUtils.encrypt(mobileNumber));

                transferMap.put("amount", AppUtils.encrypt(amountInput.getText().toString().trim()));

                transferMap.put("operator_id", AppUtils.encrypt(operatorIdView.getText().toString().trim()));
                // Sends latitude and longitude joined by a space, so a fix at latitude 1.5 and
                // longitude 2.25 is sent as "1.5 2.25".
                transferMap.put("location", AppUtils.encrypt(latitude + " " + longitude));

                transferMap.put("recipient_id", AppUtils.encrypt(beneficiaryCodeInput.getText().toString().trim()));
                transferMap.put("banking_name", AppUtils.encrypt(beneficiaryNameInput.getText().toString().trim()));
                transferMap.put("account_number", AppUtils.encrypt(accountNumberInput.getText().toString().trim()));
                transferMap.put("ifsc", AppUtils.encrypt(ifscInput.getText().toString().trim()));

                // Marks the next reply as a transfer reply, so onResponse opens the receipt on
                // success.
                currentRequest = transferRequest;
                new ApiRequest(this, this, ApiEndpoints.TRANSFER, transferMap, this, Boolean.TRUE).send();
            }
        }
        else if (requestCode == 100) {
            // Code 100 is the location settings dialog. Accepting it runs fetchLocation again,
            // while declining shows that location is required.
            if (resultCode == RESULT_OK) {
                fetchLocation();
            } else if (resultCode == RESULT_CANCELED) {
                String msg = getResources().getString(R.string.location_is_required_for_this_transaction);
                AppUtils.showToast(EkoMoneyTransfer.this, MessageType.ERROR, msg);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // grantResults follows the order of the requested array, so entry 0 is the result for
        // ACCESS_COARSE_LOCATION.
        if (requestCode == permissionRequestCode) {

            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // A grant continues the transfer by fetching the location. A denial, or a
                // cancelled request with empty arrays, shows a warning and ends the flow.
                fetchLocation();

            } else {

                String text = getResources().getString(R.string.permission_denied);
                AppUtils.showToast(EkoMoneyTransfer.this, MessageType.WARNING, text);
            }
            return;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Handles the toolbar up arrow the same way as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
