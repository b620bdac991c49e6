/*
 * Handles the server's reply to a member update. It dismisses the progress dialog, decrypts the
 * raw body, then branches on the result. A decryption failure is logged to Crashlytics and shown
 * in a dialog. Fixed response codes show a toast, open EnterPIN, or log out. Any other reply is
 * parsed as JSON: a non-empty "error" array is listed in a dialog, and a success status closes
 * EditMember.
 */
package app.listeners;

import android.content.Intent;

import com.fennotro.EnterPIN;
import com.fennotro.other_services.EditMember;
import com.fennotro.patil_recharge.R;

import app.common.ApiEndpoints;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.ResponseCode;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberUpdateResponseListener implements Response.Listener {

    private final EditMember.ProgressDialogHelper owner;

    public MemberUpdateResponseListener(EditMember.ProgressDialogHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Object response) {
        // The response must be a NetworkResponse, so the paired request has to deliver the raw
        // network response to this listener.
        com.android.volley.NetworkResponse rd = (com.android.volley.NetworkResponse) response;
        // Dismissing first closes the progress dialog on every branch below.
        EditMember.ProgressDialogHelper.dismissDialog(owner);
        // The bytes are decoded with the platform default charset.
        String responseBody = new String(rd.data);
        String msg = AppUtils.decrypt(responseBody);
        // Null from decrypt means the body could not be decrypted. The endpoint and raw body are
        // logged before the exception is recorded, so the crash report carries both.
        if (msg == null) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(ApiEndpoints.UPDATE_MEMBER);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(responseBody);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Decryption Error"));
            // response decryption failed
            dev.shreyaspatil.MaterialDialog.MaterialDialog cd = new dev.shreyaspatil.MaterialDialog.MaterialDialog.Builder(owner.editMember).setTitle(owner.editMember.getResources().getString(R.string.error)).setMessage(owner.editMember.getResources().getString(R.string.error_msg)).setCancelable(false).setPositiveButton(owner.editMember.getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new DecryptErrorOkCallback(MemberUpdateResponseListener.this)).setNegativeButton(owner.editMember.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new DecryptErrorCancelCallback(MemberUpdateResponseListener.this)).build();
            cd.show();
        } else {
            // Bare response codes are compared before any JSON parsing, so these replies never
            // reach the parser.
            if (msg.equals(ResponseCode.invalidRequest.toString()) || msg.equals(ResponseCode.InvalidRequestCode.toString())) {
                AppUtils.showToast(owner.editMember, MessageType.ERROR, owner.editMember.getResources().getString(R.string.invalid_request));
            } else if (msg.equals(ResponseCode.ServerErrorCode.toString())) {
                AppUtils.showToast(owner.editMember, MessageType.ERROR, owner.editMember.getResources().getString(R.string.something_went_wrong));
            } else if (msg.equals(ResponseCode.pleaseEnterPin.toString())) {
                Intent intent = new Intent(owner.editMember, EnterPIN.class);
                owner.editMember.startActivity(intent);
            } else if (msg.equals(ResponseCode.password_error.toString())) {
                AppUtils.showToast(owner.editMember, MessageType.ERROR, owner.editMember.getResources().getString(R.string.invalid_password));
                // A password error and a deactivated account both end the session after the toast.
                AppUtils.logout(owner.editMember);
            } else if (msg.equals(ResponseCode.deactivated.toString())) {
                AppUtils.showToast(owner.editMember, MessageType.ERROR, owner.editMember.getResources().getString(R.string.your_account_has_been_deactivated));
                AppUtils.logout(owner.editMember);
            } else {
                try {
                    JSONObject jResponse = new JSONObject(msg);
                    // getString and getJSONArray throw if "status" or "error" is missing. The
                    // catch below turns that, or any non-JSON text, into a no_response toast.
                    String status = jResponse.getString("status");
                    JSONArray jErrors = jResponse.getJSONArray("error");
                    StringBuilder error = new StringBuilder();
                    if (jErrors.length() > 0) {
                        // Each error object is shown as its JSON text, one per line. For example,
                        // two errors give "{...}\n{...}".
                        for (int i = 0; i < jErrors.length(); i++) {
                            if (i > 0) {
                                error.append("\n");
                            }
                            error.append(jErrors.getJSONObject(i).toString());
                        }

                        dev.shreyaspatil.MaterialDialog.MaterialDialog cd = new dev.shreyaspatil.MaterialDialog.MaterialDialog.Builder(owner.editMember).setTitle(owner.editMember.getResources().getString(R.string.error)).setMessage(error.toString()).setCancelable(false).setPositiveButton(owner.editMember.getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new DialogOkCallback(MemberUpdateResponseListener.this)).setNegativeButton(owner.editMember.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new DialogCancelCallback(MemberUpdateResponseListener.this)).build();
                        cd.show();
                    } else {
                        // With an empty error array, only success finishes the activity. Failure
                        // shows a warning, and any other status does nothing.
                        if (status.equals(ResponseCode.success.toString())) {
                            AppUtils.showToast(owner.editMember, MessageType.SUCCESS, owner.editMember.getResources().getString(R.string.member_updated_successfully));
                            owner.editMember.finish();
                        } else if (status.equals(ResponseCode.failure.toString())) {
                            AppUtils.showToast(owner.editMember, MessageType.WARNING, owner.editMember.getResources().getString(R.string.failed_to_update_member));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(owner.editMember, MessageType.ERROR, owner.editMember.getResources().getString(R.string.no_response));
                }
            }
        }
    }
}
