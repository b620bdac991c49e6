/*
 * Runs a bank money transfer to one beneficiary passed in by the launching Intent, using a
 * sequence of server calls that all report back to onResponse. Creation fetches the OTP setting.
 * The user then picks IMPS or NEFT and an amount and fetches charges, and, when the setting calls
 * for it, requests an OTP. On transfer the code checks the inputs, asks for confirmation, gets
 * location permission and a single location fix, and collects a PIN in EnterPIN before posting the
 * transfer. The serverRequest field is the state shared across these steps: each sender sets it
 * just before sending, and onResponse uses it to choose how to parse the reply.
 */
package com.fennotro.wallet.money_transfer.dmt.instant_pay;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.EnterPIN;
import com.fennotro.patil_recharge.R;
import com.fennotro.wallet.money_transfer.dmt.DMTReceipt;

import app.ui.text.FormUtils;
import app.common.HashUtils;
import app.common.AppUtils;
import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.MessageType;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.ViewUtils;
import app.moneytransfer.beneficiary.instantpay.InstantPayTransferCompleteListener;
import remitter.Beneficiary;
import app.common.TransferMode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.MaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;

/**
 * Activity that holds the transfer form and acts as the ResponseListener for every ApiRequest it
 * starts, so all replies arrive at the one onResponse method.
 */
public class INSTPayMoneyTransfer extends AppCompatActivity implements ResponseListener {

    // Tracks which server request the next response belongs to
    public Integer serverRequest = 0, transferRequest = 1, chargesRequest = 2, otpSettingRequest = 3, sendOtpRequest = 4;

    /**
     * Form fields; the beneficiary code, name, account and IFSC are filled from the Beneficiary
     * extra in onCreate.
     */
    public TextInputEditText beneficiaryCodeField, beneficiaryNameField, accountNumberField, ifscField, amountField, otpField, remarkField;
    public Button viewChargesButton, transferButton, sendOtpButton;
    public TextView amountText, chargesText;
    public AutoCompleteTextView modeField;
    /**
     * Box that shows the fetched amount and charges; resetViews hides it whenever the mode or
     * amount changes.
     */
    public RoundRectView chargesLayout;
    public TextInputLayout otpLayout;
    public static final int defaultRequestCode = 0;
    /**
     * Set to true only by the OTP setting reply; the shown code never sets it back to false, so
     * once true it stays true for this activity.
     */
    public Boolean otpRequired = false;

    public Beneficiary beneficiary;
    /**
     * Remitter mobile number from the launching Intent; it is sent encrypted as mobile_number with
     * the transfer.
     */
    public String mobileNumber;

    /**
     * Stay at 0.0 until a location fix arrives in requestLocation; with no fix, the PIN screen
     * never opens and no transfer is posted.
     */
    public Double latitude = 0.0, longitude = 0.0;

    public LocationCallback locationCallback;
    public FusedLocationProviderClient locationClient;

    /**
     * Permission request code; onRequestPermissionsResult handles only replies that carry this
     * value.
     */
    public Integer permissionRequestCode = 101;

    /**
     * Handles every server reply, with one branch per request type. Only one type is held at a
     * time, so a reply is parsed as whichever request was sent last. Replies with isError set are
     * ignored, and any parse error is printed and otherwise dropped.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {

            // Charges reply: status "1" carries an object with amount and charges, while status
            // "2" carries a text message; any other status does nothing.
            if (serverRequest.compareTo(chargesRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        JSONObject message = jsonObject.getJSONObject("message");
                        BigDecimal amount;
                        try {
                            // A missing or non-numeric value becomes zero rather than aborting, so
                            // "abc" shows as "0.00".
                            amount = new BigDecimal(message.getString("amount"));
                        } catch (Exception e) {
                            amount = BigDecimal.ZERO;
                        }
                        // Rounds half up to two places for display, so "10.005" shows as "10.01"
                        // and "250" shows as "250.00".
                        amountText.setText(amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        BigDecimal charges;
                        try {
                            charges = new BigDecimal(message.getString("charges"));
                        } catch (Exception e) {
                            charges = BigDecimal.ZERO;
                        }
                        chargesText.setText(charges.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        viewChargesButton.setVisibility(View.GONE);
                        chargesLayout.setVisibility(View.VISIBLE);
                        // With OTP required the user must send an OTP before the transfer button
                        // appears; otherwise the transfer button is shown straight away.
                        if (otpRequired) {
                            sendOtpButton.setVisibility(View.VISIBLE);
                        } else {
                            transferButton.setVisibility(View.VISIBLE);
                        }
                    } else if (status.equals("2")) {
                        String message = jsonObject.getString("message");
                        AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.failed_to_calculate_charges) + " " + message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (serverRequest.compareTo(transferRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(this, MessageType.INFO, message);

                    if (status.equals(ResponseCode.responseCode90.toString()) || status.equals(ResponseCode.responseCode91.toString())) {
                        String referenceNumber = jsonObject.getString("rrn");
                        String requestID = jsonObject.getString("txn_id");

                        // Receipt values are read from the form fields as they are now, and the
                        // charge comes from the displayed chargesText; finish() keeps the user
                        // from returning to this form.
                        Intent intent = new Intent(INSTPayMoneyTransfer.this, DMTReceipt.class);
                        intent.putExtra("BeneficiaryCode", beneficiaryCodeField.getText().toString().trim());
                        intent.putExtra("BeneficiaryName", beneficiaryNameField.getText().toString().trim());
                        intent.putExtra("AccountNumber", accountNumberField.getText().toString().trim());
                        intent.putExtra("Bank", beneficiary.bank);
                        intent.putExtra("IFSCode", ifscField.getText().toString().trim());
                        intent.putExtra("Mode", modeField.getText().toString().trim());
                        intent.putExtra("Amount", amountField.getText().toString().trim());
                        intent.putExtra("ReferenceNumber", referenceNumber);
                        intent.putExtra("RequestID", requestID);
                        intent.putExtra("Message", message);
                        intent.putExtra("SuccessAmount", amountField.getText().toString().trim());
                        intent.putExtra("FailedAmount", "0");
                        intent.putExtra("CCF", chargesText.getText().toString().trim());
                        intent.putExtra("Status", getResources().getString(R.string.success));
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (serverRequest.compareTo(otpSettingRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only the exact string "1" turns the OTP step on; any other value leaves
                    // otpRequired unchanged.
                    String aepsOtpAuth = jsonObject.getString("aeps_otp_auth");
                    if (aepsOtpAuth.equals("1")) {
                        otpRequired = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (serverRequest.compareTo(sendOtpRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(this, MessageType.INFO, message);

                    // After a successful OTP send, mode and amount are locked. An edit to either
                    // would otherwise run resetViews and hide the OTP field and transfer button
                    // again.
                    if (status.equals("1")) {
                        sendOtpButton.setVisibility(View.GONE);
                        transferButton.setVisibility(View.VISIBLE);
                        otpLayout.setVisibility(View.VISIBLE);

                        modeField.setEnabled(false);
                        amountField.setEnabled(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up after setContentView and before any request or listener can use
        // them.
        setContentView(R.layout.activity_instpay_money_transfer);

        getSupportActionBar().setTitle(R.string.dmt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        beneficiaryCodeField = findViewById(R.id.txtBeneficiaryCode);
        beneficiaryNameField = findViewById(R.id.txtBeneficiaryName);
        accountNumberField = findViewById(R.id.txtAccountNumber);
        ifscField = findViewById(R.id.txtIFSCCode);
        transferButton = findViewById(R.id.btnTransfer);
        amountField = findViewById(R.id.txtAmount);
        viewChargesButton = findViewById(R.id.btnViewCharges);
        chargesLayout = findViewById(R.id.chargesLayout);
        amountText = findViewById(R.id.tvAmount);
        chargesText = findViewById(R.id.tvCharges);
        modeField = findViewById(R.id.txtMode);
        otpLayout = findViewById(R.id.txtILOTP);
        sendOtpButton = findViewById(R.id.btnSendOTP);
        otpField = findViewById(R.id.txtOTP);
        remarkField = findViewById(R.id.txtRemark);

        // The OTP setting is requested first. Until its reply arrives otpRequired stays false, so
        // charges fetched before then show the transfer button directly.
        serverRequest = otpSettingRequest;
        HashMap<String, String> params = new HashMap<>();
        new ApiRequest(this, this, ApiUrls.OTP_AUTH_SETTING, params, this, true).send();

        Intent intent = getIntent();
        // Both extras are needed; without them the beneficiary fields stay empty and the mode
        // dropdown gets no adapter.
        if (intent.hasExtra("Beneficiary") && intent.hasExtra("MobileNumber")) {
            beneficiary = (Beneficiary) intent.getSerializableExtra("Beneficiary");
            beneficiaryCodeField.setText(beneficiary.id);
            beneficiaryNameField.setText(beneficiary.name);
            accountNumberField.setText(beneficiary.account);
            ifscField.setText(beneficiary.ifsc);
            mobileNumber = intent.getStringExtra("MobileNumber");

            ArrayList<String> modeList = new ArrayList<>();
            modeList.add(this.getResources().getString(R.string.imps));
            modeList.add(this.getResources().getString(R.string.neft));

            // Dropdown entries are the localized IMPS and NEFT labels; getTransferMode compares
            // against the same resources to turn the chosen text into a mode code.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(INSTPayMoneyTransfer.this, R.layout.list_item_1, R.id.txt, modeList);
            modeField.setAdapter(adapter);
            // The first selection only installs a second listener; from then on, each selection
            // runs resetViews.
            modeField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    modeField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            INSTPayMoneyTransfer.resetViews(INSTPayMoneyTransfer.this);
                        }
                    });
                }
            });
        }

        // Tapping the field opens the list, so the mode is picked from the two entries rather than
        // typed.
        modeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modeField.showDropDown();
            }
        });

        amountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Any change to the amount hides the shown charges and the transfer and OTP controls,
            // so charges must be fetched again for the new amount.
            @Override
            public void afterTextChanged(Editable s) {
                resetViews(INSTPayMoneyTransfer.this);
            }
        });

        ViewUtils.applyClickEffect(transferButton, viewChargesButton, sendOtpButton);
    }

    /**
     * Click handler for the transfer button. It validates the form, asks for confirmation, and
     * then starts the permission, location, PIN and transfer chain.
     */
    @SuppressLint("MissingPermission")
    public void onTransferClick(View view) {
        Boolean valid;

        BigDecimal amount;
        try {
                // Empty or unparsable input becomes zero, which the amount check below rejects.
                amount = new BigDecimal(amountField.getText().toString().trim());
            } catch (Exception e) {
                amount = BigDecimal.ZERO;
            }

        // Checks run in this order, and only the first failing one is reported; toasts are used
        // for the beneficiary and mode fields, and field errors with focus for amount, OTP and
        // remark.
        if (FormUtils.textViewEquals(beneficiaryCodeField, "")) {
            valid = false;
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_enter_beneficiary_code));
        } else if (FormUtils.textViewEquals(beneficiaryNameField, "")) {
            valid = false;
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_enter_beneficiary_name));
        } else if (FormUtils.textViewEquals(accountNumberField, "")) {
            valid = false;
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_enter_account_number));
        } else if (FormUtils.textViewEquals(modeField, "")) {
            valid = false;
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_mode));
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            valid = false;
            amountField.setError(getResources().getString(R.string.please_enter_amount));
            amountField.requestFocus();
        } else if (otpRequired && FormUtils.textViewEquals(otpField, "")) {
            valid = false;
            otpField.setError(getResources().getString(R.string.please_enter_otp));
            otpField.requestFocus();
        } else if (FormUtils.textViewEquals(remarkField, "")) {
            valid = false;
            remarkField.setError(getResources().getString(R.string.please_enter_remark));
            remarkField.requestFocus();
        } else {
            valid = true;
        }
        if (valid) {

            DialogButton positiveButton, negativeButton;
            String positiveButtonText, negativeButtonText;

            positiveButtonText = getResources().getString(R.string.yes);
            positiveButton = new DialogButton(positiveButtonText, R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface button, int which) {
                    ((AbstractDialog) button).dismiss();
                    // Without fine location, permission is requested and the flow resumes in
                    // onRequestPermissionsResult; with it, the location is fetched at once.
                    if (ContextCompat.checkSelfPermission(INSTPayMoneyTransfer.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.shouldShowRequestPermissionRationale(INSTPayMoneyTransfer.this, Manifest.permission.ACCESS_FINE_LOCATION);
                        ActivityCompat.requestPermissions(INSTPayMoneyTransfer.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, permissionRequestCode);
                    } else {
                        requestLocation();
                    }
                }
            });
            negativeButtonText = getResources().getString(R.string.no);
            negativeButton = new DialogButton(negativeButtonText, R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface button, int which) {
                    ((AbstractDialog) button).dismiss();
                }
            });

            // The dialog cannot be cancelled from outside, so the user must press one of the two
            // buttons.
            MaterialDialog dialog = new MaterialDialog.Builder(INSTPayMoneyTransfer.this).setTitle(getResources().getString(R.string.dmt)).setMessage(getResources().getString(R.string.are_you_sure_you_want_to_transfer)).setCancelable(false).setPositiveButton(positiveButton.getTitle(), positiveButton.getIcon(), positiveButton.getOnClickListener()).setNegativeButton(negativeButton.getTitle(), negativeButton.getIcon(), negativeButton.getOnClickListener()).build();
            dialog.show();
        }
    }

    /**
     * Fetches one high-accuracy location fix and then opens EnterPIN. It first checks the device
     * location settings: success starts updates, and a resolvable failure shows the system
     * settings prompt, whose result comes back under request code 100. Each call creates a new
     * client and callback.
     */
    public final void requestLocation() {
        locationClient = new FusedLocationProviderClient(this);
        SettingsClient locationSettingsClient = new SettingsClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Updates are removed as soon as the first result arrives, so the PIN screen is
                // opened at most once per request.
                Location location = locationResult.getLastLocation();
                locationClient.removeLocationUpdates(locationCallback).addOnCompleteListener(INSTPayMoneyTransfer.this, new InstantPayTransferCompleteListener(INSTPayMoneyTransfer.this));
                if (location != null) {
                    INSTPayMoneyTransfer.this.longitude = location.getLongitude();
                    INSTPayMoneyTransfer.this.latitude = location.getLatitude();
                    // Coordinates are stored before EnterPIN starts, because onActivityResult
                    // reads them for the transfer once the PIN result returns under 9874.
                    Intent intent = new Intent(INSTPayMoneyTransfer.this, EnterPIN.class);
                    intent.putExtra("isRecharge", true);
                    intent.putExtra("ServiceType", "INST_PAY_DMT");
                    startActivityForResult(intent, 9874);
                } else {
                    AppUtils.showToast(INSTPayMoneyTransfer.this, MessageType.WARNING, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };
        LocationRequest locationRequest = new LocationRequest();
        // One update is requested; the intervals are in milliseconds, 10 s preferred and 5 s at
        // the fastest.
        locationRequest.setNumUpdates(1);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        ArrayList<LocationRequest> arrayList = new ArrayList<>();
        arrayList.add(locationRequest);
        Task<LocationSettingsResponse> task = locationSettingsClient.checkLocationSettings(new LocationSettingsRequest.Builder().addAllLocationRequests(arrayList).build());
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // Looper.myLooper() is the looper of the thread running this listener, so location
                // results are delivered on that same thread.
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The failure is cast to ApiException to read its status code; codes other than
                // the two handled below are left without any message.
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            // Shows the system dialog for turning on location; its result arrives
                            // in onActivityResult with request code 100.
                            resolvable.startResolutionForResult(INSTPayMoneyTransfer.this, 100);
                        } catch (IntentSender.SendIntentException sendEx) {
                            AppUtils.showToast(INSTPayMoneyTransfer.this, MessageType.INFO, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        String errorMessage = getResources().getString(R.string.gps_not_enabled);
                        AppUtils.showToast(INSTPayMoneyTransfer.this, MessageType.WARNING, errorMessage);
                        break;
                }
            }
        });
    }

    /**
     * Checks only what the charge and OTP requests need, the mode and a positive amount, and
     * reports the first problem found.
     */
    public final Boolean validateChargeInputs() {
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountField.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        Boolean valid;

        if (FormUtils.textViewEquals(modeField, "")) {
            valid = false;
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_mode));
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            valid = false;
            amountField.setError(getResources().getString(R.string.please_enter_amount));
            amountField.requestFocus();
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Puts the form back to its state before charges are fetched: only the view charges button is
     * visible and the charge texts are cleared. It is static and takes the activity so that
     * listeners can call it by name.
     */
    public static void resetViews(INSTPayMoneyTransfer activity) {
        activity.viewChargesButton.setVisibility(View.VISIBLE);
        activity.chargesLayout.setVisibility(View.GONE);
        activity.transferButton.setVisibility(View.GONE);
        activity.sendOtpButton.setVisibility(View.GONE);
        activity.otpLayout.setVisibility(View.GONE);
        activity.amountText.setText("");
        activity.chargesText.setText("");
    }

    /**
     * Maps the selected label to a TransferMode code, and returns 0 when the text matches neither
     * label, for example when nothing has been picked yet.
     */
    public final Integer getTransferMode() {
        Integer mode = 0;
        String getMode = FormUtils.getTextViewString(modeField);
        if (getMode.equals(getResources().getString(R.string.imps))) {
            mode = TransferMode.IMPS;
        } else if (getMode.equals(getResources().getString(R.string.neft))) {
            mode = TransferMode.NEFT;
        }
        return mode;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            // The transfer is sent only when the PIN screen returns RESULT_OK with a true Status
            // extra; otherwise nothing happens.
            Boolean status = data.getBooleanExtra("Status", false);
            if (status) {
                // Coordinates are formatted to exactly four decimals with US symbols, so a decimal
                // comma is never used: 19.07602 becomes "19.0760" and the default 0.0 becomes
                // "0.0000".
                DecimalFormat decimalFormat = new DecimalFormat("#,##0.0000", DecimalFormatSymbols.getInstance(Locale.US));
                decimalFormat.setMinimumFractionDigits(4);
                decimalFormat.setMaximumFractionDigits(4);

                HashMap<String, String> params = new HashMap<>();
                params.put("mobile_number", AppUtils.encrypt(mobileNumber));
                params.put("mode", AppUtils.encrypt(getTransferMode().toString()));
                // Amount, account, IFSC and beneficiary name are added by FormUtils under these
                // keys, while the remaining values are encrypted here one by one.
                FormUtils.putTextViewValue(amountField, params, "amount");
                FormUtils.putTextViewValue(accountNumberField, params, "credit_account");
                FormUtils.putTextViewValue(ifscField, params, "ifsc_code");
                FormUtils.putTextViewValue(beneficiaryNameField, params, "bene_name");
                params.put("latitude", AppUtils.encrypt(decimalFormat.format(latitude)));
                params.put("longitude", AppUtils.encrypt(decimalFormat.format(longitude)));
                params.put("ip", AppUtils.encrypt(HashUtils.getIpAddress(this)));
                params.put("remark", AppUtils.encrypt(remarkField.getText().toString().trim()));
                params.put("upi_mode", AppUtils.encrypt(""));
                params.put("vpa", AppUtils.encrypt(""));
                // The OTP is sent only when required; otherwise an encrypted empty string is sent.
                params.put("otp", AppUtils.encrypt(otpRequired.booleanValue() ? FormUtils.getTextViewString(otpField) : ""));

                // serverRequest is set before send so the reply is parsed by the transfer branch
                // of onResponse.
                serverRequest = transferRequest;
                new ApiRequest(INSTPayMoneyTransfer.this, INSTPayMoneyTransfer.this, ApiUrls.INST_PAY_TRANSFER, params, INSTPayMoneyTransfer.this, true).send();
            }
        } else if (requestCode == 100) {
            switch (resultCode) {
                case RESULT_OK:
                    // The user turned location on from the prompt, so the fix is requested again.
                    requestLocation();
                    break;

                case RESULT_CANCELED:
                    AppUtils.showToast(INSTPayMoneyTransfer.this, MessageType.WARNING, getResources().getString(R.string.location_is_required_for_this_transaction));
                    break;
            }
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked, which is coarse location as listed in the
        // request made from onTransferClick.
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocation();
            } else {
                AppUtils.showToast(INSTPayMoneyTransfer.this, MessageType.ERROR, getResources().getString(R.string.permission_denied));
            }
        }
    }

    /**
     * Requests an OTP for the chosen mode and amount; on success onResponse shows the OTP field
     * and locks both inputs.
     */
    public void onSendOTPClick(View view) {
        if (validateChargeInputs()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("txn_mode", AppUtils.encrypt(getTransferMode().toString()));
            FormUtils.putTextViewValue(amountField, params, "credit_amount");
            serverRequest = sendOtpRequest;
            new ApiRequest(INSTPayMoneyTransfer.this, INSTPayMoneyTransfer.this, ApiUrls.INST_PAY_SEND_OTP, params, INSTPayMoneyTransfer.this, true).send();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation acts like the back button, which closes the form without a transfer.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Fetches the charges for the chosen mode and amount; onResponse then shows them and the next
     * button, either send OTP or transfer.
     */
    public void onViewChargesClick(View view) {
        if (validateChargeInputs()) {
            // Set before the request is sent so the reply goes to the charges branch.
            serverRequest = chargesRequest;
            HashMap<String, String> params = new HashMap<>();
            params.put("mode", AppUtils.encrypt(getTransferMode().toString()));
            params.put("amount", AppUtils.encrypt(amountField.getText().toString().trim()));
            new ApiRequest(INSTPayMoneyTransfer.this, INSTPayMoneyTransfer.this, ApiUrls.INST_PAY_CHARGES, params, INSTPayMoneyTransfer.this, true).send();
        }
    }
}
