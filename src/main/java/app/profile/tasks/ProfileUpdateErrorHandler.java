/*
 * Volley error callback for the profile update. It closes the Profile screen's progress dialog,
 * then passes the error and the updateProfile endpoint to HashUtils.handleError.
 */
package app.profile.tasks;

import com.fennotro.profile.Profile;

import app.common.ApiEndpoints;

import com.android.volley.VolleyError;
import app.common.HashUtils;

public class ProfileUpdateErrorHandler implements com.android.volley.Response.ErrorListener {

    public final Profile.ProgressDialogHelper profileHolder;

    @Override
    public void onErrorResponse(VolleyError error) {
        // The progress dialog is dismissed first, so it never stays up whatever handleError then
        // does.
        Profile.ProgressDialogHelper.dismissDialog(profileHolder);
        HashUtils.handleError(profileHolder.profile, error, ApiEndpoints.updateProfile);
    }

    public ProfileUpdateErrorHandler(Profile.ProgressDialogHelper p) {
        this.profileHolder = p;
    }

}
