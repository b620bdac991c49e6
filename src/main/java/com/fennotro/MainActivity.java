/*
 * Acts as the splash and auto-login entry point. After a three-second delay it checks connectivity
 * and loads remote config. It then either shows a blocking system-down dialog or moves on to
 * language choice and login. Login tries a saved Google account first, falls back to saved mobile
 * credentials, and otherwise opens the start or login screen. Each network call goes through
 * ApiRequest with this activity as the ResponseListener, and the requestState field tells
 * onResponse which request a reply belongs to, so it is set before send(). A successful login
 * stores the customer id and token in AppUtils statics and starts ApiKeysTask.
 */
package com.fennotro;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.fennotro.patil_recharge.R;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.MaterialDialog;
import app.ui.listeners.MainFailureListener;
import app.ui.listeners.MainTaskListener;
import app.common.ApiEndpoints;
import app.common.ApiKeysTask;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.HashUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;

public class MainActivity extends AppCompatActivity implements ResponseListener {
    public static final int defaultRequestCode = 0;

    /**
     * Set from the launching intent's IsNotification extra and passed to ApiKeysTask after a
     * successful mobile login.
     */
    public Boolean isNotification = false;
    /**
     * Holds loginMode or googleLoginMode for the request in flight. onResponse compares it by
     * value with compareTo, since these are boxed Integers. It starts at 0, which matches neither
     * mode, so a reply arriving before any login request is ignored.
     */
    public Integer requestState = 0;
    public final Integer loginMode = 1, googleLoginMode = 2;
    /**
     * Decrypted Google account email, kept between loginWithGoogle and the googleLogin reply so
     * saveGoogleLogin can store it again.
     */
    public String email = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Enables Crashlytics collection explicitly on every launch.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        Intent intent = getIntent();
        if (intent.hasExtra("IsNotification")) {
            isNotification = intent.getBooleanExtra("IsNotification", false);
        }

        TextView textVersion = findViewById(R.id.textView);
        textVersion.setVisibility(View.GONE);

        // Keeps the splash layout on screen for 3000 ms before any checks run; this Handler is
        // created on the main thread, so startAppFlow runs on the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                startAppFlow();
            }
        }, 3000L);
    }

    /**
     * Runs the launch sequence. It is re-entered from the retry button and from the settings
     * screen result (request code 101), so it can run several times in one session.
     */
    public final void startAppFlow()
    {
        // With no network, a non-cancelable dialog offers retry or system settings, and nothing
        // else proceeds until connectivity returns.
        if (!HashUtils.isNetworkAvailable(this)) {
            String title = getResources().getString(R.string.no_internet);
            String message = getResources().getString(R.string.no_internet_msg);

            DialogButton retryButton = new DialogButton(getResources().getString(R.string.retry), R.drawable.ic_baseline_replay_24, new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface item, int position) {
                    ((AbstractDialog) item).dismiss();
                    // Retry re-runs the whole flow, so a device that is still offline gets a fresh
                    // dialog.
                    startAppFlow();
                }
            });
            DialogButton settingsButton = new DialogButton(getResources().getString(R.string.go_to_settings), R.drawable.ic_baseline_settings_24, new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface item, int position) {
                    // API 29 and above opens the connectivity panel as an overlay without
                    // dismissing the dialog. Older versions dismiss it and open a settings screen
                    // for request code 101, and onActivityResult then calls startAppFlow again.
                    if (android.os.Build.VERSION.SDK_INT >= 29) {
                        Intent intent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                        startActivity(intent);
                    } else {
                        ((AbstractDialog) item).dismiss();
                        Intent intent;
                        // API 26 to 28 open wireless settings; anything lower opens the general
                        // settings screen.
                        if (android.os.Build.VERSION.SDK_INT >= 26) {
                            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        } else {
                            intent = new Intent(Settings.ACTION_SETTINGS);
                        }
                        startActivityForResult(intent, 101);
                    }
                }
            });

            MaterialDialog confirmationDialog = new MaterialDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(retryButton.getTitle(), retryButton.getIcon(), retryButton.getOnClickListener()).setNegativeButton(settingsButton.getTitle(), settingsButton.getIcon(), settingsButton.getOnClickListener()).build();
            confirmationDialog.show();
        } else {
            try {
                // Remote config gets a zero minimum fetch interval, so each launch fetches fresh
                // values. The fetch result is handled asynchronously by MainTaskListener and
                // MainFailureListener.
                FirebaseApp.initializeApp(this);
                FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
                configSettings.setMinimumFetchIntervalInSeconds(0L);
                // Apply the settings on the remote config executor
                mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings.build());
                // Local XML defaults supply values until fetched values are activated.
                mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
                mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new MainTaskListener(this)).addOnFailureListener(new MainFailureListener(this));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // getBoolean returns whichever value is active at this moment, independent of when the
            // fetch started above completes. Any exception leaves the flag false, and the flow
            // continues.
            Boolean isAppOff = false;
            try {
                isAppOff = FirebaseRemoteConfig.getInstance().getBoolean("turn_app_off");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When turn_app_off is true, a non-cancelable dialog with the system_down_view layout
            // is shown and the flow stops here.
            if (isAppOff) {
                // System is down view
                String customerId = AppUtils.customerId;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                final View view = LayoutInflater.from(this).inflate(R.layout.system_down_view, null);

                builder.setView(view);
                builder.setCancelable(false);

                Dialog dialog = builder.create();
                // The transparent window background lets the inflated layout draw its own shape.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                try {
                    // show() is wrapped because it can throw if the activity window is no longer
                    // valid.
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A saved language code means language choice is done, so the locale is applied
                // and login starts. Without it, ChooseLanguage runs for request code 1, and login
                // resumes only when it returns RESULT_OK.
                SharedPreferences sharedPref = getSharedPreferences("language_pref", MODE_PRIVATE);
                if (sharedPref.contains("language_code")) {
                    String languageCode = sharedPref.getString("language_code", "en");
                    AppUtils.setLocale(this, languageCode);
                    loginWithGoogle();
                } else {
                    Intent intent = new Intent(this, ChooseLanguage.class);
                    startActivityForResult(intent, 1);
                }
            }
        }
    }

    /**
     * Dispatches on requestState. loginMode replies are matched against fixed ResponseCode
     * strings, each of which maps to an error toast and the login screen; anything else is parsed
     * as JSON. googleLoginMode replies either fall back to mobile login on responseCode35 or are
     * parsed as JSON.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        // Failed requests are dropped silently, leaving the splash screen showing.
        if (!isError) {
            if (requestState.compareTo(loginMode) == 0) {
                // Replies that equal one of these code strings are handled without any JSON
                // parsing.
                if (response.equals(ResponseCode.responseCode3.toString())) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.account_deactive));
                    openLoginScreen();
                } else if (response.equals(ResponseCode.responseCode2.toString())) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.something_went_wrong));
                    openLoginScreen();
                } else if (response.equals(ResponseCode.responseCode4.toString())) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_password));
                    openLoginScreen();
                } else if (response.equals(ResponseCode.responseCode5.toString())) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_mobile_number));
                    openLoginScreen();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        // A non-success status, or a JSON parse error, shows an error and opens
                        // the login screen.
                        if (status.equals(ResponseCode.responseCode1.toString())) {
                            // On success the credentials go into AppUtils statics for later
                            // requests, and ApiKeysTask starts with the notification flag from the
                            // launch intent.
                            AppUtils.customerId = jsonObject.getString("customer_id");
                            AppUtils.commonToken = jsonObject.getString("token");
                            ApiKeysTask apiKeysTask = new ApiKeysTask(false, isNotification);
                            apiKeysTask.execute(this, this);
                        } else {
                            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.something_went_wrong));
                            openLoginScreen();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.something_went_wrong));
                        openLoginScreen();
                    }
                }
            } else if (requestState.compareTo(googleLoginMode) == 0) {
                // responseCode35 moves the flow on to stored mobile credentials. Example:
                // googleLogin replies with that code, loginWithMobile sets requestState to
                // loginMode and sends the login request, and that reply is handled by the
                // loginMode branch above.
                if (response.equals(ResponseCode.responseCode35.toString())) {
                    loginWithMobile();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        if (status.equals("1")) {
                            String customer_id = jsonObject.getString("customer_id");
                            String token = jsonObject.getString("token");
                            // The password returned by the server is stored by saveGoogleLogin
                            // together with the email held in the email field.
                            String password = jsonObject.getString("password");
                            saveGoogleLogin(customer_id, token, email, password);
                        } else {
                            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.something_went_wrong));
                            openLoginScreen();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.something_went_wrong));
                        openLoginScreen();
                    }
                }
            }
        }
    }

    /**
     * The Google path runs only when both is_google_login and email are stored and the flag is
     * true; every other case falls through to loginWithMobile.
     */
    public final void loginWithGoogle() {
        SharedPreferences sharedPreferences = getSharedPreferences("google_login_pref", MODE_PRIVATE);
        if (sharedPreferences.contains("is_google_login") && sharedPreferences.contains("email")) {
            Boolean isGoogleLogin = sharedPreferences.getBoolean("is_google_login", false);
            if (isGoogleLogin) {
                // The stored email is decrypted into the email field, then re-encrypted for the
                // request body.
                email = AppUtils.decrypt(sharedPreferences.getString("email", ""));

                HashMap<String, String> postData = new HashMap<>();
                postData.put("email", AppUtils.encrypt(email));

                // Set before send() so that onResponse routes the reply to the googleLogin branch.
                requestState = googleLoginMode;
                ApiRequest apiRequest = new ApiRequest(this, this, ApiEndpoints.googleLogin, postData, this, true);
                apiRequest.send();
            } else {
                loginWithMobile();
            }
        } else {
            loginWithMobile();
        }
    }

    /**
     * Requires both username and password in login_pref. Each value is decrypted, then
     * re-encrypted for the post body along with the device IP and model.
     */
    public final void loginWithMobile() {
        SharedPreferences sharedPreferences = getSharedPreferences("login_pref", MODE_PRIVATE);
        if (sharedPreferences.contains("username") && sharedPreferences.contains("password")) {
            String encryptedMobileNumber = sharedPreferences.getString("username", "");
            String encryptedPassword = sharedPreferences.getString("password", "");
            String username = AppUtils.decrypt(encryptedMobileNumber);
            String password = AppUtils.decrypt(encryptedPassword);

            HashMap<String, String> postData = new HashMap<>();
            postData.put("mobile_number", AppUtils.encrypt(username));
            postData.put("password", AppUtils.encrypt(password));
            postData.put("ip", AppUtils.encrypt(HashUtils.getIpAddress(this)));
            postData.put("latitude", AppUtils.encrypt(""));
            postData.put("longitude", AppUtils.encrypt(""));
            postData.put("device_name", AppUtils.encrypt(Build.MODEL));

            // Marks the next reply as a login reply before the request is sent.
            requestState = loginMode;
            ApiRequest apiRequest = new ApiRequest(this, this, ApiEndpoints.login, postData, this, false);
            apiRequest.send();
        } else {
            // With no stored credentials, an absent is_first_app_open or a true value opens
            // StartActivity; only an explicit false opens LoginActivity. Every branch finishes
            // this activity, so back does not return to the splash.
            sharedPreferences = getSharedPreferences("app_open_pref", MODE_PRIVATE);
            if (sharedPreferences.contains("is_first_app_open")) {
                Boolean isFirstAppOpen = sharedPreferences.getBoolean("is_first_app_open", true);
                if (isFirstAppOpen) {
                    Intent intent = new Intent(this, StartActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            } else {
                Intent intent = new Intent(this, StartActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Shared exit for login errors; finishing here removes the splash from the back stack.
     */
    public final void openLoginScreen() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Puts the credentials in AppUtils statics, writes them encrypted to google_login_pref, then
     * starts ApiKeysTask. commit() writes synchronously, so the preferences are stored before the
     * task begins. The password goes under the pass key, which loginWithGoogle does not read.
     */
    public final void saveGoogleLogin(String customer_id, String token, String email, String password) {
        // Save login details to pref
        AppUtils.customerId = customer_id;
        AppUtils.commonToken = token;

        SharedPreferences sharedPreferences = getSharedPreferences("google_login_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("is_google_login", true);
        editor.putString("email", AppUtils.encrypt(email));
        editor.putString("pass", AppUtils.encrypt(password));
        editor.commit();

        ApiKeysTask apiKeysTask = new ApiKeysTask(false, false);
        apiKeysTask.execute(this, this);
    }

    /**
     * Request code 1 is ChooseLanguage and resumes login only on RESULT_OK. Request code 101 is
     * the settings screen opened from the offline dialog, and any result from it re-runs
     * startAppFlow.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            loginWithGoogle();
        } else if (requestCode == 101) {
            startAppFlow();
        }
    }
}
