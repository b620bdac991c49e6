package app.ui.listeners;

import com.fennotro.CustomerVerifyOTP;
import com.fennotro.patil_recharge.R;

import app.common.AppUtils;
import app.common.MessageType;

/**
 * Records whether the customer's mobile OTP was accepted.
 */
public class CustomerOtpVerifyListener implements d.k.a.c.n.d_2 {
    public final CustomerVerifyOTP activity;

    public CustomerOtpVerifyListener(CustomerVerifyOTP activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(d.k.a.c.n.i_2 task) {
        if (task.s()) {
            // The flag changes only on success or on that exception type. Other failures leave the
            // previous value in place.
            activity.mobileOtpValid = true;
        } else if (task.n() instanceof d.k.d.p.i_2) {
            AppUtils.showToast(activity, MessageType.ERROR, activity.getResources().getString(R.string.invalid_code));
            activity.mobileOtpValid = false;
        }
    }
}
