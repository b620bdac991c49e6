/*
 * Count-down for the mobile OTP resend wait. Each tick writes the whole seconds left into
 * mobileCountText. On finish the wait layout is hidden and the resend text is shown. The caller
 * sets the total time and the tick interval.
 */
package app.ui.listeners;

import android.os.CountDownTimer;
import android.view.View;

import com.fennotro.CustomerVerifyOTP;

public class CustomerOtpRetryTimer extends CountDownTimer {
    public final CustomerVerifyOTP activity;

    public CustomerOtpRetryTimer(CustomerVerifyOTP activity, long totalMillis, long intervalMillis) {
        super(totalMillis, intervalMillis);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 59999 ms left shows 59.
        activity.mobileCountText.setText(String.valueOf(millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        activity.mobileCountText.setText(String.valueOf(activity.timeoutMillis / 1000));
        activity.mobileCountText.setText("60");
        // Swapping the layout for the resend text lets the user ask for a new code.
        activity.resendMobileLayout.setVisibility(View.GONE);
        activity.resendMobileText.setVisibility(View.VISIBLE);
    }
}
