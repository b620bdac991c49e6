/*
 * Sends one encrypted POST request through Volley and routes the decrypted answer. The constructor
 * can show a non-cancellable progress dialog at once. send() then builds the request; its
 * getParams() decrypts the caller's values, adds session fields, and encrypts the whole JSON body
 * with a hash beside it. The answer is decrypted and compared with ResponseCode control codes:
 * some are handled here with a toast, logout or PIN screen, and the rest go to the
 * ResponseListener. hideProgress runs first on both the success and the error callback, so the
 * dialog closes once Volley answers either way.
 */
package app.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.fennotro.EnterPIN;
import com.fennotro.patil_recharge.R;

import app.ui.listeners.AppConstants;
import app.common.HashUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest {
    public Context context;
    public String endpoint;
    public ResponseListener listener;
    public HashMap<String, String> params;
    public Boolean showProgress;
    public Dialog progressDialog;

    public Activity activity;

    public ApiRequest(Context context, Activity activity, String endpoint, HashMap<String, String> params, ResponseListener listener, Boolean showProgress) {
        this.context = context;
        this.endpoint = endpoint;
        this.params = params;
        this.listener = listener;
        this.showProgress = showProgress;
        this.activity = activity;

        // The dialog appears when the object is built, not in send(), so an instance built with
        // showProgress true must be sent, since only its callbacks dismiss the dialog.
        if(showProgress) {
            if (progressDialog == null) {
                progressDialog = new Dialog(this.context);
                progressDialog.setContentView(R.layout.progress_dialog);
                progressDialog.setCancelable(false);
                // A transparent window background lets only the layout's own content show instead
                // of the default dialog frame.
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            // A show() failure is printed and the request still goes ahead, just without a visible
            // dialog.
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dismisses only when progress was asked for and the dialog is still on screen; a dismiss
     * failure is printed instead of thrown.
     */
    public static void hideProgress(ApiRequest apiRequest) {
        if (apiRequest.showProgress) {
            Dialog progressDialog = apiRequest.progressDialog;
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    apiRequest.progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void send() {
        // VolleySingleton gets the application context rather than the caller's context.
        com.android.volley.RequestQueue requestQueue = VolleySingleton.getInstance(context.getApplicationContext()).createRequestQueue();
        com.android.volley.Request<String> stringRequest = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, endpoint,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String strResult) {
                        hideProgress(ApiRequest.this);
                        // A null result from AppUtils.decrypt is treated as a decryption failure
                        // by the final else branch.
                        String response = AppUtils.decrypt(strResult);
                        if(response != null) {
                            // Control codes are compared as the decimal text of the Integer
                            // constants, so a code such as "10" or "-14" matches only when it is
                            // the whole decrypted body.
                            if(response.equals(ResponseCode.invalidRequestCode.toString()) || response.equals(ResponseCode.invalidRequestAltCode.toString())) {
                                // This branch, the server-error branch and the decryption-failure
                                // branch fall through to the listener call after the chain, which
                                // gets an empty response with the error flag set.
                                AppUtils.showToast(context, UiStyles.errorStyle, context.getResources().getString(R.string.invalid_request));
                            }
                            else if(response.equals(ResponseCode.serverErrorCode.toString())) {
                                AppUtils.showToast(context, UiStyles.errorStyle, context.getResources().getString(R.string.something_went_wrong));
                            }
                            else if(response.equals(ResponseCode.pinRequiredCode.toString())) {
                                // The listener hears of an error before the PIN screen starts, and
                                // the return keeps it from being notified a second time.
                                listener.onResponse("", true);
                                Intent intent = new Intent(context, EnterPIN.class);
                                context.startActivity(intent);
                                return;
                            }
                            else if(response.equals(ResponseCode.invalidPasswordCode.toString())) {
                                // The password, deactivation and ledger branches return right
                                // after the toast without calling the listener, so callers get no
                                // callback for these codes.
                                AppUtils.showToast(context, UiStyles.errorStyle, context.getResources().getString(R.string.invalid_password));
                                AppUtils.logout(context);
                                return;
                            }
                            else if(response.equals(ResponseCode.deactivatedCode.toString())) {
                                AppUtils.showToast(context, UiStyles.errorStyle, context.getResources().getString(R.string.your_account_has_been_deactivated));
                                AppUtils.logout(context);
                                return;
                            }
                            else if(response.equals(ResponseCode.ledgerErrorCode1.toString()) || response.equals(ResponseCode.ledgerErrorCode2.toString()) || response.equals(ResponseCode.ledgerErrorCode3.toString())) {
                                AppUtils.showToast(context, UiStyles.errorStyle, context.getResources().getString(R.string.ledger_error_msg));
                                return;
                            } else {
                                // Any other decrypted body is the payload and goes to the listener
                                // with the error flag false.
                                listener.onResponse(response, false);
                                return;
                            }
                        } else {
                            // The endpoint and the raw body are logged before the non-fatal
                            // exception is recorded, so the Crashlytics report carries them.
                            com.google.firebase.crashlytics.FirebaseCrashlytics crashlytics = com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance();
                            crashlytics.log(endpoint);
                            crashlytics.log(strResult);
                            crashlytics.recordException(new RuntimeException("Decryption Error"));

                            String title = context.getResources().getString(R.string.error), msg = context.getResources().getString(R.string.error_msg);
                            String positiveBtnText = context.getResources().getString(R.string.ok), negativeBtnText = context.getResources().getString(R.string.cancel);

                            // Both buttons only dismiss the dialog; the Volley listener handed to
                            // them is not used.
                            new dev.shreyaspatil.MaterialDialog.MaterialDialog.Builder(activity).setTitle(title).setMessage(msg).setCancelable(false).setPositiveButton(positiveBtnText, R.drawable.ic_baseline_check_30, new DialogOkListener(this)).setNegativeButton(negativeBtnText, R.drawable.ic_baseline_close_24, new DialogCancelListener(this)).build().show();
                        }
                        listener.onResponse("", true);
                    }
                },

                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        // Network and HTTP failures go to HashUtils.handleError with the endpoint,
                        // and then the listener gets an empty error response.
                        hideProgress(ApiRequest.this);
                        HashUtils.handleError(context, error, endpoint);
                        listener.onResponse("", true);
                    }
                }
        ) {
            @Override
            public Map<String, String> getParams() {
                HashMap<String, String> params2 = new HashMap<>();
                JSONObject jsonObj = new JSONObject();
                try {
                    for (String key : params.keySet()) {
                        // Each caller value goes through AppUtils.decrypt before it enters the
                        // JSON, so params are expected to hold encrypted strings.
                        jsonObj.put(key, AppUtils.decrypt(params.get(key)));
                    }
                    jsonObj.put("securityToken", AppConstants.SECURITY_TOKEN);
                    // The no-auth endpoint keeps both defaults, an empty customer id and "2020".
                    // The token-exempt endpoint gets the customer id and password but keeps the
                    // default token.
                    String customerId = "", commanToken = "2020";
                    if (!endpoint.equals(ApiUrls.NO_AUTH_ENDPOINT)) {
                        if (!endpoint.equals(ApiUrls.TOKEN_EXEMPT_ENDPOINT))
                            commanToken = AppUtils.commonToken;
                        customerId = AppUtils.customerId;

                        String password = "";
                        // The Google-login store wins when it holds "pass". Otherwise the normal
                        // login store's "password" is used, and with neither an empty password is
                        // sent.
                        SharedPreferences googlePref = context.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
                        if(googlePref.contains("pass")) {
                            String encryptPassword = googlePref.getString("pass", "");
                            password = AppUtils.decrypt(encryptPassword);
                        } else {
                            SharedPreferences normalPref = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
                            if (normalPref.contains("password")) {
                                String encryptPassword = normalPref.getString("password", "");
                                password = AppUtils.decrypt(encryptPassword);
                            }
                        }

                        jsonObj.put("password", password);
                    }
                    jsonObj.put("comman_token", commanToken);
                    jsonObj.put("customer_id", customerId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String data = AppUtils.encrypt(jsonObj.toString());
                // The hash covers the plain JSON text, the same string that was encrypted into
                // data.
                String hash = HashUtils.generateHash(jsonObj.toString());

                params2.put("data", data);
                params2.put("hash", hash);

                return params2;
            }
        };
        // A 60000 ms timeout with zero retries and backoff multiplier 1: the POST is never resent
        // automatically and fails after one minute with no answer.
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(60 * 1000, 0, 1f));
        requestQueue.add(stringRequest);
    }
}
