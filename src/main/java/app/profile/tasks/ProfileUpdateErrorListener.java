package app.profile.tasks;

import com.fennotro.profile.ProfileNew;

import app.common.ApiEndpoints;
import d.b.b.t;
import d.m.HashUtils;

/**
 * Shared network error path for the profile update: closes the progress indicator, then hands the
 * error to the common handler tagged with the endpoint.
 */
public class ProfileUpdateErrorListener implements d.b.b.p.a_2 {
   
    public final ProfileNew.ProgressHelper task;
    
    @Override
    public void a(t error) {
        ProfileNew.ProgressHelper.dismiss(task);
        HashUtils.handleVolleyError(task.profileNew, error, ApiEndpoints.updateProfile );
    }
    
    public ProfileUpdateErrorListener(ProfileNew.ProgressHelper task){
     this.task=task;
    }
}
