/*
 * Handles the result of a Firebase OTP sign-in task for VerifyFirebaseMobileOTP. On success it
 * opens EmailVerification with the mobile number and finishes the OTP screen. On failure it warns
 * only when Firebase rejected the code as invalid credentials.
 */
package app.listeners;

import android.content.Intent;

import com.fennotro.other_services.EmailVerification;
import com.fennotro.other_services.VerifyFirebaseMobileOTP;
import com.fennotro.patil_recharge.R;

import app.common.AppUtils;
import app.common.MessageType;

public class VerifyOtpCompleteListener implements com.google.android.gms.tasks.OnCompleteListener {

    private final VerifyFirebaseMobileOTP activity;

    public VerifyOtpCompleteListener(VerifyFirebaseMobileOTP activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        if (task.isSuccessful()) {
            Intent intent = new Intent(activity, EmailVerification.class);
            intent.putExtra("MobileNumber", activity.mobileNumber);
            activity.startActivity(intent);
            // Finishing removes the OTP screen, so Back from EmailVerification does not return to
            // it.
            activity.finish();
        } else {
            // Any other failure shows no message and leaves the user on the OTP screen.
            if (task.getException() instanceof com.google.firebase.auth.FirebaseAuthInvalidCredentialsException) {
                AppUtils.showToast(activity, MessageType.WARNING, activity.getResources().getString(R.string.invalid_code));
            }
        }
    }
}
