/*
 * Drives the OTP resend countdown on VerifyFirebaseMobileOTP. Each tick shows the whole seconds
 * left. When time runs out, the count is reset and the resend view replaces the countdown layout.
 */
package app.listeners;

import android.os.CountDownTimer;
import android.view.View;

import com.fennotro.other_services.VerifyFirebaseMobileOTP;

public class OtpCountDownTimer extends CountDownTimer {

    private final VerifyFirebaseMobileOTP activity;

    public OtpCountDownTimer(VerifyFirebaseMobileOTP activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 59,999 ms left is shown as "59".
        activity.countView.setText(String.valueOf(millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        activity.countView.setText(String.valueOf(activity.timeoutMillis / 1000));
        activity.countView.setText("60");
        // Hiding the countdown layout and showing the resend view lets the user request a new code
        // only after the timer ends.
        activity.resendLayout.setVisibility(View.GONE);
        activity.resendView.setVisibility(View.VISIBLE);
    }
}
