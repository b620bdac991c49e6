package app.listeners;

import com.fennotro.other_services.EditMember;

import d.b.b.p;
import util.HashUtils;
import app.common.ApiEndpoints;

/**
 * Handles network-level failures of the member update.
 */
public class MemberUpdateErrorListener implements p.a_2 {
    private final EditMember.ProgressDialogHelper owner;

    public MemberUpdateErrorListener(EditMember.ProgressDialogHelper owner) {
        this.owner = owner;
    }

    @Override
    public void a(d.b.b.t volleyError) {
        // The spinner is dismissed before the error is reported, the same as on the success path.
        EditMember.ProgressDialogHelper.dismissDialog(this.owner);
        HashUtils.showError(this.owner.editMember, volleyError, ApiEndpoints.UPDATE_MEMBER);
    }
}
