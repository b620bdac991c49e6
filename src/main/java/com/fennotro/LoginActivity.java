/*
 * Runs the sign-in screen, with two ways in. For a mobile login, the mobile number and password
 * are checked, location permission and device settings are secured, and one location fix is taken;
 * then the encrypted credentials, IP, coordinates and device model go to the login endpoint. For
 * Google sign-in, the Google account is exchanged for a Firebase user, and its email goes to the
 * Google login endpoint; if that user is unregistered, the registration screen opens and its
 * result is posted to the register endpoint. Every server reply arrives in onResponse, which picks
 * its branch from requestState, set just before each send. Successful logins put the customer id
 * and token into static AppUtils fields and hand off to SessionStarter.
 */
package com.fennotro;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.fennotro.b2c.UserRegistration;
import com.fennotro.patil_recharge.R;
import com.fennotro.settings.FAQ;
import com.fennotro.settings.Support;

import app.common.HashUtils;
import app.ui.text.FormUtils;
import app.ui.listeners.AppConstants;
import app.ui.listeners.LoginCompleteListener;
import app.ui.listeners.LoginFailureListener;
import app.ui.listeners.LoginSuccessListener;
import app.ui.listeners.WhatsAppShareClickListener;
import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.SessionStarter;
import app.common.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.MaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;

public class LoginActivity extends AppCompatActivity implements ResponseListener {

    public EditText mobileNumberInput, passwordInput;
    public TextView forgotPasswordText, registerText;
    public LinearLayout faqLayout, contactLayout, emailLayout, demoLayout;
    public CheckBox termsCheckBox;
    public Button loginButton;
    public AppCompatButton googleSignInButton;

    /**
     * Starts at 0, which matches no branch in onResponse, so a reply arriving before any
     * assignment is ignored. Each send overwrites the value, so the last assignment decides how
     * the next reply is read.
     */
    public Integer requestState = 0;
    /**
     * Compared with compareTo in onResponse, so the numeric values must stay distinct.
     */
    public final Integer STATE_LOGIN = 1,  STATE_SUPPORT = 2, STATE_GOOGLE_SIGN_IN = 3, STATE_REGISTER = 4;

    /**
     * Filled only after Firebase sign-in succeeds. The Google sign-in branch of onResponse reads
     * it to build the registration intent and to supply the email for saveLoginAndProceed.
     */
    public FirebaseUser currentUser;

    public FusedLocationProviderClient fusedLocationClient;
    public LocationCallback locationCallback;

    /**
     * Passed to requestPermissions in onLoginClick and matched in onRequestPermissionsResult;
     * other request codes are ignored there.
     */
    public Integer locationPermissionRequestCode = 101;

    /**
     * Holds the email returned by the registration screen until the register reply arrives,
     * because that reply does not repeat it.
     */
    public String email = "";

    /**
     * Binds the views, localises and links the terms label, sets live validation on the mobile
     * field, and fires the support-info request. This is the first assignment of requestState.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mobileNumberInput = findViewById(R.id.txtLoginID);
        passwordInput = findViewById(R.id.txtPassword);
        forgotPasswordText = findViewById(R.id.tvForgotPassword);
        registerText = findViewById(R.id.tvRegister);
        loginButton = findViewById(R.id.btnLogin);
        faqLayout = findViewById(R.id.faq_layout);
        contactLayout = findViewById(R.id.contact_layout);
        emailLayout = findViewById(R.id.email_layout);
        demoLayout = findViewById(R.id.demo_layout);
        termsCheckBox = findViewById(R.id.cbTerms);
        LinearLayout registerLayout = findViewById(R.id.registerLayout);

        googleSignInButton = findViewById(R.id.googleSignInButton);
        // Hidden at start-up; no code in this class makes it visible again.
        googleSignInButton.setVisibility(View.GONE);

        String termsAndConditions = "Terms and Conditions";
        // For language codes "hi" (Hindi) and "mr" (Marathi) a localised phrase replaces the
        // English label. The replacement must match text that appears inside the checkbox label so
        // that setClickableLinks can find it.
        if (AppUtils.getLanguageCode(this).equals("hi")) {
            termsAndConditions = "नियम और शर्तों";
        }
        else if(AppUtils.getLanguageCode(this).equals("mr")){
            termsAndConditions = "अटी व शर्तींशी";
        }

        // Tapping the label text opens the terms page in WebViewActivity, with the title taken
        // from resources and the URL from AppConstants.
        Pair<String, View.OnClickListener> termsPair = new Pair<>(termsAndConditions, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                intent.putExtra("Url", AppConstants.TERMS_AND_CONDITIONS_URL);
                startActivity(intent);
            }
        });
        AppUtils.setClickableLinks(termsCheckBox, termsPair);

        registerText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        mobileNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so an invalid number shows the error at once and keeps
                // focus in the field, before the login button is pressed.
                if (!FormUtils.isValidEditText(mobileNumberInput)) {
                    mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumberInput.requestFocus();
                }
            }
        });

        ViewUtils.applyClickEffect(forgotPasswordText, registerText, loginButton, faqLayout, contactLayout, emailLayout, demoLayout, googleSignInButton);

        // The support contacts shown at the foot of the screen; the reply fills them in the
        // STATE_SUPPORT branch of onResponse.
        requestState = STATE_SUPPORT;
        new ApiRequest(this, this, ApiEndpoints.SUPPORT_INFO, new HashMap<>(), LoginActivity.this, true).send();
    }

    /**
     * Handles three request codes. 6487 is the registration screen started from the Google branch
     * of onResponse. 1 is the Google account picker from onGoogleSignInClick. 100 is the
     * location-settings dialog from checkLocationSettings.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 6487) {

            if (resultCode == RESULT_OK) {

                if (data != null) {
                    // Each value is encrypted with AppUtils.encrypt before it is sent. The email
                    // is also kept in the field, because the STATE_REGISTER branch passes it to
                    // saveLoginAndProceed.
                    String name = data.getStringExtra("Name");
                    email = data.getStringExtra("Email");
                    String mobile = data.getStringExtra("Mobile");
                    String customerType = data.getStringExtra("CustomerType");
                    HashMap<String, String> params = new HashMap<>();
                    params.put("first_name", AppUtils.encrypt(name));
                    params.put("email", AppUtils.encrypt(email));
                    params.put("mobile", AppUtils.encrypt(mobile));
                    params.put("customer_type", AppUtils.encrypt(customerType));

                    // The seven business and address fields are added only when all seven extras
                    // are present. If even one is missing, only the four base fields are sent.
                    if (data.hasExtra("address") && data.hasExtra("village") && data.hasExtra("pincode") && data.hasExtra("taluka") && data.hasExtra("district") && data.hasExtra("state") && data.hasExtra("business_name")) {
                        params.put("address", AppUtils.encrypt(data.getStringExtra("address")));
                        params.put("village", AppUtils.encrypt(data.getStringExtra("village")));
                        params.put("pincode", AppUtils.encrypt(data.getStringExtra("pincode")));
                        params.put("taluka", AppUtils.encrypt(data.getStringExtra("taluka")));
                        params.put("district", AppUtils.encrypt(data.getStringExtra("district")));
                        params.put("state", AppUtils.encrypt(data.getStringExtra("state")));
                        params.put("business_name", AppUtils.encrypt(data.getStringExtra("business_name")));
                    }

                    // Set before send() so that the reply is routed to the register branch.
                    requestState = STATE_REGISTER;
                    ApiRequest apiRequest = new ApiRequest(this, this, ApiEndpoints.REGISTER, params, LoginActivity.this, true);
                    apiRequest.send();
                }
            }
        }
        else if (requestCode == 1) {
            //Activity for Result for Sign In
            Task<GoogleSignInAccount> completedTask = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when the picker fails or is cancelled. The catch
                // below only prints the trace, and the user sees no message.
                GoogleSignInAccount account = completedTask.getResult(ApiException.class);
                String idToken = account.getIdToken();
                // The Google ID token becomes a Firebase credential; no access token is passed.
                // The token is present only because onGoogleSignInClick asked for it with
                // requestIdToken.
                AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
                // The listener is tied to this activity, so it is not called once the activity has
                // stopped.
                FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        currentUser = FirebaseAuth.getInstance().getCurrentUser();

                        HashMap<String, String> params = new HashMap<>();
                        params.put("email", AppUtils.encrypt(currentUser.getEmail()));

                        // Set before send() so that onResponse routes the reply to the Google
                        // sign-in branch.
                        requestState = STATE_GOOGLE_SIGN_IN;
                        ApiRequest apiRequest = new ApiRequest(this, this, ApiEndpoints.googleLogin, params, LoginActivity.this, true);
                        apiRequest.send();
                    }
                    else {
                        AppUtils.showToast(LoginActivity.this, MessageType.ERROR, getResources().getString(R.string.authentication_failed));
                    }
                });
            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.
                e.printStackTrace();
            }
        }
        else if (requestCode == 100) {
            //Gps enabled
            if (resultCode == RESULT_OK) {
                // All required changes were successfully made

                checkLocationSettings();
            }
            else if (resultCode == RESULT_CANCELED) {
                // The user was asked to change settings, but chose not to
                AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.location_is_required_for_login_into_app));
            }
        }
    }

    /**
     * Replaces the normal back action with a confirmation dialog. The dialog is not cancelable, so
     * the user must press one of its two buttons.
     */
    @Override
    public void onBackPressed() {
        final String Title = getResources().getString(R.string.exit);
        final String Message = getResources().getString(R.string.are_you_sure_you_want_to_exit);

        AbstractDialog.OnClickListener listener = new AbstractDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                ((AbstractDialog) dialogInterface).dismiss();

                // Yes sends the user to the home screen, finishes this activity and then ends the
                // process with System.exit. No further lifecycle code runs after that.
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                finish();
                System.exit(0);
            }
        };
        DialogButton positiveButton = new DialogButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_exit_to_app_24, listener);

        DialogButton negativeButton = new DialogButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                ((AbstractDialog) dialogInterface).dismiss();
            }
        });

        MaterialDialog confirmationDialog = new MaterialDialog.Builder(this).setTitle(Title).setMessage(Message).setCancelable(false).setPositiveButton(positiveButton.getTitle(), positiveButton.getIcon(), positiveButton.getOnClickListener()).setNegativeButton(negativeButton.getTitle(), negativeButton.getIcon(), negativeButton.getOnClickListener()).build();
        confirmationDialog.show();
    }

    /**
     * Asks for the email and an ID token for the configured web client id. The picker's result
     * returns to onActivityResult with request code 1.
     */
    public void onGoogleSignInClick(View V) {
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this, signInOptions);
        // The chosen account comes back to onActivityResult with request code 1.
        startActivityForResult(signInClient.getSignInIntent(), 1);
    }

    /**
     * Validates the form, then secures location permission. The login request is not sent here; it
     * is sent later from the location callback in checkLocationSettings.
     */
    public void onLoginClick(View V) {
        String mobile = FormUtils.getTextViewString(mobileNumberInput);
        String password = FormUtils.getTextViewString(passwordInput);

        Boolean result = true;

        // The checks run in order and only the first failure is reported. For example, mobile
        // "98765" fails the length check; a valid number with password "abc" fails the minimum
        // length; a valid form with the box unticked gets a toast.
        if (mobile.equals("")) {
            result = false;
            mobileNumberInput.setError(getString(R.string.please_enter_mobile_number));
            mobileNumberInput.requestFocus();
        }
        else if (!((mobile.length() == 10) && (AppUtils.isValidMobile(mobile)))) {
            result = false;
            mobileNumberInput.setError(getString(R.string.please_enter_valid_mobile_number));
            mobileNumberInput.requestFocus();
        }
        else if (password.equals("")) {
            result = false;
            passwordInput.setError(getString(R.string.enter_password));
            passwordInput.requestFocus();
        }
        else if (password.length() < 8) {
            result = false;
            passwordInput.setError(getResources().getString(R.string.please_enter_valid_password));
            passwordInput.requestFocus();
        }
        else if (!termsCheckBox.isChecked()) {
            result = false;
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_check_terms_and_conditions));
        }

        if (result) {
            // Without permission, the flow continues in onRequestPermissionsResult. With it, the
            // flow goes straight to the settings check.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION);

                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        locationPermissionRequestCode);
            }
            else {
                checkLocationSettings();
            }
        }
    }

    /**
     * Replies flagged as errors are ignored completely. All other replies are dispatched by
     * requestState, so the reply is matched to whichever request last set that field.
     */
    @Override
    public void onResponse(String response, boolean isError) {

        if (!isError) {

            if(requestState.compareTo(STATE_LOGIN) == 0){

                // Bare response codes are compared as whole strings before any JSON parsing. Each
                // one maps to its own error toast.
                if(response.equals(ResponseCode.ACCOUNT_DEACTIVE.toString())){//deactive
                    AppUtils.showToast(LoginActivity.this, MessageType.ERROR, getResources().getString(R.string.account_deactive));
                }
                else if(response.equals(ResponseCode.SOMETHING_WENT_WRONG.toString())){//something went wrong
                    AppUtils.showToast(LoginActivity.this, MessageType.ERROR, getResources().getString(R.string.something_went_wrong));
                }
                else if(response.equals(ResponseCode.INVALID_PASSWORD.toString())){//password incorrect
                    AppUtils.showToast(LoginActivity.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_password));
                }
                else if(response.equals(ResponseCode.MOBILE_NOT_FOUND.toString())){//mobile number not found
                    AppUtils.showToast(LoginActivity.this, MessageType.ERROR, getResources().getString(R.string.mobile_number_not_found));
                }
                else {
                    try {
                        // Any other reply must be a JSON object. Only a status equal to
                        // ResponseCode.SUCCESS continues; other statuses and parse failures end
                        // without a message.
                        JSONObject jsonObject = new JSONObject(response);

                        String status = jsonObject.getString("status");
                        if (status.equals(ResponseCode.SUCCESS.toString())) {

                            AppUtils.customerId = jsonObject.getString("customer_id");
                            AppUtils.commonToken = jsonObject.getString("token");
                            Boolean auth = false;
                            // The optional auth flag is true only for the string "1", and false
                            // when the key is absent. It becomes SessionStarter's second argument.
                            if (jsonObject.has("auth")) {
                                auth = jsonObject.getString("auth").equals("1");
                            }

                            // Stores the trimmed field values, the same text the location callback
                            // read when it built the request.
                            AppUtils.saveLoginCredentials(LoginActivity.this, mobileNumberInput.getText().toString().trim(), passwordInput.getText().toString().trim());

                            SessionStarter sessionStarter = new SessionStarter(true, auth);
                            sessionStarter.start(LoginActivity.this, LoginActivity.this);
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            else if(requestState.compareTo(STATE_SUPPORT) == 0) {
                try {

                    JSONObject jsonObject = new JSONObject(response);

                    String customerSupport =  "" + jsonObject.getString("customer_support");
                    String salesSupport =  "" + jsonObject.getString("sales_support");
                    String whatsappSupport =  "" + jsonObject.getString("whatsapp_support");

                    String supportEmail =  "" + jsonObject.getString("support_email");
                    String salesEmail =  "" + jsonObject.getString("sales_email");

                    String address =  "" + jsonObject.getString("address");

                    TextView tvCustomerCare = findViewById(R.id.tvCustomerCare);
                    TextView tvWhatsAppSupport = findViewById(R.id.tvWhatsAppSupport);
                    TextView tvEmail = findViewById(R.id.tvEmail);

                    // Only the first number of a comma-separated list is shown. For example, "111,
                    // 222" becomes "111".
                    if (customerSupport.contains(",")) {
                        customerSupport = customerSupport.split(",")[0].trim();
                    }

                    tvCustomerCare.setText(customerSupport);
                    tvWhatsAppSupport.setText(whatsappSupport);
                    tvEmail.setText(supportEmail);

                    tvWhatsAppSupport.setOnClickListener(new WhatsAppShareClickListener(LoginActivity.this, tvWhatsAppSupport));

                }
                catch(JSONException ex) {
                    ex.printStackTrace();
                }
            }
            else if (requestState.compareTo(STATE_GOOGLE_SIGN_IN) == 0) {
                // An unregistered Google user goes to UserRegistration with the Firebase profile
                // data; a missing photo URL is sent as "". The result comes back in
                // onActivityResult with code 6487.
                if (response.equals(ResponseCode.GOOGLE_USER_NOT_REGISTERED.toString())) {

                    if (currentUser != null) {
                        Intent intent = new Intent(this, UserRegistration.class);
                        intent.putExtra("DisplayName", currentUser.getDisplayName());
                        intent.putExtra("Email", currentUser.getEmail());
                        intent.putExtra("IsEmailVerified", currentUser.isEmailVerified());
                        intent.putExtra("PhoneNumber", currentUser.getPhoneNumber());
                        intent.putExtra("PhotoUrl", currentUser.getPhotoUrl() != null ? currentUser.getPhotoUrl().toString() : "");
                        startActivityForResult(intent, 6487);
                    }
                }
                else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        // Here the status is compared with the literal "1", not with
                        // ResponseCode.SUCCESS. The broad catch also covers a missing key or a
                        // null currentUser.
                        if (status.equals("1")) {

                            String customerId = jsonObject.getString("customer_id");
                            String commonToken = jsonObject.getString("token");
                            String password = jsonObject.getString("password");

                            saveLoginAndProceed(customerId, commonToken, currentUser.getEmail(), password);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            else if (requestState.compareTo(STATE_REGISTER) == 0) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {

                        String customerId = jsonObject.getString("customer_id");
                        String commonToken = jsonObject.getString("token");
                        String password = jsonObject.getString("password");

                        // Uses the email kept from the registration result in onActivityResult.
                        saveLoginAndProceed(customerId, commonToken, email, password);
                    }
                    else {
                        AppUtils.showToast(LoginActivity.this, MessageType.WARNING, getResources().getString(R.string.registration_failed));
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Called from onLoginClick, from onRequestPermissionsResult and after a successful settings
     * resolution. It checks that device settings allow a high-accuracy request; if they do, it
     * asks for updates, and the first fix sends the login.
     */
    public final void checkLocationSettings() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(LoginActivity.this);
        SettingsClient settingsClient = LocationServices.getSettingsClient(LoginActivity.this);

        // A new callback is made on every call, and the field is overwritten.
        // removeLocationUpdates inside it uses the field, which refers to the callback of the
        // latest call.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();

                // Updates are removed as soon as a fix arrives. The outcome of that removal goes
                // to the three listener objects, separately from the login request below.
                Task<Void> locationUpdatesTask = fusedLocationClient.removeLocationUpdates(locationCallback);
                locationUpdatesTask.addOnCompleteListener(LoginActivity.this, new LoginCompleteListener(LoginActivity.this));
                locationUpdatesTask.addOnSuccessListener(LoginActivity.this, new LoginSuccessListener(LoginActivity.this));
                locationUpdatesTask.addOnFailureListener(LoginActivity.this, new LoginFailureListener(LoginActivity.this));

                // With no location, only a warning toast is shown and nothing is sent.
                if (location != null) {
                    Double longitude = location.getLongitude();
                    Double latitude = location.getLatitude();

                    HashMap<String, String> params = new HashMap<>();
                    // The mobile number is added through FormUtils under "mobile_number". Every
                    // other value is encrypted here with AppUtils.encrypt.
                    FormUtils.putTextViewValue(mobileNumberInput, params, "mobile_number");
                    params.put("password", AppUtils.encrypt(passwordInput.getText().toString().trim()));

                    params.put("ip", AppUtils.encrypt(HashUtils.getIpAddress(LoginActivity.this)));
                    params.put("latitude", AppUtils.encrypt(latitude.toString()));
                    params.put("longitude", AppUtils.encrypt(longitude.toString()));
                    params.put("device_name", AppUtils.encrypt(Build.MODEL));

                    requestState = STATE_LOGIN;
                    ApiRequest apiRequest = new ApiRequest(LoginActivity.this, LoginActivity.this, ApiEndpoints.LOGIN, params, LoginActivity.this, true);
                    apiRequest.send();
                }
                else {
                    AppUtils.showToast(LoginActivity.this, MessageType.WARNING, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        // Uses high accuracy, a 10-second interval and a 5-second fastest interval.
        // setNumUpdates(1) means at most one fix is delivered to the callback.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        locationRequest.setNumUpdates(1);

        List<LocationRequest> requests = new ArrayList<>();
        requests.add(locationRequest);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addAllLocationRequests(requests);

        Task<LocationSettingsResponse> locationSettingsResponseTask = settingsClient.checkLocationSettings(builder.build());
        locationSettingsResponseTask.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {

                // The success listener runs on the main thread, so Looper.myLooper() delivers
                // location results on the main looper.
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });
        // The failure is cast to ApiException to read its status code. RESOLUTION_REQUIRED opens
        // the system dialog, whose answer returns with code 100. SETTINGS_CHANGE_UNAVAILABLE shows
        // a warning. Any other code does nothing.
        locationSettingsResponseTask.addOnFailureListener(this, e -> {
            int statusCode = ((ApiException)e).getStatusCode();

            switch(statusCode) {
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    ResolvableApiException resolvable = (ResolvableApiException)e;
                    try {
                        resolvable.startResolutionForResult(LoginActivity.this, 100);
                    } catch (IntentSender.SendIntentException sendEx) {
                        AppUtils.showToast(LoginActivity.this, MessageType.ALERT, getResources().getString(R.string.unable_to_execute_request));
                    }
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    String errorMessage = getResources().getString(R.string.gps_not_enabled);
                    AppUtils.showToast(LoginActivity.this, MessageType.WARNING, errorMessage);
                    break;
            }
        });
    }

    /**
     * Reacts only to the location request code. Because a single permission is requested, only
     * grantResults[0] is checked, and an empty array counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == locationPermissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                checkLocationSettings();
            }
            else {

                AppUtils.showToast(LoginActivity.this, MessageType.ERROR, getResources().getString(R.string.permission_denied));
            }
        }
    }

    /**
     * Shared by the Google login and registration paths; the mobile login path uses SessionStarter
     * directly. It stores the id and token statically and records the Google login flag with the
     * encrypted email and password. commit() writes these synchronously, so they are saved before
     * the session starts, which always passes false as the auth flag.
     */
    public final void saveLoginAndProceed(String customerId, String commonToken, String email, String password) {

        AppUtils.customerId = customerId;
        AppUtils.commonToken = commonToken;

        AppUtils.showToast(LoginActivity.this, MessageType.SUCCESS, getResources().getString(R.string.login_successful));

        SharedPreferences sharedPreferences = getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("is_google_login", true);
        editor.putString("email", AppUtils.encrypt(email));
        editor.putString("pass", AppUtils.encrypt(password));
        editor.commit();

        SessionStarter sessionStarter = new SessionStarter(true, false);
        sessionStarter.start(LoginActivity.this, LoginActivity.this);
    }

    /**
     * Opens the same Support screen as onContactClick, with an extra "email" entry set to "email".
     */
    public void onEmailClick(View v) {
        Intent intent = new Intent(LoginActivity.this, Support.class);
        intent.putExtra("email", "email");
        startActivity(intent);
    }

    public void onDemoClick(View v) {

    }

    public void onFAQClick(View v) {
        startActivity(new Intent(LoginActivity.this, FAQ.class));
    }
    
    public void onContactClick(View v) {
        startActivity(new Intent(LoginActivity.this, Support.class));
    }

    /**
     * Password recovery goes through VerifyMobile, and new accounts through
     * CustomerMobileVerification. Neither screen returns a result to this activity.
     */
    public void onForgotPasswordClick(View v) {
        startActivity(new Intent(LoginActivity.this, VerifyMobile.class));
    }

    public void onRegisterClick(View v) {
        startActivity(new Intent(LoginActivity.this, CustomerMobileVerification.class));
    }
}
