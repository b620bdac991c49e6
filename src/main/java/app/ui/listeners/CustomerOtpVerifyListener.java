/*
 * Firebase completion callback for the mobile OTP check that records the outcome in the activity's
 * mobileOtpValid flag.
 */
package app.ui.listeners;

import com.fennotro.CustomerVerifyOTP;
import com.fennotro.patil_recharge.R;

import app.common.AppUtils;
import app.common.MessageType;

public class CustomerOtpVerifyListener implements com.google.android.gms.tasks.OnCompleteListener {
    public final CustomerVerifyOTP activity;

    public CustomerOtpVerifyListener(CustomerVerifyOTP activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        if (task.isSuccessful()) {
            // The activity reads this flag later; this callback does not navigate anywhere.
            activity.mobileOtpValid = true;
        } else if (task.getException() instanceof com.google.firebase.auth.FirebaseAuthInvalidCredentialsException) {
            AppUtils.showToast(activity, MessageType.ERROR, activity.getResources().getString(R.string.invalid_code));
            activity.mobileOtpValid = false;
        }
    }
}
