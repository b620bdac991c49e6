/*
 * Handles a failed member-update network request. It dismisses the progress dialog held by the
 * helper, then reports the VolleyError through HashUtils.showError, tagged with the UPDATE_MEMBER
 * endpoint.
 */
package app.listeners;

import com.fennotro.other_services.EditMember;

import com.android.volley.Response;
import app.common.HashUtils;
import app.common.ApiEndpoints;

public class MemberUpdateErrorListener implements Response.ErrorListener {
    private final EditMember.ProgressDialogHelper owner;

    public MemberUpdateErrorListener(EditMember.ProgressDialogHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError volleyError) {
        EditMember.ProgressDialogHelper.dismissDialog(this.owner);
        HashUtils.showError(this.owner.editMember, volleyError, ApiEndpoints.UPDATE_MEMBER);
    }
}
