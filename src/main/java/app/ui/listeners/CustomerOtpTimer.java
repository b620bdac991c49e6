/*
 * Count-down for the email OTP resend wait. Each tick writes the whole seconds left into
 * emailCountText. On finish the wait layout is hidden and the resend text is shown. The caller
 * sets the total time and the tick interval.
 */
package app.ui.listeners;

import android.os.CountDownTimer;
import android.view.View;

import com.fennotro.CustomerVerifyOTP;

public class CustomerOtpTimer extends CountDownTimer {
    public final CustomerVerifyOTP activity;

    public CustomerOtpTimer(CustomerVerifyOTP activity, long totalMillis, long intervalMillis) {
        super(totalMillis, intervalMillis);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 59999 ms left shows 59.
        activity.emailCountText.setText(String.valueOf(millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        activity.emailCountText.setText(String.valueOf(activity.timeoutMillis / 1000));
        activity.emailCountText.setText("60");
        // Hiding the wait layout and showing the resend text lets the user ask for a new code.
        activity.resendEmailLayout.setVisibility(View.GONE);
        activity.resendEmailText.setVisibility(View.VISIBLE);
    }
}
