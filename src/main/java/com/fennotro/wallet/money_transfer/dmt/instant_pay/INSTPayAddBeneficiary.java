/*
 * Lets the user add a beneficiary for a remitter and optionally verify the bank account first. On
 * creation it requests the bank list, which feeds the bank autocomplete that fills the IFSC field.
 * Add posts the form straight away. Verify first needs the location permission, then a
 * location-settings check, then a single location fix, and only then sends the verify request.
 * Every request reports back to the one onResponse, which picks its branch from requestState; that
 * field must therefore be set just before each send. Validation only passes once the bank list has
 * loaded, because the typed bank must match a loaded entry.
 */
package com.fennotro.wallet.money_transfer.dmt.instant_pay;

import android.Manifest;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.fennotro.patil_recharge.R;

import app.common.HashUtils;
import app.ui.text.FormUtils;
import app.common.AppUtils;
import app.common.ApiRequest;
import app.common.ApiEndpoints;
import app.common.MessageType;
import app.common.ResponseListener;
import app.common.ViewUtils;
import app.moneytransfer.beneficiary.instantpay.InstantPayBeneficiaryCompleteListener;
import app.moneytransfer.beneficiary.instantpay.InstantPayRecipientConfirmListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class INSTPayAddBeneficiary extends AppCompatActivity implements ResponseListener {

    public TextInputEditText beneficiaryName, ifscCode, accountNumber, beneficiaryMobile;
    public AutoCompleteTextView beneficiaryBank;
    public Button addButton, verifyButton;
    public String remitterId, customerMobile;
    public TextInputLayout ipBeneficiaryNameLayout;

    /**
     * Says which request the next response belongs to: 0 before any request, then one of the three
     * states below. It is overwritten before each send, so overlapping requests would route a
     * response to the latest state.
     */
    public Integer requestState = 0;
    public final Integer bankListState = 1, addState = 2, verifyState = 3;
    /**
     * Passed to requestPermissions in onVerifyClick and matched again in
     * onRequestPermissionsResult, so both places must use this value.
     */
    public Integer locationPermissionRequestCode = 101;
    public FusedLocationProviderClient fusedLocationClient;
    public LocationCallback locationCallback;
    /**
     * Remain 0.0 until the first location fix arrives in fetchLocation.
     */
    public Double longitude = 0.0, latitude = 0.0;

    /**
     * Filled by the bank-list response and used both as the autocomplete data and as the reference
     * list in validateInputs.
     */
    public ArrayList<BankEntry> banks = new ArrayList<>();

    /**
     * One bank choice from the bank-list response, pairing the display name with the IFSC code
     * copied into the form on selection.
     */
    public class BankEntry {
        public String bankName, ifscCode;

        public BankEntry(String bankName, String ifscCode) {
            this.bankName = bankName;
            this.ifscCode = ifscCode;
        }

        /**
         * ArrayAdapter and the autocomplete filter use toString, so the bank name is what the user
         * sees, matches against and gets inserted on selection.
         */
        public String toString() {
            return bankName;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instpay_add_beneficiary);
        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        beneficiaryName = findViewById(R.id.txtBeneficiaryName);
        ifscCode = findViewById(R.id.txtIFSCCode);
        accountNumber = findViewById(R.id.txtAccountNumber);
        beneficiaryMobile = findViewById(R.id.txtBeneficiaryMobile);
        beneficiaryBank = findViewById(R.id.txtBeneficiaryBank);
        addButton = findViewById(R.id.btnAdd);
        verifyButton = findViewById(R.id.btnVerify);
        ipBeneficiaryNameLayout = findViewById(R.id.txtIpBeneficiaryName);

        Intent intent = getIntent();
        // Both extras must be present; otherwise remitterId and customerMobile stay null and are
        // later passed to AppUtils.encrypt as null.
        if (intent.hasExtra("RemitterID") && intent.hasExtra("MobileNumber")) {
            remitterId = intent.getStringExtra("RemitterID");
            customerMobile = intent.getStringExtra("MobileNumber");
        }

        // Upper-cases typed letters and caps input at 11 characters, the same length
        // validateInputs requires as a minimum, so a valid code is exactly 11 characters.
        ifscCode.setFilters(new InputFilter[]{
                new InputFilter.AllCaps(),
                new InputFilter.LengthFilter(11)
        });

        // Set before the send so the response is handled by the bank-list branch.
        requestState = bankListState;
        new ApiRequest(this, this, ApiEndpoints.INSTPAY_BANK_LIST,
                new HashMap<>(), this, true).send();
        ViewUtils.applyClickEffect(addButton, verifyButton);
    }


    @Override
    public void onResponse(String response, boolean isNetworkError) {
        // Network errors are dropped silently: no branch runs, no message is shown and
        // requestState keeps its value.
        if (!isNetworkError) {
            // Integer objects are compared with compareTo so that values, not references, are
            // compared.
            if (requestState.compareTo(bankListState) == 0) {
                // Set Bank List
                banks = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject bankObject = jsonArray.getJSONObject(i);
                            String bankName = bankObject.getString("bank_name");
                            String ifscCode = bankObject.getString("branch_ifsc");
                            BankEntry bankEntry = new BankEntry(bankName, ifscCode);
                            banks.add(bankEntry);
                        }
                    } else {
                        String message = jsonObject.getString("message");
                        AppUtils.showToast(INSTPayAddBeneficiary.this, MessageType.ERROR, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The adapter is attached even when the list is empty, so a failed load leaves no
                // suggestions and every bank fails validation.
                ArrayAdapter<BankEntry> bankArrayAdapter = new ArrayAdapter<>(INSTPayAddBeneficiary.this, R.layout.list_item, R.id.txt, banks);
                beneficiaryBank.setAdapter(bankArrayAdapter);
                // Suggestions appear only after 3 characters, e.g. typing "STA" filters the list
                // but "ST" does not.
                beneficiaryBank.setThreshold(3);
                beneficiaryBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The position refers to the filtered adapter, not to banks, so the entry
                        // is read from the adapter; indexing banks with it would pick the wrong
                        // bank after filtering.
                        BankEntry selectedItem = (BankEntry)beneficiaryBank.getAdapter().getItem(i);
                        String ifsc = selectedItem.ifscCode;
                        ifscCode.setText(ifsc);
                    }
                });
            } else if (requestState.compareTo(addState) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // The server message is shown whatever the status, before the status is
                    // checked.
                    AppUtils.showToast(INSTPayAddBeneficiary.this, MessageType.INFO, message);
                    if (status.equals("1")) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        JSONObject remitterObject = dataObject.getJSONObject("remitter");
                        remitterObject.getString("id");
                        JSONObject beneficiaryObject = dataObject.getJSONObject("beneficiary");
                        String beneficiaryStatus = beneficiaryObject.getString("status");
                        // Only a beneficiary status of "1" returns RESULT_OK and closes the screen
                        // so the caller can refresh; any other status leaves the user on the form.
                        if (beneficiaryStatus.equals("1")) {
                            Intent intent = new Intent(INSTPayAddBeneficiary.this, INSTPayBeneficiaries.class);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if(beneficiaryStatus.equals("0")) {

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestState.compareTo(verifyState) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // On success the response carries the account holder's name at the top level,
                    // shown together with the current form values for confirmation.
                    if (status.equals("1")) {
                        String accountHolderName = jsonObject.getString("name");
                        AlertDialog.Builder alert = new AlertDialog.Builder(this);
                        // The dialog cannot be dismissed by back or outside taps, so it only
                        // closes through the OK button's listener, which receives the dialog and
                        // the holder name.
                        alert.setCancelable(false);
                        View view = LayoutInflater.from(this).inflate(R.layout.verify_account_dialog, null);
                        TextView tvMessage = view.findViewById(R.id.tvMessage);
                        TextView tvAccountHolderName = view.findViewById(R.id.tvAccountHolderName);
                        TextView tvBeneficiaryBank = view.findViewById(R.id.tvBank);
                        TextView tvIFSCCode = view.findViewById(R.id.tvIFSCCode);
                        TextView tvAccountNumber = view.findViewById(R.id.tvAccountNumber);
                        Button btnOK = view.findViewById(R.id.btnOK);

                        tvAccountHolderName.setText(accountHolderName);
                        tvMessage.setText(message);
                        // These values are read from the fields as they are now, not from the
                        // values sent in the verify request.
                        tvBeneficiaryBank.setText(beneficiaryBank.getText().toString().trim());
                        tvIFSCCode.setText(ifscCode.getText().toString().trim());
                        tvAccountNumber.setText(accountNumber.getText().toString().trim());

                        alert.setView(view);
                        AlertDialog dialog = alert.create();
                        dialog.show();
                        btnOK.setOnClickListener(new InstantPayRecipientConfirmListener(INSTPayAddBeneficiary.this, dialog, accountHolderName));

                        ViewUtils.applyClickEffect(btnOK);
                    } else {
                        AppUtils.showToast(INSTPayAddBeneficiary.this, MessageType.ERROR, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onVerifyClick(View v) {
        // Verification runs only for a fully valid form. With fine location not granted, both
        // coarse and fine are requested and the flow resumes in onRequestPermissionsResult;
        // otherwise it goes straight to fetchLocation.
        if (validateInputs()) {
            if (ContextCompat.checkSelfPermission(INSTPayAddBeneficiary.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
                ActivityCompat.requestPermissions(INSTPayAddBeneficiary.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, locationPermissionRequestCode);
            } else {
                fetchLocation();
            }
        }
    }

    /**
     * Sends the form without a verify step; the remitter id is encrypted here, while the field
     * values are added through FormUtils under the server's key names.
     */
    public void onAddClick(View v) {
        if (validateInputs()) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("remitterid", AppUtils.encrypt(remitterId));
            FormUtils.putTextViewValue(beneficiaryName, hashMap, "name");
            FormUtils.putTextViewValue(beneficiaryMobile, hashMap, "mobile");
            FormUtils.putTextViewValue(ifscCode, hashMap, "ifsc");
            FormUtils.putTextViewValue(accountNumber, hashMap, "account");

            // Set before the send so the response goes to the add branch of onResponse.
            requestState = addState;
            new ApiRequest(this, this, ApiEndpoints.INSTPAY_ADD_BENEFICIARY, hashMap, this, true).send();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only answers to this screen's location request are handled. grantResults[0] is the
        // result for the first permission in the request array, coarse location.
        if (requestCode == locationPermissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fetchLocation();
            } else {
                // A denial ends the verify flow here; the user must tap Verify again to be asked
                // again.
                AppUtils.showToast(INSTPayAddBeneficiary.this, MessageType.WARNING, getResources().getString(R.string.permission_denied));
            }
        }
    }

    /**
     * Checks fields in screen order and stops at the first failure: name, bank present, bank
     * matches a loaded entry, IFSC present and at least 11 characters, account present, then
     * mobile. Only that field gets an error and the focus.
     */
    public final Boolean validateInputs() {
        Boolean validate = false;
        EditText editText = null;

        if (!FormUtils.textViewEquals(beneficiaryName, "")) {
            if (FormUtils.autoCompleteTextEquals(beneficiaryBank, "")) {
                beneficiaryBank.setError(getResources().getString(R.string.please_enter_beneficiary_bank));
                editText = beneficiaryBank;
            } else {
                String Bank = FormUtils.getAutoCompleteText(beneficiaryBank);
                Boolean isValidBank = false;
                // Each loaded bank name is trimmed before an exact, case-sensitive comparison, so
                // text must match a loaded name exactly; with an empty list nothing matches.
                for (int b = 0; b < banks.size(); b++) {
                    BankEntry bankEntry = banks.get(b);
                    String bankTrim = bankEntry.bankName.trim();
                    if (bankTrim.equals(Bank)) {
                        isValidBank = true;
                    }
                }
                if (!isValidBank) {
                    beneficiaryBank.setError(getResources().getString(R.string.please_enter_valid_beneficiary_bank));
                    editText = beneficiaryBank;
                } else {
                    if (FormUtils.textViewEquals(ifscCode, "")) {
                        ifscCode.setError(getResources().getString(R.string.please_enter_ifsc_code));
                        editText = ifscCode;
                    } else {

                        // For example, "SBIN000123" has 10 characters and is rejected, while an
                        // 11-character code passes.
                        if (FormUtils.getEditTextLength(ifscCode) < 11) {
                            ifscCode.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                            editText = ifscCode;
                        } else {
                            if (FormUtils.textViewEquals(accountNumber, "")) {
                                accountNumber.setError(getResources().getString(R.string.please_enter_account_number));
                                editText = accountNumber;
                            } else {
                                // The beneficiary mobile is optional: empty passes; otherwise it
                                // needs exactly 10 characters and must pass
                                // FormUtils.isValidEditText, so 9 or 11 characters fail.
                                if (!FormUtils.textViewEquals(beneficiaryMobile, "")) {
                                    if (!((FormUtils.getEditTextLength(beneficiaryMobile) == 10) && (FormUtils.isValidEditText(beneficiaryMobile)))) {
                                        beneficiaryMobile.setError(getResources().getString(R.string.please_enter_valid_beneficiary_mobile_number));
                                        editText = beneficiaryMobile;
                                    } else {
                                        validate = true;
                                    }
                                } else {
                                    validate = true;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            beneficiaryName.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            editText = beneficiaryName;
        }

        // Every failing path above sets editText, so it is non-null whenever validate is false.
        if (validate) {
            return true;
        } else {
            editText.requestFocus();
            return false;
        }
    }

    public final void fetchLocation() {
        // A new client and callback are created on every Verify tap; the callback refers to these
        // fields, so they must be assigned before updates start.
        fusedLocationClient = new FusedLocationProviderClient(this);
        SettingsClient client = new SettingsClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();

                // Updates are removed on the first result so that only one verify request is sent
                // per fetch; the completion of the removal is handed to
                // InstantPayBeneficiaryCompleteListener.
                fusedLocationClient.removeLocationUpdates(locationCallback).addOnCompleteListener(INSTPayAddBeneficiary.this, new InstantPayBeneficiaryCompleteListener(INSTPayAddBeneficiary.this));
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();

                    // US symbols keep a dot as the decimal separator whatever the device locale,
                    // and coordinates are rounded to 4 places, e.g. latitude 19.07609 becomes
                    // "19.0761" and longitude 72.877426 becomes "72.8774".
                    DecimalFormat df = new DecimalFormat("#,##0.0000", DecimalFormatSymbols.getInstance(Locale.US));
                    df.setMinimumFractionDigits(4);
                    df.setMaximumFractionDigits(4);

                    HashMap<String, String> hashMap = new HashMap<>();
                    String customerMobileNumber = customerMobile;
                    hashMap.put("mobile_number", AppUtils.encrypt(customerMobileNumber));
                    FormUtils.putTextViewValue(accountNumber, hashMap, "account_number");
                    FormUtils.putTextViewValue(ifscCode, hashMap, "ifsc_code");
                    FormUtils.putTextViewValue(beneficiaryName, hashMap, "bene_name");

                    hashMap.put("latitude", AppUtils.encrypt(df.format(latitude)));
                    hashMap.put("longitude", AppUtils.encrypt(df.format(longitude)));
                    hashMap.put("ip", AppUtils.encrypt(HashUtils.getIpAddress(INSTPayAddBeneficiary.this)));

                    // Set inside the callback, just before the send, so the response is handled by
                    // the verify branch.
                    requestState = verifyState;
                    new ApiRequest(INSTPayAddBeneficiary.this, INSTPayAddBeneficiary.this, ApiEndpoints.INSTPAY_VERIFY_ACCOUNT, hashMap, INSTPayAddBeneficiary.this, true).send();
                } else {
                    AppUtils.showToast(INSTPayAddBeneficiary.this, MessageType.ERROR, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        // Asks for one update, with a 10 s interval and a 5 s fastest interval; priority 100 is
        // passed as a raw value.
        final LocationRequest locationRequest = new LocationRequest();
        locationRequest.setNumUpdates(1);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(100);

        ArrayList<LocationRequest> list = new ArrayList<>();
        list.add(locationRequest);
        LocationSettingsRequest builder = new LocationSettingsRequest.Builder().addAllLocationRequests(list).build();
        // Location settings are checked against this request first; updates start only when the
        // check succeeds.
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder);
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // This listener is registered with the activity and so runs on the main thread,
                // which makes Looper.myLooper() the main looper for the location callback.
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The failure is cast to ApiException and its status code decides the handling.
                // Codes other than the two cases below are ignored without any message.
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                            // Shows the system dialog that lets the user change the location
                            // settings; the verify flow does not continue from here by itself.
                            resolvableApiException.startResolutionForResult(INSTPayAddBeneficiary.this, 100);
                        } catch (IntentSender.SendIntentException sendEx) {
                            String message = getResources().getString(R.string.unable_to_execute_request);
                            AppUtils.showToast(INSTPayAddBeneficiary.this, MessageType.INFO, message);
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        String message = getResources().getString(R.string.gps_not_enabled);
                        AppUtils.showToast(INSTPayAddBeneficiary.this, MessageType.ERROR, message);
                        break;
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button, closing the screen without setting a result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
