/*
 * Runs one AEPS request (balance, mini statement or cash withdrawal, chosen by the AEPSService
 * extra) from a form holding a bank, Aadhaar number, customer mobile, optional amount and a
 * biometric device choice. On create it asks the server for the bank list, and onResponse fills
 * bankList and the quick-pick bank chips while currentStep equals fetchBanksStep. A capture tap
 * validates the form, checks that the device app is installed and that location permission is
 * granted, then setupLocation takes one location fix whose callback asks the chosen RD service for
 * device info (request 0). onActivityResult then starts a fingerprint capture (request 1) and
 * posts it with the form fields and coordinates after setting currentStep to executeStep. The
 * reply becomes a balance dialog, a mini statement screen or a withdrawal result dialog, chosen by
 * aepsService. currentStep is the shared state that routes every reply, so it must be set before
 * each ApiRequest is sent.
 */
package com.fennotro.wallet.money_transfer.aeps.instant_pay;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.patil_recharge.R;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnSuccessListener;
import app.common.AppUtils;
import app.common.ApiRequest;
import app.common.ResponseListener;
import app.common.MessageType;
import app.common.ViewUtils;
import app.common.ApiEndpoints;
import aeps.ActivityCompleteListener;
import aeps.DismissAndFinishListener;
import aeps.ConditionalFinishListener;
import aeps.device.BankItem;
import aeps.device.CaptureLevel;
import aeps.device.CaptureResponse;
import aeps.device.DeviceInfo;
import aeps.device.DeviceDataGroup;
import aeps.device.DeviceInfoItem;
import aeps.device.PidOptionsBuilder;
import aeps.device.RdServiceHelper;
import app.ui.text.FormUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

/**
 * Passes itself as the ResponseListener of both ApiRequest calls it makes, so replies to the
 * bank-list request and the transaction request reach the same onResponse and are told apart only
 * by currentStep.
 */
public class AEPSActivity extends AppCompatActivity implements ResponseListener {

    /**
     * bankNameInput is filled from the SelectBank result or a bank chip, and the capture check
     * compares its text with the names in bankList.
     */
    public EditText bankNameInput, mobileInput, aadhaarInput, amountInput;
    public Button captureButton;
    public ChipGroup deviceGroup, amountGroup, bankGroup;
    public LinearLayout amountView;
    public ImageView sbiLogo, axisLogo, iciciLogo, bobLogo;
    /**
     * Null until a bank is picked through SelectBank (request 3333) or a bank chip; the chip
     * listener sets it back to null when no chip is checked, and the capture request reads its
     * bankIin.
     */
    public BankItem selectedBank = null;
    public static final int NONE = 0;
    /**
     * Device info read from the RD service's INFO reply; it is kept so that the later capture
     * reply (request 1) can be parsed against it.
     */
    public DeviceInfo captureResult;
    /**
     * Full bank list from the bank-list reply, replaced on each such reply; it is handed to
     * SelectBank and used to check the typed bank name before capture.
     */
    public ArrayList<BankItem> bankList = new ArrayList<>();
    /**
     * currentStep starts at 0, which equals neither fetchBanksStep nor executeStep, so a reply
     * arriving then matches no branch of onResponse; aepsService stays 0 unless the AEPSService
     * extra is present.
     */
    public Integer currentStep = 0, aepsService = 0;
    /**
     * The values currentStep takes; they are compared with compareTo, so the match depends on the
     * numbers and not on which Integer object holds them.
     */
    public final Integer fetchBanksStep = 1, executeStep = 2;
    /**
     * The part of bankList whose names match one of four fixed names, ignoring case; only these
     * become chips in bankGroup, and the bank chip listener looks selections up here.
     */
    public ArrayList<BankItem> popularBanks = new ArrayList<>();
    public FusedLocationProviderClient locationClient;
    /**
     * Kept in a field so that the callback can pass itself to removeLocationUpdates after its
     * first result.
     */
    public LocationCallback locationCallback;
    /**
     * Request code for the location permission prompt, matched again in
     * onRequestPermissionsResult.
     */
    public Integer locationPermissionCode = 101;
    /**
     * Stay 0.0 until a fix arrives; the location callback sets both before it launches the
     * device-info step, so the capture request that follows always carries the fix just taken.
     */
    public Double latitude = 0.0, longitude = 0.0;

    /**
     * Checks that the device settings meet a single-update location request, then subscribes; the
     * first result unsubscribes and, when it holds a location, stores it and starts the selected
     * RD service's INFO action. Called from the capture tap, after a permission grant, and after a
     * successful settings resolution.
     */
    public final void setupLocation() {
        locationClient = new FusedLocationProviderClient(this);
        SettingsClient client = new SettingsClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // getLastLocation can be null, and that case is handled below.
                Location currentLocation = locationResult.getLastLocation();
                // Stops updates at once so that this handler acts on a single fix; completion of
                // the removal is reported to ActivityCompleteListener while the RD launch below
                // goes ahead.
                locationClient.removeLocationUpdates(locationCallback).addOnCompleteListener(AEPSActivity.this, new ActivityCompleteListener(AEPSActivity.this));
                if (currentLocation != null) {
                    longitude = currentLocation.getLongitude();
                    latitude = currentLocation.getLatitude();
                    try {
                        Intent rdIntent = new Intent();
                        rdIntent.setAction("in.gov.uidai.rdservice.fp.INFO");
                        // The package comes from the device chip checked at the moment the fix
                        // arrives, not at the moment of the tap.
                        rdIntent.setPackage(getRdServicePackage(deviceGroup.getCheckedChipId()));
                        // Request code 0 routes the RD service's reply to the device-info branch
                        // of onActivityResult.
                        startActivityForResult(rdIntent, 0);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        AppUtils.showToast(AEPSActivity.this, MessageType.WARNING, getResources().getString(R.string.no_application_found_to_perform_this_action));
                    }
                } else {
                    // Without a location no device step is started, so the user must tap capture
                    // again.
                    AppUtils.showToast(AEPSActivity.this, MessageType.WARNING, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };
        // Asks for one update, with intervals of 10000 ms and 5000 ms; setNumUpdates(1) matches
        // the single fix the callback handles.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setNumUpdates(1);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(100);
        ArrayList<LocationRequest> requests = new ArrayList<>();
        requests.add(locationRequest);
        // Wraps the request so the settings client can check whether the current device settings
        // can satisfy it.
        LocationSettingsRequest request = new LocationSettingsRequest.Builder().addAllLocationRequests(requests).build();
        Task<LocationSettingsResponse> responseTask = client.checkLocationSettings(request);
        // Updates start only after the settings check passes; the listener is tied to this
        // activity, and Looper.myLooper() is the looper of the thread running it.
        responseTask.addOnSuccessListener(AEPSActivity.this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });
        // Status codes other than the two handled below end the attempt with no message.
        responseTask.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    // resolution required
                    case 6:
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            // Request code 100 returns the user's answer to onActivityResult,
                            // which reruns setupLocation on RESULT_OK.
                            resolvable.startResolutionForResult(AEPSActivity.this, 100);
                        } catch (IntentSender.SendIntentException sendIntentException) {
                            AppUtils.showToast(AEPSActivity.this, MessageType.ERROR, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    // settings change unavailable
                    case 8502:
                        String gpsNotEnabled = getResources().getString(R.string.gps_not_enabled);
                        AppUtils.showToast(AEPSActivity.this, MessageType.WARNING, gpsNotEnabled);
                        break;
                }
            }
        });
    }

    /**
     * Ignores replies flagged as errors; otherwise currentStep chooses bank-list handling or
     * transaction handling, and for transactions aepsService chooses the result view.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (currentStep.compareTo(fetchBanksStep) == 0) {
                // Both lists are replaced before parsing, so a reply whose status is not "1", or a
                // reply that fails to parse, leaves them empty instead of keeping older entries.
                bankList = new ArrayList<>();
                popularBanks = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A status of "1" means success; any other value shows the reply's message as
                    // a warning.
                    if (jsonObject.getString("status").equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            String bankName = jsonObject.getString("bank_name");
                            String bankIin = jsonObject.getString("bank_iin");
                            BankItem bankItem = new BankItem(bankName, bankIin);
                            bankList.add(bankItem);
                            // Only these four names, ignoring case, become quick-pick chips; every
                            // bank still goes into bankList for SelectBank.
                            if (bankName.equalsIgnoreCase("STATE BANK OF INDIA") || bankName.equalsIgnoreCase("ICICI Bank") || bankName.equalsIgnoreCase("AXIS BANK") || bankName.equalsIgnoreCase("BANK OF BARODA")) {
                                popularBanks.add(bankItem);
                            }
                        }
                    } else {
                        String message = jsonObject.getString("message");
                        AppUtils.showToast(this, MessageType.WARNING, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Clearing first keeps a repeated bank-list reply from adding the chips twice.
                bankGroup.removeAllViews();
                for (int i = 0; i < popularBanks.size(); i++) {
                    // Each chip shows the bank name exactly as the server sent it, and the logo
                    // and bank chip listeners find chips and banks by that text.
                    Chip mChip = (Chip) LayoutInflater.from(this).inflate(R.layout.chip_bank_view, null);
                    mChip.setText(popularBanks.get(i).bankName);
                    bankGroup.addView(mChip);
                }
            } else if (currentStep.compareTo(executeStep) == 0) {
                // Balance enquiry: shows account number and balance in a dialog that can't be
                // cancelled; its OK button is given to DismissAndFinishListener together with this
                // activity and the dialog.
                if (aepsService.compareTo(CaptureLevel.LEVEL_ONE) == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equals("1")) {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                            String accountNumber = jsonObject1.getString("account_no");
                            String balance = jsonObject1.getString("balance");
                            AlertDialog.Builder builder = new AlertDialog.Builder(AEPSActivity.this);
                            View view = LayoutInflater.from(this).inflate(R.layout.balance_enquiry_view, null);
                            TextView tvAccountBalance = view.findViewById(R.id.tvAccountBalance);
                            TextView tvAccountNumber = view.findViewById(R.id.tvAccountNumber);
                            Button btnOK = view.findViewById(R.id.btnOK);
                            tvAccountBalance.setText(balance);
                            tvAccountNumber.setText(accountNumber);
                            // not cancelable, custom content view
                            builder.setCancelable(false);
                            builder.setView(view);
                            AlertDialog dialog = builder.create();
                            // A transparent window background leaves only the inflated layout
                            // visible.
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            // A failure to show is printed, and the OK listener is still attached
                            // after it.
                            try {
                                dialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            btnOK.setOnClickListener(new DismissAndFinishListener(AEPSActivity.this, dialog));
                        } else {
                            String message = jsonObject.getString("message");
                            AppUtils.showToast(this, MessageType.WARNING, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (aepsService.compareTo(CaptureLevel.LEVEL_TWO) == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equals("1")) {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                            String accountNumber = jsonObject1.getString("account_no");
                            String balance = jsonObject1.getString("balance");
                            JSONArray miniStatementArray = jsonObject1.getJSONArray("mini_statement");
                            ArrayList<DeviceDataGroup> miniStatements = new ArrayList<>();
                            for (int i = 0; i < miniStatementArray.length(); i++) {
                                jsonObject = miniStatementArray.getJSONObject(i);
                                String date = jsonObject.getString("date");
                                String txnType = jsonObject.getString("txnType");
                                String amount = jsonObject.getString("amount");
                                String narration = jsonObject.getString("narration");
                                DeviceInfoItem DeviceInfoItem = new DeviceInfoItem(txnType, amount, narration);
                                // First pass finds whether a group with this date exists; the loop
                                // below then finds its index and appends the row to that group's
                                // list.
                                Boolean dateFound = false;
                                for (DeviceDataGroup group : miniStatements) {
                                    if (group.label.equals(date)) {
                                        dateFound = true;
                                        break;
                                    }
                                }
                                if (dateFound) {
                                    //noinspection ForLoopReplaceableByForEach
                                    for (int j = 0; j < miniStatements.size(); j++) {
                                        if (miniStatements.get(j).label.equals(date)) {
                                            DeviceDataGroup group = miniStatements.get(j);
                                            ArrayList<DeviceInfoItem> groupItems = group.items;
                                            groupItems.add(DeviceInfoItem);
                                            group.items = groupItems;
                                            miniStatements.set(j, group);
                                            break;
                                        }
                                    }
                                } else {
                                    ArrayList<DeviceInfoItem> groupItemsList = new ArrayList<>();
                                    groupItemsList.add(DeviceInfoItem);
                                    miniStatements.add(new DeviceDataGroup(date, groupItemsList));
                                }
                            }
                            // The grouped list, account number and balance go to ViewStatement as
                            // extras, and finish() removes this form from the back stack.
                            Intent miniStatementIntent = new Intent(AEPSActivity.this, ViewStatement.class);
                            miniStatementIntent.putExtra("account_no", accountNumber);
                            miniStatementIntent.putExtra("balance", balance);
                            miniStatementIntent.putExtra("mini_statement", miniStatements);
                            startActivity(miniStatementIntent);
                            finish();
                        } else {
                            String message = jsonObject.getString("message");
                            AppUtils.showToast(this, MessageType.WARNING, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (aepsService.compareTo(CaptureLevel.LEVEL_THREE) == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        String amount = "", OPRNumber = "", transactionID = "", balance = "0.00", message = "";
                        if (jsonObject.has("data")) {
                            JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                            amount = jsonObjectData.getString("amount");
                            OPRNumber = jsonObjectData.getString("opr_id");
                            transactionID = jsonObjectData.getString("txn_id");
                            balance = jsonObjectData.getString("balance");
                        }
                        if (jsonObject.has("message")) {
                            message = jsonObject.getString("message");
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(AEPSActivity.this);
                        View view = LayoutInflater.from(this).inflate(R.layout.cash_withdrawal_view, null);
                        FloatingActionButton fab = view.findViewById(R.id.fab);
                        TextView tvAmount = view.findViewById(R.id.tvAmount);
                        TextView tvBankReferenceNumber = view.findViewById(R.id.tvBankReferenceNumber);
                        TextView tvTransactionID = view.findViewById(R.id.tvTransactionID);
                        TextView tvStatus = view.findViewById(R.id.tvStatus);
                        Button btnOK = view.findViewById(R.id.btnOK);
                        TextView tvBalance = view.findViewById(R.id.tvBalance);
                        TextView tvMessage = view.findViewById(R.id.tvMessage);
                        tvAmount.setText(amount);
                        tvBankReferenceNumber.setText(OPRNumber);
                        tvTransactionID.setText(transactionID);
                        tvBalance.setText(balance);
                        tvMessage.setText(message);
                        // Statuses "1", "2" and "3" set success, failed and pending icons, text
                        // and colour; any other value leaves those views as the layout defines
                        // them.
                        if (status.equals("1")) {
                            fab.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                            tvStatus.setText(R.string.transaction_success);
                            tvStatus.setTextColor(ContextCompat.getColor(this, R.color.green));
                        } else if (status.equals("2")) {
                            fab.setImageResource(R.drawable.ic_baseline_cancel_red_24);
                            tvStatus.setText(R.string.transaction_failed);
                            tvStatus.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
                        } else if (status.equals("3")) {
                            fab.setImageResource(R.drawable.ic_baseline_access_time_yellow_24);
                            tvStatus.setText(R.string.transaction_pending);
                            tvStatus.setTextColor(ContextCompat.getColor(this, R.color.yellow));
                        }
                        // not cancelable, custom content view
                        builder.setCancelable(false);
                        builder.setView(view);
                        AlertDialog dialog = builder.create();
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        try {
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Unlike the balance dialog, the OK listener also receives the status, so
                        // what happens after OK can depend on the result.
                        btnOK.setOnClickListener(new ConditionalFinishListener(AEPSActivity.this, dialog, status));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Request codes: 0 is RD device info, 1 is fingerprint capture, 3 is a scanned Aadhaar number,
     * 3333 is the chosen bank, and 100 is the location settings answer. Errors in the first two
     * are printed, and the later checks still run.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // RD service device info result
            if (requestCode == 0) {
                RdServiceHelper helper = new RdServiceHelper();
                // A null result, for example when the RD app returns no usable data, stops the
                // flow before capture.
                captureResult = helper.readDeviceInfo(AEPSActivity.this, data);
                if (captureResult != null) {
                    PidOptionsBuilder pidOptionsBuilder = new PidOptionsBuilder();
                    PidOptionsBuilder.fCount = "1";
                    PidOptionsBuilder.fType = "0";
                    PidOptionsBuilder.format = "0";
                    PidOptionsBuilder.posh = "1";
                    PidOptionsBuilder.timeout = "15000";
                    PidOptionsBuilder.wadh = "";
                    PidOptionsBuilder.env = "P";
                    pidOptionsBuilder.buildXml();

                    Intent captureIntent = new Intent();
                    captureIntent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                    // The capture options are sent as this literal XML; the values set on
                    // PidOptionsBuilder above are not read in this method.
                    captureIntent.putExtra("PID_OPTIONS", "<PidOptions ver=\"1.0\"><Opts env=\"P\" fCount=\"1\" fType=\"0\" iCount=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"15000\" posh=\"UNKNOWN\"  /></PidOptions>");
                    captureIntent.setPackage(getRdServicePackage(deviceGroup.getCheckedChipId()));
                    // Request code 1 sends the capture reply to the branch below.
                    startActivityForResult(captureIntent, 1);
                }
            }
            // fingerprint capture result
            else if (requestCode == 1) {
                RdServiceHelper helper = new RdServiceHelper();
                // Parsing uses captureResult from the device-info step, so that step must have
                // finished in this same activity instance.
                CaptureResponse response = helper.parseCaptureResult(AEPSActivity.this, data, captureResult);
                if (response != null) {
                    // A notification sound plays once a capture has parsed, before the request is
                    // sent.
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                    r.play();
                    DecimalFormat df = new DecimalFormat("#,##0.0000", DecimalFormatSymbols.getInstance(Locale.US));
                    // Coordinates are sent with exactly 4 decimal places, for example 18.5204303
                    // becomes "18.5204", with US separators whatever the device's language.
                    df.setMinimumFractionDigits(4);
                    df.setMaximumFractionDigits(4);
                    HashMap<String, String> map = new HashMap<>();
                    // Services other than cash withdrawal still send an amount, fixed at "0".
                    String amount = "0";
                    if (aepsService.compareTo(CaptureLevel.LEVEL_THREE) == 0) {
                        amount = amountInput.getText().toString().trim();
                    }
                    map.put("amount", AppUtils.encrypt(amount));
                    map.put("aadhaar_uid", AppUtils.encrypt(aadhaarInput.getText().toString().trim()));
                    // selectedBank is non-null here because the capture tap only goes ahead after
                    // that check, and only the bank chip listener can clear it later.
                    map.put("bankiin", AppUtils.encrypt(selectedBank.bankIin));
                    map.put("latitude", AppUtils.encrypt(df.format(latitude)));
                    map.put("longitude", AppUtils.encrypt(df.format(longitude)));
                    map.put("mobile", AppUtils.encrypt(mobileInput.getText().toString().trim()));
                    map.put("service", AppUtils.encrypt(aepsService.toString()));
                    map.put("pidDataType", AppUtils.encrypt(response.dataType));
                    map.put("pidData", AppUtils.encrypt(response.data));
                    map.put("ci", AppUtils.encrypt(response.ci));
                    map.put("dc", AppUtils.encrypt(response.dc));
                    map.put("dpId", AppUtils.encrypt(response.dpId));
                    map.put("errCode", AppUtils.encrypt(response.errCode));
                    map.put("errInfo", AppUtils.encrypt(response.errInfo));
                    map.put("fCount", AppUtils.encrypt(response.fCount));
                    map.put("hmac", AppUtils.encrypt(response.hmac));
                    map.put("iCount", AppUtils.encrypt(response.iCount));
                    map.put("mc", AppUtils.encrypt(response.mc));
                    map.put("mi", AppUtils.encrypt(response.mi));
                    map.put("nmPoints", AppUtils.encrypt(response.nmPoints));
                    map.put("pCount", AppUtils.encrypt(response.pCount));
                    map.put("pType", AppUtils.encrypt(response.pType));
                    map.put("qScore", AppUtils.encrypt(response.qScore));
                    map.put("rdsId", AppUtils.encrypt(response.rdsId));
                    map.put("rdsVer", AppUtils.encrypt(response.rdsVer));
                    map.put("sessionKey", AppUtils.encrypt(response.sessionKey));
                    // The srno field is filled from the capture's additionalInfo.
                    map.put("srno", AppUtils.encrypt(response.additionalInfo));
                    // The device model name is sent as user_agent.
                    map.put("user_agent", AppUtils.encrypt(Build.MODEL));
                    map.put("bank_name", AppUtils.encrypt(bankNameInput.getText().toString().trim()));
                    // Must be set before sending so that the reply is handled as a transaction and
                    // not as a bank list.
                    currentStep = executeStep;
                    ApiRequest apiRequest = new ApiRequest(AEPSActivity.this, this, ApiEndpoints.AEPS_TRANSACTION, map, AEPSActivity.this, true);
                    apiRequest.send();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // scanned Aadhaar number
        if (requestCode == 3) {
            if (resultCode == RESULT_OK && data != null) {
                String aadhaarNumber = data.getStringExtra("AadhaarNumber");
                aadhaarInput.setText(aadhaarNumber);
            }
        }
        // selected bank
        else if (requestCode == 3333) {
            if (resultCode == RESULT_OK && data != null) {
                // The chosen bank comes back as a serializable "Bank" extra and its name is copied
                // into the bank field.
                selectedBank = (BankItem) data.getSerializableExtra("Bank");
                bankNameInput.setText(selectedBank.bankName);
            }
        }
        // location settings resolution result
        else if (requestCode == 100) {
            // On RESULT_OK the whole location step starts over; a cancel only shows a warning.
            if (resultCode == RESULT_OK) {
                setupLocation();
            } else if (resultCode == RESULT_CANCELED) {
                AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.location_is_required_for_this_transaction));
            }
        }
    }

    /**
     * Validates in a fixed order and stops at the first failure: bank chosen, bank name found in
     * bankList, Aadhaar present and 12 characters, mobile present, 10 characters and valid, a
     * positive amount for cash withdrawal, and a device chip checked. Only then does it check the
     * device app and location permission.
     */
    public void onCaptureFingerprintClick(View view) {
        Double amount;
        try {
            // Text that doesn't parse becomes 0, so for example "abc" fails the amount check while
            // "0.5" passes it.
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = 0d;
        }
        Boolean flag = false;
        if (selectedBank == null) {
            bankNameInput.setError(getResources().getString(R.string.please_enter_bank));
            bankNameInput.requestFocus();
        } else {
            // The name in the field must equal a trimmed bankList name exactly, so a bank chosen
            // before the list arrived, or a name that was edited, is rejected.
            String bankName = FormUtils.getTextViewString(bankNameInput);
            Boolean bankFound = false;
            // bankList is empty until the bank-list reply arrives, so no bank is found before
            // then.
            for (int i = 0; i < bankList.size(); i++) {
                String name = bankList.get(i).bankName.trim();
                if (name.equals(bankName)) {
                    bankFound = true;
                }
            }
            if (bankFound) {
                if (FormUtils.textViewEquals(aadhaarInput, "")) {
                    aadhaarInput.setError(getResources().getString(R.string.please_enter_aadhar_number));
                    aadhaarInput.requestFocus();
                } else if (FormUtils.getEditTextLength(aadhaarInput) != 12) {
                    aadhaarInput.setError(getResources().getString(R.string.please_enter_valid_aadhar_number));
                    aadhaarInput.requestFocus();
                } else if (FormUtils.textViewEquals(mobileInput, "")) {
                    mobileInput.setError(getResources().getString(R.string.please_enter_customer_mobile_number));
                    mobileInput.requestFocus();
                } else if (FormUtils.getEditTextLength(mobileInput) != 10 || !FormUtils.isValidEditText(mobileInput)) {
                    mobileInput.setError(getResources().getString(R.string.please_enter_valid_customer_mobile_number));
                    mobileInput.requestFocus();
                } else if (aepsService.compareTo(CaptureLevel.LEVEL_THREE) == 0 && amount.compareTo(0D) <= 0) {
                    amountInput.setError(getResources().getString(R.string.please_enter_amount));
                    amountInput.requestFocus();
                } else if (deviceGroup.getCheckedChipId() == -1) {
                    AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_device));
                } else {
                    flag = true;
                }
            } else {
                bankNameInput.setError(getResources().getString(R.string.please_enter_valid_bank));
                bankNameInput.requestFocus();
            }
        }
        if (flag) {
            String pkg = getRdServicePackage(deviceGroup.getCheckedChipId());
            // If the RD app for the chosen device is missing, its store page opens instead and the
            // flow stops.
            if (AppUtils.isPackageInstalled(this, pkg)) {
                // Both coarse and fine location are requested under locationPermissionCode; the
                // answer arrives in onRequestPermissionsResult, which then calls setupLocation.
                if (ContextCompat.checkSelfPermission(AEPSActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(AEPSActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                        ActivityCompat.requestPermissions(AEPSActivity.this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, locationPermissionCode);
                    } else {
                        ActivityCompat.requestPermissions(AEPSActivity.this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, locationPermissionCode);
                    }
                } else {
                    setupLocation();
                }
            } else {
                openPlayStore(pkg);
            }
        }
    }

    /**
     * Only the first grant result is checked; for locationPermissionCode that is the
     * coarse-location entry. A denial for a known code shows a toast, and any other code returns
     * with nothing shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == locationPermissionCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setupLocation();
                return;
            }
        } else if (requestCode == 6874) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The camera grant continues straight into the scan, returning under request code
                // 3.
                Intent intent = new Intent(this, BarcodeScanner.class);
                startActivityForResult(intent, 3);
                return;
            }
        } else {
            return;
        }
        AppUtils.showToast(this, MessageType.NOTICE, getResources().getString(R.string.permission_denied));
    }

    /**
     * Maps a device chip id to the package of its RD service app; any other id, including no
     * selection, returns the initial value.
     */
    public final String getRdServicePackage(int checkedChipId) {
        String pkg = "";
        if (checkedChipId == R.id.chipMantra) {
            pkg = "com.mantra.rdservice";
        } else if (checkedChipId == R.id.chipMorpho) {
            pkg = "com.scl.rdservice";
        } else if (checkedChipId == R.id.chipStartek) {
            pkg = "com.acpl.registersdk";
        } else if (checkedChipId == R.id.chipTatvik) {
            pkg = "com.tatvik.bio.tmf20";
        } else if (checkedChipId == R.id.chipEvolute) {
            pkg = "com.evolute.rdservice";
        } else if (checkedChipId == R.id.chipSecuGen) {
            pkg = "com.secugen.rdservice";
        }
        return pkg;
    }

    /**
     * Opens the store listing for the given package through an ACTION_VIEW intent.
     */
    public final void openPlayStore(String pkg) {
        Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
        playStoreIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
        startActivity(playStoreIntent);
    }

    /**
     * Binds views and listeners, reads the service type, and sets currentStep before sending the
     * bank-list request so that its reply is parsed as a bank list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aepsactivity);

        getSupportActionBar().setTitle(R.string.aeps);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bankNameInput = findViewById(R.id.txtBank);
        mobileInput = findViewById(R.id.txtMobileNumber);
        aadhaarInput = findViewById(R.id.txtAadhaarNumber);
        captureButton = findViewById(R.id.btnCaptureFingerprint);
        amountView = findViewById(R.id.amountView);
        amountInput = findViewById(R.id.txtAmount);
        deviceGroup = findViewById(R.id.chip_group);
        amountGroup = findViewById(R.id.cgAmount);
        bankGroup = findViewById(R.id.cgBank);
        bobLogo = findViewById(R.id.ivBOB);
        iciciLogo = findViewById(R.id.ivICICI);
        axisLogo = findViewById(R.id.ivAxis);
        sbiLogo = findViewById(R.id.ivSBI);

        // Each logo checks the chip with a fixed name, and the bank chip listener then sets
        // selectedBank. The match is exact and case-sensitive, unlike the filter that built the
        // chips, and before the list arrives no chip exists, so nothing happens.
        sbiLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < bankGroup.getChildCount(); i++) {
                    Chip chip = ((Chip) bankGroup.getChildAt(i));
                    if (chip.getText().equals("STATE BANK OF INDIA")) {
                        chip.setChecked(true);
                        break;
                    }
                }
            }
        });

        axisLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < bankGroup.getChildCount(); i++) {
                    Chip chip = ((Chip) bankGroup.getChildAt(i));
                    if (chip.getText().equals("AXIS BANK")) {
                        chip.setChecked(true);
                        break;
                    }
                }
            }
        });

        iciciLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < bankGroup.getChildCount(); i++) {
                    Chip chip = ((Chip) bankGroup.getChildAt(i));
                    if (chip.getText().equals("ICICI Bank")) {
                        chip.setChecked(true);
                        break;
                    }
                }
            }
        });

        bobLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < bankGroup.getChildCount(); i++) {
                    Chip chip = ((Chip) bankGroup.getChildAt(i));
                    if (chip.getText().equals("BANK OF BARODA")) {
                        chip.setChecked(true);
                        break;
                    }
                }
            }
        });

        Intent intent = getIntent();
        if (intent.hasExtra("AEPSService")) {
            // Without the extra, aepsService stays 0, the title stays the AEPS title and the
            // amount view stays visible.
            aepsService = intent.getIntExtra("AEPSService", 0);
            if (aepsService.compareTo(CaptureLevel.LEVEL_ONE) == 0) {
                getSupportActionBar().setTitle(R.string.balance_enquiry);
                // Balance enquiry and mini statement hide the amount view; their capture request
                // sends an amount of "0".
                amountView.setVisibility(View.GONE);
            } else if (aepsService.compareTo(CaptureLevel.LEVEL_TWO) == 0) {
                getSupportActionBar().setTitle(R.string.mini_statement);
                amountView.setVisibility(View.GONE);
            } else if (aepsService.compareTo(CaptureLevel.LEVEL_THREE) == 0) {
                getSupportActionBar().setTitle(R.string.cash_withdrawal);
            }
        }

        ViewUtils.applyClickEffect(captureButton);
        currentStep = fetchBanksStep;
        ApiRequest apiRequest = new ApiRequest(AEPSActivity.this, this, ApiEndpoints.AEPS_BANK_LIST, new HashMap<>(), this, true);
        apiRequest.send();
        // Picking a device chip whose RD app isn't installed opens its store page at once, before
        // any capture is tried.
        deviceGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup cg, int i) {
                String pkg = getRdServicePackage(i);
                if (!AppUtils.isPackageInstalled(AEPSActivity.this, pkg)) {
                    openPlayStore(pkg);
                }
            }
        });
        // Preset amount chips overwrite the amount field; an unmatched id, such as the one sent
        // when a chip is unchecked, clears it.
        amountGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup chipGroup, int checkedId) {
                String amount = "";
                if (checkedId == R.id.chip500) {
                    amount = "500";
                } else if (checkedId == R.id.chip1000) {
                    amount = "1000";
                } else if (checkedId == R.id.chip2000) {
                    amount = "2000";
                } else if (checkedId == R.id.chip3000) {
                    amount = "3000";
                } else if (checkedId == R.id.chip5000) {
                    amount = "5000";
                } else if (checkedId == R.id.chip10000) {
                    amount = "10000";
                }
                amountInput.setText(amount);
            }
        });
        // A checked chip sets selectedBank to the popularBanks entry with the same name, or to
        // null if none matches, and mirrors it in the bank field; unchecking clears both.
        bankGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup chipGroup, int checkedId) {
                if (checkedId != ChipGroup.NO_ID) {
                    Chip chip = bankGroup.findViewById(checkedId);
                    String bankName = chip.getText().toString();
                    BankItem bankItem = null;
                    for (int i = 0; i < popularBanks.size(); i++) {
                        BankItem tmpBankItem = popularBanks.get(i);
                        if (bankName.equals(tmpBankItem.bankName)) {
                            bankItem = tmpBankItem;
                            break;
                        }
                    }
                    selectedBank = bankItem;
                    if (selectedBank != null) {
                        bankNameInput.setText(selectedBank.bankName);
                    } else {
                        bankNameInput.setText("");
                    }
                } else {
                    selectedBank = null;
                    bankNameInput.setText("");
                }
            }
        });
        // Only a finger lifted at or right of the end drawable's width from the view's right edge
        // opens the scanner, asking for the camera first if needed; returning true consumes that
        // tap, and every other touch passes through.
        aadhaarInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // tap on the right-hand drawable opens the barcode scanner
                if (event.getAction() == MotionEvent.ACTION_UP && event.getRawX() >= (aadhaarInput.getRight() - aadhaarInput.getCompoundDrawables()[2].getBounds().width())) {
                    if (ContextCompat.checkSelfPermission(AEPSActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(AEPSActivity.this, Manifest.permission.CAMERA)) {
                            ActivityCompat.requestPermissions(AEPSActivity.this, new String[]{Manifest.permission.CAMERA}, 6874);
                        } else {
                            ActivityCompat.requestPermissions(AEPSActivity.this, new String[]{Manifest.permission.CAMERA}, 6874);
                        }
                    } else {
                        Intent intent = new Intent(AEPSActivity.this, BarcodeScanner.class);
                        startActivityForResult(intent, 3);
                    }
                    return true;
                }
                return false;
            }
        });
        // Opens SelectBank with the full bankList, which is empty until the bank-list reply
        // arrives; the choice returns under request code 3333.
        bankNameInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AEPSActivity.this, SelectBank.class);
                intent.putExtra("BankList", bankList);
                startActivityForResult(intent, 3333);
            }
        });
    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
