/*
 * Gates a screen behind a four-digit PIN or a biometric check, and moves on only after the server
 * confirms it. PIN digits come from the in-app keyboard into the OtpView. Filling the field or
 * submitting from the keyboard calls submitPin, which posts to verifyPin. A successful fingerprint
 * instead posts to regenerateToken. Both replies arrive in the one onResponse, so requestCode
 * records which request is outstanding. On success the returned token goes into
 * AppUtils.commonToken, and navigateAfterLogin uses isLogin, isRecharge and serviceType, read from
 * the launching Intent in onCreate, to open HomeActivity, return a result to the caller, or just
 * finish.
 */
package com.fennotro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;
import com.fennotro.patil_recharge.R;
import com.fennotro.recharge.DTHCustomerInfo;
import com.fennotro.recharge.ElectricityBill;
import com.fennotro.recharge.Fastag;
import com.fennotro.recharge.GasBillConfirm;
import com.fennotro.recharge.InsuranceConfirm;
import com.fennotro.recharge.LandlineBillConfirm;
import com.fennotro.recharge.MobileRechargeConfirm;
import com.fennotro.views.InAppKeyboard;
import com.fennotro.wallet.money_transfer.InternalPaymentTransfer;
import com.fennotro.wallet.money_transfer.aeps.AEPSFundTransfer;
import com.fennotro.wallet.money_transfer.aeps.SettlementTransfer;
import com.fennotro.wallet.money_transfer.aeps.instant_pay.AEPSSettlement;
import com.fennotro.wallet.money_transfer.dmt.DMTMoneyTransfer;
import com.fennotro.wallet.money_transfer.dmt.eko.EkoMoneyTransfer;
import com.fennotro.wallet.money_transfer.dmt.go_processing.GPMoneyTransfer;
import com.fennotro.wallet.money_transfer.dmt.instant_pay.INSTPayMoneyTransfer;

import app.ui.listeners.PinConfirmListener;
import app.ui.listeners.PinDialogListener;
import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.BooleanCallback;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.UiStyles;
import app.common.ViewUtils;

import java.util.HashMap;
import java.util.concurrent.Executor;

import org.json.JSONObject;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.MaterialDialog;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;

public class EnterPIN extends AppCompatActivity implements BooleanCallback, ResponseListener {

    /**
     * Serves both as the "equal" result of Integer.compareTo in onResponse and as the initial
     * requestCode, meaning no request has been sent yet.
     */
    public static final int ZERO = 0;

    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView forgotPinText, continueToLoginText, fingerprintLoginText;
    /**
     * Both default to false and are set only in onCreate. When the Intent carries "isLogin", any
     * recharge extras are ignored.
     */
    public Boolean isLogin = false, isRecharge = false;
    public String serviceType = "";
    /**
     * requestCode is set to pinRequestCode (1) just before the verifyPin call and to
     * fingerprintRequestCode (2) just before the regenerateToken call. While it is still 0,
     * onResponse ignores every reply.
     */
    public Integer requestCode = ZERO, pinRequestCode = 1, fingerprintRequestCode = 2;

    /**
     * All three objects are rebuilt on each showBiometricPrompt call. They hold nothing between
     * prompts.
     */
    public Executor executor;
    public BiometricPrompt biometricPrompt;
    public BiometricPrompt.PromptInfo promptInfo;

    /**
     * Asks BiometricManager whether weak biometrics can be used and reacts to the status. On
     * success it shows the prompt when doShowPrompt is true. With no hardware, or hardware
     * unavailable, it hides the fingerprint option. With nothing enrolled it offers an enrollment
     * dialog, but only when doShowPrompt is true. Any other status falls through the switch with
     * no action, and exceptions are printed and swallowed.
     */
    public final void checkBiometricSupport(Boolean doShowPrompt) {
        try {
            BiometricManager biometricManager = BiometricManager.from(EnterPIN.this);
            switch (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
                case BiometricManager.BIOMETRIC_SUCCESS:
                    Log.d("MY_APP_TAG", "App can authenticate using biometrics.");
                    if (doShowPrompt){
                        showBiometricPrompt();
                    }
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                    Log.e("MY_APP_TAG", "No biometric features available on this device.");
                    fingerprintLoginText.setVisibility(View.GONE);
                    break;
                case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                    Log.e("MY_APP_TAG", "Biometric features are currently unavailable.");
                    fingerprintLoginText.setVisibility(View.GONE);
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    if (doShowPrompt) {
                        String title = getResources().getString(com.fennotro.patil_recharge.R.string.app_name);
                        String message = getResources().getString(R.string.fingerprint_message);
                        String confirmButton = getResources().getString(R.string.register);
                        AbstractDialog.OnClickListener confirmAction = (dialogInterface, which) -> {
                            ((AbstractDialog) dialogInterface).dismiss();

                            // The settings screen depends on the API level: 30 and up opens
                            // biometric enrollment with the allowed authenticators, 28–29 opens
                            // fingerprint enrollment, and older devices open general security
                            // settings. For example, a device on API 29 gets
                            // ACTION_FINGERPRINT_ENROLL.
                            Intent enrollIntent = null;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                enrollIntent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
                                enrollIntent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED, BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.DEVICE_CREDENTIAL);
                            }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                enrollIntent = new Intent(Settings.ACTION_FINGERPRINT_ENROLL);
                            }else {
                                enrollIntent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                            }

                            startActivityForResult(enrollIntent, 1234);
                        };
                        DialogButton positiveButton = new DialogButton(confirmButton, R.drawable.ic_baseline_add_task_24, confirmAction);

                        String cancelButton = getResources().getString(R.string.no);
                        AbstractDialog.OnClickListener cancelAction = (dialogInterface, which) -> ((AbstractDialog) dialogInterface).dismiss();
                        DialogButton negativeButton = new DialogButton(cancelButton, R.drawable.ic_baseline_close_24, cancelAction);

                        // With setCancelable(false), the dialog closes only through its two
                        // buttons and not through back or an outside tap.
                        MaterialDialog dialog = new MaterialDialog.Builder(EnterPIN.this).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(positiveButton.getTitle(), positiveButton.getIcon(), positiveButton.getOnClickListener()).setNegativeButton(negativeButton.getTitle(), negativeButton.getIcon(), negativeButton.getOnClickListener()).build();
                        dialog.show();
                    }
                    break;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Callbacks run on the main executor, so they can touch the UI directly. An unrecognised
     * finger only shows a toast while the prompt stays open. Errors, including the "login using
     * PIN" negative button, trigger no action and leave PIN entry available.
     */
    public final void showBiometricPrompt() {
        try {
            executor = ContextCompat.getMainExecutor(this);
            biometricPrompt = new BiometricPrompt(EnterPIN.this, executor, new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                }

                @Override
                public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                    // Must be set before send so that onResponse parses the reply as a token
                    // regeneration and not as a PIN check.
                    requestCode = fingerprintRequestCode;
                    HashMap<String, String> params = new HashMap<>();
                    // The flag value goes through AppUtils.encrypt like every other parameter in
                    // these screens.
                    params.put("regenerate_token", AppUtils.encrypt("1"));
                    new ApiRequest(EnterPIN.this, EnterPIN.this, ApiEndpoints.regenerateToken, params, EnterPIN.this, Boolean.TRUE).send();
                }

                @Override
                public void onAuthenticationFailed() {
                    AppUtils.showToast(EnterPIN.this, UiStyles.ERROR,
                            getResources().getString(R.string.authentication_failed));
                }
            });

            String title = getResources().getString(R.string.login_using_fingerprint);
            String subtitle = getResources().getString(R.string.login_using_your_fingerprint_registered_on_device);
            String negativeText = getResources().getString(R.string.login_using_pin);
            // BiometricPrompt requires negative button text when device credentials are not
            // allowed. Without it, build() throws.
            promptInfo = new BiometricPrompt.PromptInfo.Builder().setTitle(title).setSubtitle(subtitle).setNegativeButtonText(negativeText).build();
            biometricPrompt.authenticate(promptInfo);

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_p_i_n);

        otpView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        forgotPinText = findViewById(R.id.tvForgotPIN);
        continueToLoginText = findViewById(R.id.tvContinueToLogin);
        fingerprintLoginText = findViewById(R.id.tvLoginUsingFingerprint);

        // Swallow all touch events on the PIN field
        otpView.setOnTouchListener((view, motionEvent) -> true);

        // Route the in-app keyboard's input to the PIN field
        InputConnection inputConnection = otpView.onCreateInputConnection(new EditorInfo());
        // The keyboard types into the PIN field through this InputConnection. Touches on the field
        // itself are swallowed, so this is the only input path.
        keyboard.setInputConnection(inputConnection);

        // This activity is passed as the keyboard's submit listener. onBooleanResult below submits
        // the PIN only when it receives true.
        keyboard.setSubmitListener(this);

        // If the preference key is absent, fingerprint login is offered by default. If it is
        // present and true, it is offered as well. If it is present and false, the option keeps
        // its layout visibility and no prompt appears. checkBiometricSupport may still hide the
        // option on devices without usable hardware.
        SharedPreferences sharedPreferences = getSharedPreferences("fingerprint_pref", MODE_PRIVATE);
        if (sharedPreferences.contains("login_using_fingerprint")) {
            Boolean loginUsingFingerprint = sharedPreferences.getBoolean("login_using_fingerprint", false);
            if (loginUsingFingerprint) {
                fingerprintLoginText.setVisibility(View.VISIBLE);
                checkBiometricSupport(true);
            }
        } else {
            fingerprintLoginText.setVisibility(View.VISIBLE);
            checkBiometricSupport(true);
        }

        Intent intent = getIntent();
        // Recharge mode needs both "isRecharge" and "ServiceType". With only one of them, the
        // screen behaves as neither login nor recharge and just finishes after verification.
        if (intent.hasExtra("isLogin")) {
            isLogin = intent.getBooleanExtra("isLogin", false);
        } else if (intent.hasExtra("isRecharge") && intent.hasExtra("ServiceType")) {
            isRecharge = intent.getBooleanExtra("isRecharge", false);
            serviceType = intent.getStringExtra("ServiceType");
        }

        // The listener fires once every PIN box is filled. submitPin still checks the length
        // itself.
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String s) {
                submitPin();
            }
        });

        ViewUtils.applyClickEffect(forgotPinText, continueToLoginText, fingerprintLoginText);
    }

    /**
     * Forgot PIN opens on top of this screen, so returning from it comes back here.
     */
    public void onForgotPINClick(View v){
        startActivity(new Intent(EnterPIN.this, ForgotPIN.class));
    }

    /**
     * Asks for confirmation before leaving for login. Both buttons are handled by listener classes
     * that receive this activity.
     */
    public void onContinueToLoginClick(View v){
        String title = getResources().getString(R.string.continue_to_login);
        String message = getResources().getString(R.string.are_you_sure_you_want_to_go_to_login);
        String continueButton = getResources().getString(R.string.continue_1);
        PinConfirmListener confirmAction = new PinConfirmListener(EnterPIN.this);
        DialogButton positiveButton = new DialogButton(continueButton, R.drawable.ic_baseline_exit_to_app_24, confirmAction);

        String cancelButton = getResources().getString(R.string.no);
        PinDialogListener pinCancelAction = new PinDialogListener(EnterPIN.this);
        DialogButton negativeButton = new DialogButton(cancelButton, R.drawable.ic_baseline_close_24, pinCancelAction);

        MaterialDialog dialog = new MaterialDialog.Builder(EnterPIN.this).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(positiveButton.getTitle(), positiveButton.getIcon(), positiveButton.getOnClickListener()).setNegativeButton(negativeButton.getTitle(), negativeButton.getIcon(), negativeButton.getOnClickListener()).build();
        dialog.show();
    }

    /**
     * Runs the same availability check as onCreate. The user sees either the prompt or, with
     * nothing enrolled, the enrollment dialog.
     */
    public void onFingerprintLoginClick(View view){
        try {
            checkBiometricSupport(true);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * In login mode, back asks whether to exit the app. Otherwise the activity closes normally,
     * and the caller gets RESULT_CANCELED because no result was set.
     */
    @Override
    public void onBackPressed() {
        if (isLogin) {
            String title = getResources().getString(R.string.exit);
            String message = getResources().getString(R.string.are_you_sure_you_want_to_exit);
            String exitButton = getResources().getString(R.string.yes);
            AbstractDialog.OnClickListener exitAction = (dialogInterface, which) -> {
                ((AbstractDialog) dialogInterface).dismiss();

                // Exiting sends the user to the home screen, finishes this activity and then ends
                // the whole process with System.exit(0).
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                System.exit(0);
            };
            DialogButton positiveButton = new DialogButton(exitButton, R.drawable.ic_baseline_exit_to_app_24, exitAction);

            String cancelButton = getResources().getString(R.string.no);
            AbstractDialog.OnClickListener cancelAction = (dialogInterface1, which1) -> ((AbstractDialog) dialogInterface1).dismiss();
            DialogButton negativeButton = new DialogButton(cancelButton, R.drawable.ic_baseline_close_24, cancelAction);

            MaterialDialog dialog = new MaterialDialog.Builder(EnterPIN.this).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(positiveButton.getTitle(), positiveButton.getIcon(), positiveButton.getOnClickListener()).setNegativeButton(negativeButton.getTitle(), negativeButton.getIcon(), negativeButton.getOnClickListener()).build();
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Validates the trimmed PIN before sending it. An empty PIN and a length other than 4 give the
     * same toast and refocus the field. For example, "123" is rejected, while " 1234 " trims to
     * "1234" and is sent.
     */
    public final void submitPin(){
        Boolean isValidPin = false;
        if(otpView.getText().toString().trim().equals("")){
            AppUtils.showToast(EnterPIN.this, UiStyles.ERROR, getResources().getString(R.string.please_enter_valid_pin));
            otpView.requestFocus();
        }else{
            if(otpView.getText().toString().trim().length() != 4){
                AppUtils.showToast(EnterPIN.this, UiStyles.ERROR, getResources().getString(R.string.please_enter_valid_pin));
                otpView.requestFocus();
            }else{
                isValidPin = true;
            }
        }

        if(isValidPin){
            // Marks the outstanding request as a PIN check so that onResponse takes the PIN
            // branch.
            requestCode = pinRequestCode;
            HashMap<String, String> params = new HashMap<>();
            params.put("pin", AppUtils.encrypt(otpView.getText().toString().trim()));
            new ApiRequest(EnterPIN.this, EnterPIN.this, ApiEndpoints.verifyPin, params, EnterPIN.this, Boolean.TRUE).send();
        }
    }

    @Override
    public void onResponse(String result, boolean isError) {
        if(!isError){
            // compareTo returns 0 only when the boxed values are equal, which avoids identity
            // comparison of Integer objects.
            if(requestCode.compareTo(pinRequestCode) == ZERO){
                if(result.equals("2")){
                    AppUtils.showToast(EnterPIN.this, UiStyles.ERROR, getResources().getString(R.string.please_enter_valid_pin));
                }else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getString("status").equals(ResponseCode.LOGIN_SUCCESS.toString())){
                            // The token is saved to the shared static field before navigating
                            // away.
                            AppUtils.commonToken = jsonObject.getString("token");
                            navigateAfterLogin();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }else if(requestCode.compareTo(fingerprintRequestCode) == ZERO) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.getString("status").equals(ResponseCode.TOKEN_REGENERATED.toString())){
                        AppUtils.commonToken = jsonObject.getString("token");
                        navigateAfterLogin();
                    }else {
                        AppUtils.showToast(EnterPIN.this, UiStyles.ERROR, getResources().getString(R.string.failed_to_validate_fingerprint));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBooleanResult(Boolean result) {
        if (result) {
            submitPin();
        }
    }

    /**
     * In login mode it opens HomeActivity, passes on the "IsNotification" flag (false when absent)
     * and finishes. In recharge mode, serviceType picks a target class by exact, case-sensitive
     * match, so "GAS" matches but "Gas" does not. An unknown type returns early, and the screen
     * stays open. With neither mode set it simply finishes.
     */
    public final void navigateAfterLogin() {
        if (isLogin) {
            startActivity(new Intent(EnterPIN.this, HomeActivity.class).putExtra("IsNotification", getIntent().getBooleanExtra("IsNotification", false)));
            finish();
        } else {
            if (isRecharge) {
                Intent intent = null;
                if (serviceType.equals("Mobile")) {
                    intent = new Intent(EnterPIN.this, MobileRechargeConfirm.class);
                } else if (serviceType.equals("DTH")) {
                    intent = new Intent(EnterPIN.this, DTHCustomerInfo.class);
                } else if (serviceType.equals("Landline")) {
                    intent = new Intent(EnterPIN.this, LandlineBillConfirm.class);
                } else if (serviceType.equals("Electricity")) {
                    intent = new Intent(EnterPIN.this, ElectricityBill.class);
                } else if (serviceType.equals("GAS")) {
                    intent = new Intent(EnterPIN.this, GasBillConfirm.class);
                } else if (serviceType.equals("Insurance")) {
                    intent = new Intent(EnterPIN.this, InsuranceConfirm.class);
                } else if (serviceType.equals("DMT")) {
                    intent = new Intent(EnterPIN.this, DMTMoneyTransfer.class);
                } else if (serviceType.equals("GP_DMT")) {
                    intent = new Intent(EnterPIN.this, GPMoneyTransfer.class);
                } else if (serviceType.equals("AePS Transfer")) {
                    intent = new Intent(EnterPIN.this, AEPSFundTransfer.class);
                } else if (serviceType.equals("AePS Settlement")) {
                    intent = new Intent(EnterPIN.this, SettlementTransfer.class);
                } else if (serviceType.equals("Internal Payment Transfer")) {
                    intent = new Intent(EnterPIN.this, InternalPaymentTransfer.class);
                } else if (serviceType.equals("InstantPay AePS Settlement")) {
                    intent = new Intent(EnterPIN.this, AEPSSettlement.class);
                } else if (serviceType.equals("INST_PAY_DMT")) {
                    intent = new Intent(EnterPIN.this, INSTPayMoneyTransfer.class);
                } else if (serviceType.equals("Fastag")) {
                    intent = new Intent(EnterPIN.this, Fastag.class);
                } else if (serviceType.equals("EKO_DMT")) {
                    intent = new Intent(EnterPIN.this, EkoMoneyTransfer.class);
                }

                // Without this return, an unmatched serviceType would throw on putExtra. The user
                // instead stays on the PIN screen.
                if (intent == null) {
                    return;
                }

                intent.putExtra("Status", true);
                // setResult does not start the chosen activity. The Intent only travels back to
                // the caller as result data with "Status" true. For example, serviceType "DTH"
                // returns RESULT_OK with an Intent naming DTHCustomerInfo.
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }
}
