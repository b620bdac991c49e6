/*
 * Firebase completion callback for mobile-number verification. On success it moves to
 * MobileNumberVerified, carrying the number and referral code. An invalid code only shows a toast.
 */
package app.ui.listeners;

import android.content.Intent;

import com.fennotro.CustomerVerifyMobileOTP;
import com.fennotro.MobileNumberVerified;
import com.fennotro.patil_recharge.R;

import app.common.AppUtils;
import app.common.MessageType;

public class MobileOtpVerifyListener implements com.google.android.gms.tasks.OnCompleteListener {
    public final CustomerVerifyMobileOTP activity;

    public MobileOtpVerifyListener(CustomerVerifyMobileOTP activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        if (task.isSuccessful()) {
            Intent intent = new Intent(activity, MobileNumberVerified.class);
            // The extra keys "MobileNumber" and "ReferCode" must match the names the next screen
            // reads.
            intent.putExtra("MobileNumber", activity.mobileNumber);
            intent.putExtra("ReferCode", activity.referCode);
            activity.startActivity(intent);
            // Finishing removes the OTP screen from the back stack, so Back does not return to it.
            activity.finish();
        } else if (task.getException() instanceof com.google.firebase.auth.FirebaseAuthInvalidCredentialsException) {
            AppUtils.showToast(activity, MessageType.ERROR, activity.getResources().getString(R.string.invalid_code));
        }
    }
}
