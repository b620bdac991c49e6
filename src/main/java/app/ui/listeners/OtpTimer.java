/*
 * Count-down for the OTP resend wait on the VerifyOTP screen. Each tick shows the whole seconds
 * left in countText. On finish it swaps the wait layout for the resend text. The caller sets the
 * total time and the tick interval.
 */
package app.ui.listeners;

import android.os.CountDownTimer;
import android.view.View;

import com.fennotro.VerifyOTP;

public class OtpTimer extends CountDownTimer {
    public final VerifyOTP activity;

    public OtpTimer(VerifyOTP activity, long totalMillis, long intervalMillis) {
        super(totalMillis, intervalMillis);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 999 ms left shows 0.
        activity.countText.setText(String.valueOf(millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        activity.countText.setText(String.valueOf(activity.timeoutMillis / 1000));
        activity.countText.setText("60");
        activity.resendLayout.setVisibility(View.GONE);
        // Showing the resend text lets the user request another code.
        activity.resendText.setVisibility(View.VISIBLE);
    }
}
