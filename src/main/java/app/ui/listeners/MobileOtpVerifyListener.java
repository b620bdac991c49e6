package app.ui.listeners;

import android.content.Intent;

import com.fennotro.CustomerVerifyMobileOTP;
import com.fennotro.MobileNumberVerified;
import com.fennotro.patil_recharge.R;

import app.common.AppUtils;
import app.common.MessageType;

/**
 * Handles the result of the mobile OTP check during signup.
 */
public class MobileOtpVerifyListener implements d.k.a.c.n.d_2 {
    public final CustomerVerifyMobileOTP activity;

    public MobileOtpVerifyListener(CustomerVerifyMobileOTP activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(d.k.a.c.n.i_2 task) {
        // On success, moves to the verified screen carrying the number and refer code, and closes
        // this screen so Back cannot return to it.
        if (task.s()) {
            Intent intent = new Intent(activity, MobileNumberVerified.class);
            intent.putExtra("MobileNumber", activity.mobileNumber);
            intent.putExtra("ReferCode", activity.referCode);
            activity.startActivity(intent);
            activity.finish();
        } else if (task.n() instanceof d.k.d.p.i_2) {
            AppUtils.showToast(activity, MessageType.ERROR, activity.getResources().getString(R.string.invalid_code));
        }
    }
}
