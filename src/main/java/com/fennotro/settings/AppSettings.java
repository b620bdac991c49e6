/*
 * Shows and edits three app settings. On creation the two switches are set from their preference
 * files before their listeners are attached, and each toggle then writes its key straight back
 * with apply(). The fingerprint switch is locked off when the device reports no usable biometric
 * and the setting is not already on. The language row opens SelectLanguage, and onResume, which
 * runs after onCreate and again on every return, writes the current language's name into the row.
 */
package com.fennotro.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.biometric.BiometricManager;

import com.fennotro.patil_recharge.R;

import app.common.AppUtils;
import app.common.MessageType;
import app.common.ViewUtils;

/**
 * App settings: whether payments ask for the PIN (pin_pref validate_pin, read by the confirm
 * screens), whether the PIN screen offers the fingerprint (fingerprint_pref
 * login_using_fingerprint, read by EnterPIN), and the app language.
 */
public class AppSettings extends AppCompatActivity {

    public SwitchCompat validatePinSwitch, fingerprintSwitch;
    public LinearLayout languageLayout;
    public TextView languageText, fingerprintMessageText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);

        getSupportActionBar().setTitle(R.string.app_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        validatePinSwitch = findViewById(R.id.switchValidatePin);
        fingerprintSwitch = findViewById(R.id.switchFingerprint);
        fingerprintMessageText = findViewById(R.id.tvFingerprintMessage);
        languageLayout = findViewById(R.id.language_layout);
        languageText = findViewById(R.id.tvLanguage);

        // Missing settings read as the screens read them: the PIN is asked, the fingerprint is off.
        final SharedPreferences pinPref = getSharedPreferences("pin_pref", MODE_PRIVATE);
        // Both preference objects are final because the anonymous listeners below read them.
        final SharedPreferences fingerprintPref = getSharedPreferences("fingerprint_pref", MODE_PRIVATE);
        // The listeners are attached only after these setChecked calls, so loading the stored
        // values neither writes them back nor shows the PIN toast.
        validatePinSwitch.setChecked(pinPref.getBoolean("validate_pin", true));
        fingerprintSwitch.setChecked(fingerprintPref.getBoolean("login_using_fingerprint", false));

        validatePinSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // apply() writes the preference in the background; the toast picks its text from
                // the new state, so turning the switch off says the PIN will not be asked.
                pinPref.edit().putBoolean("validate_pin", isChecked).apply();
                AppUtils.showToast(AppSettings.this, MessageType.SUCCESS, getResources().getString(isChecked ? R.string.pin_will_be_asked_for_payments : R.string.pin_will_not_be_asked_for_payments));
            }
        });

        // The fingerprint can be turned on only where the device has one enrolled.
        boolean canUseFingerprint = BiometricManager.from(this).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
        // A switch that is already on stays enabled even without a usable fingerprint, so the
        // setting can still be turned off; for example, with no fingerprint enrolled and the
        // switch on, this block is skipped.
        if (!canUseFingerprint && !fingerprintSwitch.isChecked()) {
            fingerprintSwitch.setEnabled(false);
            fingerprintMessageText.setText(R.string.fingerprint_not_available);
        }
        fingerprintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // No toast here; the new value is simply stored for EnterPIN to read.
                fingerprintPref.edit().putBoolean("login_using_fingerprint", isChecked).apply();
            }
        });

        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AppSettings.this, SelectLanguage.class));
            }
        });
        ViewUtils.applyClickEffect(languageLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on return from the language screen.
        String languageCode = AppUtils.getLanguageCode(this);
        // Only the codes "hi" and "mr" get their own name; any other code, including null since
        // equals is called on the literal, shows English.
        if ("hi".equals(languageCode)) {
            languageText.setText(R.string.language_hindi);
        } else if ("mr".equals(languageCode)) {
            languageText.setText(R.string.language_marathi);
        } else {
            languageText.setText(R.string.language_english);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
