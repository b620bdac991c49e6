/*
 * Handles a successful HTTP reply to the profile update: it closes the progress indicator, then
 * decrypts the raw body. A decrypted body equal to one of the fixed response codes is handled
 * directly, with a toast for an invalid request or a server error, a PIN entry screen, or a toast
 * plus logout for a bad password or a deactivated account. Any other body is parsed as JSON with
 * status and error keys. A non-empty error array is shown in a non-cancelable dialog; otherwise
 * success either continues a KYC transfer, returns RESULT_OK in the UTI flow, or finishes the
 * screen with a toast. A body that fails to decrypt is logged to Crashlytics and reported in a
 * dialog.
 */
package app.profile.tasks;

import android.app.Activity;
import android.content.Intent;

import com.fennotro.EnterPIN;
import com.fennotro.other_services.uti_services.UTIRegistration;
import com.fennotro.patil_recharge.R;
import com.fennotro.profile.ProfileNew;

import app.common.ApiEndpoints;
import app.common.AppUtils;
import app.common.ResponseCode;
import app.common.TransferRequest;
import app.common.UiStyles;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileUpdateResponseListener implements com.android.volley.Response.Listener {
   
   public final ProfileNew.ProgressHelper task;



    @Override
    public void onResponse(Object result) {
        // The listener expects a NetworkResponse; any other type makes this cast throw before
        // anything else runs.
        com.android.volley.NetworkResponse response = (com.android.volley.NetworkResponse) result;
        // Dismissed before any branch, so the indicator closes whatever the outcome, including the
        // decryption-failure path.
        ProfileNew.ProgressHelper.dismiss(task);
        // Body bytes are decoded with the platform default charset before decryption.
        String responseStr = new String(response.data);
        String decryptedResponse = AppUtils.decrypt(responseStr);
        // A null result means decryption failed, and the final else branch handles that case.
        if (decryptedResponse != null) {
            // Fixed codes are compared as whole strings before any JSON parsing, so a body that is
            // just a code never reaches the parser.
            if (decryptedResponse.equals(ResponseCode.invalidRequestCode.toString()) || decryptedResponse.equals(ResponseCode.invalidRequestAltCode.toString())) {
                AppUtils.showToast(task.profileNew, UiStyles.warning, task.profileNew.getResources().getString(R.string.invalid_request));
            } else if (decryptedResponse.equals(ResponseCode.serverErrorCode.toString())) {
                AppUtils.showToast(task.profileNew, UiStyles.warning, task.profileNew.getResources().getString(R.string.something_went_wrong));
            } else if (decryptedResponse.equals(ResponseCode.pinRequiredCode.toString())) {
                Intent intent = new Intent(task.profileNew, EnterPIN.class);
                task.profileNew.startActivity(intent);
            } else if (decryptedResponse.equals(ResponseCode.invalidPasswordCode.toString())) {
                AppUtils.showToast(task.profileNew, UiStyles.warning, task.profileNew.getResources().getString(R.string.invalid_password));
                // In both credential cases the logout follows the toast.
                AppUtils.logout(task.profileNew);
            } else if (decryptedResponse.equals(ResponseCode.deactivatedCode.toString())) {
                AppUtils.showToast(task.profileNew, UiStyles.warning, task.profileNew.getResources().getString(R.string.your_account_has_been_deactivated));
                AppUtils.logout(task.profileNew);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(decryptedResponse);
                    // Both keys are required: a missing status or error key throws JSONException,
                    // which the catch below turns into a no-response toast.
                    String status = jsonObject.getString("status");
                    JSONArray error = jsonObject.getJSONArray("error");
                    if (error.length() > 0) {
                        StringBuilder errorMsg = new StringBuilder();
                        // Each error object is rendered as its JSON text, one per line; two
                        // entries A and B give "A\nB" with no trailing newline.
                        for (int i = 0; i < error.length(); i++) {
                            if (i > 0) errorMsg.append("\n");

                            errorMsg.append( error.getJSONObject(i).toString());
                        }

                        // With setCancelable(false) the dialog closes only through its two
                        // buttons.
                        new dev.shreyaspatil.MaterialDialog.MaterialDialog.Builder(task.profileNew)
                                .setTitle(task.profileNew.getResources().getString(R.string.error))
                                .setMessage(errorMsg.toString())
                                .setCancelable(false)
                                .setPositiveButton(task.profileNew.getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new ProfileNewDialogCancelListener( this))
                                .setNegativeButton(task.profileNew.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new ProfileNewDialogOkListener( this))
                        .build().show();
                    } else {
                        // Status is checked only when the error array is empty; any status other
                        // than the success code shows a failure toast and leaves the screen open.
                        if (status.equals(ResponseCode.successCode.toString())) {
                            if (task.profileNew.isKycView) {
                                HashMap<String, String> params = new HashMap<>();
                                // The request type is encrypted before it goes into the transfer
                                // parameters.
                                params.put("request_type", AppUtils.encrypt(task.profileNew.requestType.toString()));
                                new TransferRequest( task.profileNew, task.profileNew, params,  task.profileNew,  true).submitTransfer();
                            } else if (task.profileNew.isUtiView) {
                                Intent intent = new Intent(task.profileNew, UTIRegistration.class);
                                // RESULT_OK goes back to the screen that started this one for a
                                // result, and finish closes the profile screen.
                                task.profileNew.setResult(Activity.RESULT_OK, intent);
                                task.profileNew.finish();
                            } else {
                                AppUtils.showToast(task.profileNew, UiStyles.success, task.profileNew.getResources().getString(R.string.profile_updated_successfully));
                                task.profileNew.finish();
                            }
                        } else {
                            AppUtils.showToast(task.profileNew, UiStyles.failure, task.profileNew.getResources().getString(R.string.profile_update_failed));
                        }
                    }
                } catch (Exception e) {
                    // Any exception from parsing or from the success branches ends in a
                    // no-response toast.
                    e.printStackTrace();
                    AppUtils.showToast(task.profileNew, UiStyles.warning, task.profileNew.getResources().getString(R.string.no_response));
                }
            }
        } else {
            // Logs the endpoint and the raw, undecrypted body, then records a synthetic exception
            // so the failure appears in crash reports.
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(ApiEndpoints.updateProfile );
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(responseStr);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException( new RuntimeException("Decryption Error"));
            new dev.shreyaspatil.MaterialDialog.MaterialDialog.Builder(task.profileNew)
                    .setTitle(task.profileNew.getResources().getString(R.string.error))
                    .setMessage(task.profileNew.getResources().getString(R.string.error_msg))
                    .setCancelable(false)
                    .setPositiveButton(task.profileNew.getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new ProfileNewErrorDismissListener( this))
                    .setNegativeButton( task.profileNew.getResources().getString(R.string.cancel),  R.drawable.ic_baseline_close_24, new ProfileNewErrorDialogListener( this))
            .build().show();
        }
    }
    
    public ProfileUpdateResponseListener(ProfileNew.ProgressHelper task){
     this.task=task;
    }
}
