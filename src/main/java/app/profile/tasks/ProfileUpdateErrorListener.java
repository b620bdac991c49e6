/*
 * Handles a failed profile-update request by closing the progress indicator held by the shared
 * helper and passing the Volley error to the common error handler, tagged with the update-profile
 * endpoint.
 */
package app.profile.tasks;

import com.fennotro.profile.ProfileNew;

import app.common.ApiEndpoints;
import com.android.volley.VolleyError;
import app.common.HashUtils;

public class ProfileUpdateErrorListener implements com.android.volley.Response.ErrorListener {
   
    public final ProfileNew.ProgressHelper task;
    
    @Override
    public void onErrorResponse(VolleyError error) {
        ProfileNew.ProgressHelper.dismiss(task);
        HashUtils.handleVolleyError(task.profileNew, error, ApiEndpoints.updateProfile );
    }
    
    public ProfileUpdateErrorListener(ProfileNew.ProgressHelper task){
     this.task=task;
    }
}
