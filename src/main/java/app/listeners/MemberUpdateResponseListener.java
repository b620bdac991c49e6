package app.listeners;

import android.content.Intent;

import com.fennotro.EnterPIN;
import com.fennotro.other_services.EditMember;
import com.fennotro.patil_recharge.R;

import app.common.ApiEndpoints;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.ResponseCode;

import d.b.b.p;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles a successful HTTP reply to the member update and turns the decrypted body into toasts,
 * dialogs or navigation.
 */
public class MemberUpdateResponseListener implements p.b_2 {

    private final EditMember.ProgressDialogHelper owner;

    public MemberUpdateResponseListener(EditMember.ProgressDialogHelper owner) {
        this.owner = owner;
    }

    @Override
    public void a(Object response) {
        d.b.b.j_2 rd = (d.b.b.j_2) response;
        // The progress dialog is dismissed first so that every branch below, including the
        // exception path, leaves no spinner behind.
        EditMember.ProgressDialogHelper.dismissDialog(owner);
        String responseBody = new String(rd.a);
        String msg = AppUtils.decrypt(responseBody);
        // A null result means decryption failed. The endpoint and raw body are logged before the
        // exception is recorded so the report has context.
        if (msg == null) {
            d.k.d.r.i_2.a().b(ApiEndpoints.UPDATE_MEMBER);
            d.k.d.r.i_2.a().b(responseBody);
            d.k.d.r.i_2.a().c(new RuntimeException("Decryption Error"));
            // response decryption failed
            d.r.a.d_2 cd = new d.r.a.d_2(owner.editMember, owner.editMember.getResources().getString(R.string.error), owner.editMember.getResources().getString(R.string.error_msg), false, new d.r.a.g.a_2(owner.editMember.getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new DecryptErrorOkCallback(MemberUpdateResponseListener.this)), new d.r.a.g.a_2(owner.editMember.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new DecryptErrorCancelCallback(MemberUpdateResponseListener.this)), -111, null);
            cd.b();
        } else {
            // Bare status codes are matched before any JSON parsing because these bodies are plain
            // strings, not JSON objects.
            if (msg.equals(ResponseCode.invalidRequest.toString()) || msg.equals(ResponseCode.InvalidRequestCode.toString())) {
                AppUtils.showToast(owner.editMember, MessageType.ERROR, owner.editMember.getResources().getString(R.string.invalid_request));
            } else if (msg.equals(ResponseCode.ServerErrorCode.toString())) {
                AppUtils.showToast(owner.editMember, MessageType.ERROR, owner.editMember.getResources().getString(R.string.something_went_wrong));
            } else if (msg.equals(ResponseCode.pleaseEnterPin.toString())) {
                Intent intent = new Intent(owner.editMember, EnterPIN.class);
                owner.editMember.startActivity(intent);
            } else if (msg.equals(ResponseCode.password_error.toString())) {
                AppUtils.showToast(owner.editMember, MessageType.ERROR, owner.editMember.getResources().getString(R.string.invalid_password));
                AppUtils.logout(owner.editMember);
            } else if (msg.equals(ResponseCode.deactivated.toString())) {
                AppUtils.showToast(owner.editMember, MessageType.ERROR, owner.editMember.getResources().getString(R.string.your_account_has_been_deactivated));
                AppUtils.logout(owner.editMember);
            } else {
                try {
                    JSONObject jResponse = new JSONObject(msg);
                    String status = jResponse.getString("status");
                    // A missing "error" array throws a JSONException, which ends in the generic
                    // no-response toast even when the status is success.
                    JSONArray jErrors = jResponse.getJSONArray("error");
                    StringBuilder error = new StringBuilder();
                    // A non-empty error list takes priority over the status. Each entry is shown
                    // as its raw JSON text, one per line.
                    if (jErrors.length() > 0) {
                        for (int i = 0; i < jErrors.length(); i++) {
                            if (i > 0) {
                                error.append("\n");
                            }
                            error.append(jErrors.getJSONObject(i).toString());
                        }

                        d.r.a.d_2 cd = new d.r.a.d_2(owner.editMember, owner.editMember.getResources().getString(R.string.error), error.toString(), false, new d.r.a.g.a_2(owner.editMember.getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new DialogOkCallback(MemberUpdateResponseListener.this)), new d.r.a.g.a_2(owner.editMember.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new DialogCancelCallback(MemberUpdateResponseListener.this)), -111, null);
                        cd.b();
                    } else {
                        // A status other than success or failure produces no feedback at all.
                        if (status.equals(ResponseCode.success.toString())) {
                            AppUtils.showToast(owner.editMember, MessageType.SUCCESS, owner.editMember.getResources().getString(R.string.member_updated_successfully));
                            // The screen is closed only on success, so the user's edits are kept
                            // for a retry after a failure.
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
