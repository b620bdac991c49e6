/*
 * Firebase completion callback for the login OTP. On success it stores the activity's mobile
 * number and password, then starts a session. An invalid code shows a toast.
 */
package app.ui.listeners;

import com.fennotro.VerifyLoginOTP;
import com.fennotro.patil_recharge.R;

import app.common.AppUtils;
import app.common.SessionStarter;
import app.common.MessageType;

public class LoginOtpVerifyListener implements com.google.android.gms.tasks.OnCompleteListener {
    public final VerifyLoginOTP activity;

    public LoginOtpVerifyListener(VerifyLoginOTP activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        if (task.isSuccessful()) {
            // Credentials are saved before the session starts, so they are already stored when
            // SessionStarter runs.
            AppUtils.saveLoginCredentials(activity, activity.mobileNumber, activity.password);
            SessionStarter loginFlow = new SessionStarter(Boolean.TRUE, Boolean.FALSE);
            // The activity is passed for both arguments.
            loginFlow.start(activity, activity);
        } else if (task.getException() instanceof com.google.firebase.auth.FirebaseAuthInvalidCredentialsException) {
            AppUtils.showToast(activity, MessageType.ERROR, activity.getResources().getString(R.string.invalid_code));
        }
    }
}
