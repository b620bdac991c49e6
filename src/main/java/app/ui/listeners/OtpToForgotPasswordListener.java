/*
 * Firebase completion callback for the OTP check. On success it opens ForgotPassword with the
 * verified mobile number. An invalid code shows a toast.
 */
package app.ui.listeners;

import android.content.Intent;

import com.fennotro.ForgotPassword;
import com.fennotro.VerifyOTP;
import com.fennotro.patil_recharge.R;

import app.common.AppUtils;
import app.common.MessageType;

public class OtpToForgotPasswordListener implements com.google.android.gms.tasks.OnCompleteListener {
    public final VerifyOTP activity;

    public OtpToForgotPasswordListener(VerifyOTP activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        if (task.isSuccessful()) {
            Intent intent = new Intent(activity, ForgotPassword.class);
            // The "MobileNumber" key must match the name that ForgotPassword reads.
            intent.putExtra("MobileNumber", activity.mobileNumber);
            activity.startActivity(intent);
            // Finishing stops Back from returning to the OTP screen.
            activity.finish();
        } else if (task.getException() instanceof com.google.firebase.auth.FirebaseAuthInvalidCredentialsException) {
            AppUtils.showToast(activity, MessageType.ERROR, activity.getResources().getString(R.string.invalid_code));
        }
    }
}
