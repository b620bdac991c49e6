/*
 * Runs one settlement as a chain of asynchronous steps. The balance loads on open, and a click
 * checks the amount against that shown balance. Location permission is then asked for if needed
 * and one location fix is taken. The PIN screen opens for a result, and only a confirmed PIN sends
 * the settlement. Both server calls share onResponse, and requestState records which one is in
 * flight so its reply is parsed correctly.
 */
package com.fennotro.wallet.money_transfer.aeps.instant_pay;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.fennotro.EnterPIN;
import com.fennotro.patil_recharge.R;

import aeps.SettlementCompleteListener;
import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.ResponseListener;
import app.common.ViewUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Settles the AePS wallet to the member's bank account (InstantPay). The amount is checked
 * against the AePS balance; the device position is taken, the PIN asked, and then the
 * settlement request goes out with the chosen mode.
 */
public class AEPSSettlement extends AppCompatActivity implements ResponseListener {

    public TextView aepsBalanceText;
    public EditText amountInput;
    public RadioButton impsRadio, neftRadio;
    public Button settleButton;

    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;
    /**
     * These stay zero until a fix arrives; they are sent only afterwards, since the PIN screen
     * opens from inside the location callback.
     */
    public double latitude = 0.0, longitude = 0.0;

    /**
     * Set just before each request is sent; onResponse reads it to tell a balance reply from a
     * settlement reply.
     */
    public Integer requestState = 0;
    private static final int STATE_BALANCE = 1, STATE_SETTLE = 2;
    private static final int PIN = 9874, PERMISSION = 1001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aeps_settlement);

        getSupportActionBar().setTitle(R.string.aeps_settlement);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        aepsBalanceText = findViewById(R.id.tvAEPSBalance);
        amountInput = findViewById(R.id.txtAmount);
        impsRadio = findViewById(R.id.rbIMPS);
        neftRadio = findViewById(R.id.rbNEFT);
        settleButton = findViewById(R.id.btnSettle);

        // IMPS is preselected, so the mode sent is IMPS unless NEFT is chosen.
        impsRadio.setChecked(true);
        settleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSettleClick();
            }
        });
        ViewUtils.applyClickEffect(settleButton);

        requestState = STATE_BALANCE;
        new ApiRequest(this, this, ApiEndpoints.WALLET_DETAILS, new HashMap<>(), this, true).send();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Any text that is not a plain number, including an empty field, becomes zero, which
     * onSettleClick treats as no amount entered.
     */
    public final BigDecimal toAmount(String value) {
        try {
            return new BigDecimal(value);
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    public final void onSettleClick() {
        BigDecimal amount = toAmount(amountInput.getText().toString().trim());
        if (amount.compareTo(BigDecimal.ZERO) <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (amount.compareTo(toAmount(aepsBalanceText.getText().toString().trim())) > 0) {
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.your_wallet_balance_is_low));
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION);
        } else {
            requestLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION) {
            // An empty result array, as when the request is interrupted, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocation();
            } else {
                AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.unable_to_fetch_location));
            }
        }
    }

    /**
     * Takes one position fix; the PIN screen opens once it is known.
     */
    public final void requestLocation() {
        locationClient = new FusedLocationProviderClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                // Updates are removed as soon as the first result arrives, so the PIN screen opens
                // once per request; SettlementCompleteListener is attached to the removal task.
                locationClient.removeLocationUpdates(locationCallback).addOnCompleteListener(AEPSSettlement.this, new SettlementCompleteListener(AEPSSettlement.this));
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    Intent intent = new Intent(AEPSSettlement.this, EnterPIN.class);
                    intent.putExtra("isRecharge", true);
                    intent.putExtra("ServiceType", "InstantPay AePS Settlement");
                    startActivityForResult(intent, PIN);
                } else {
                    AppUtils.showToast(AEPSSettlement.this, MessageType.WARNING, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };
        LocationRequest locationRequest = new LocationRequest();
        // A single high-accuracy update is asked for, wanted within about 10 s and not more often
        // than every 5 s.
        locationRequest.setNumUpdates(1);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Looper.myLooper() is the main looper here, since this runs from a click or permission
        // callback, so onLocationResult can update views and start activities.
        locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settlement goes out only when the PIN screen returns OK with Status true; a
        // cancelled or failed PIN sends nothing.
        if (requestCode == PIN && resultCode == RESULT_OK && data != null && data.getBooleanExtra("Status", false)) {
            HashMap<String, String> params = new HashMap<>();
            // The amount sent is the trimmed text the member typed, not the parsed value, and
            // every field goes through AppUtils.encrypt.
            params.put("amount", AppUtils.encrypt(amountInput.getText().toString().trim()));
            params.put("transfer_type", AppUtils.encrypt("bank"));
            params.put("mode", AppUtils.encrypt(impsRadio.isChecked() ? "IMPS" : "NEFT"));
            params.put("latitude", AppUtils.encrypt(String.valueOf(latitude)));
            params.put("longitude", AppUtils.encrypt(String.valueOf(longitude)));
            requestState = STATE_SETTLE;
            new ApiRequest(this, this, ApiEndpoints.AEPS_SETTLEMENT_TRANSFER, params, this, true).send();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (isError) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (requestState == STATE_BALANCE) {
                // Written as plain two-place text, e.g. "1234.5" becomes "1234.50", because
                // onSettleClick parses this label back as the balance limit.
                aepsBalanceText.setText(toAmount(jsonObject.optString("aeps_balance")).setScale(2, RoundingMode.HALF_UP).toPlainString());
            } else if (requestState == STATE_SETTLE) {
                // getString throws if status or message is missing, and the catch only logs it, so
                // no toast appears.
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                // Status "1" is a settled request, as for the wallet settlement.
                if (status.equals("1")) {
                    AppUtils.showToast(this, MessageType.SUCCESS, message);
                    // Closing on success means the same settlement cannot be sent again from this
                    // screen.
                    finish();
                } else {
                    AppUtils.showToast(this, MessageType.ERROR, message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
