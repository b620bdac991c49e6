/*
 * Count-down for the mobile-verification resend wait. Each tick shows the whole seconds left in
 * countText. On finish it hides the wait layout and shows resendOtpText. The caller sets the total
 * time and the tick interval.
 */
package app.ui.listeners;

import android.os.CountDownTimer;
import android.view.View;

import com.fennotro.CustomerVerifyMobileOTP;

public class MobileOtpTimer extends CountDownTimer {
    public final CustomerVerifyMobileOTP activity;

    public MobileOtpTimer(CustomerVerifyMobileOTP activity, long totalMillis, long intervalMillis) {
        super(totalMillis, intervalMillis);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 30500 ms left shows 30.
        activity.countText.setText(String.valueOf(millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        activity.countText.setText(String.valueOf(activity.timeoutMillis / 1000));
        activity.countText.setText("60");
        activity.resendLayout.setVisibility(View.GONE);
        // Showing the resend text lets the user request another code.
        activity.resendOtpText.setVisibility(View.VISIBLE);
    }
}
