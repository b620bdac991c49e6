/*
 * Count-down for the login OTP resend wait. Each tick shows the whole seconds left in countText.
 * On finish it swaps the wait layout for the resend text. The caller sets the total time and the
 * tick interval.
 */
package app.ui.listeners;

import android.os.CountDownTimer;
import android.view.View;

import com.fennotro.VerifyLoginOTP;

public class LoginOtpTimer extends CountDownTimer {
    public final VerifyLoginOTP activity;

    public LoginOtpTimer(VerifyLoginOTP activity, long totalMillis, long intervalMillis) {
        super(totalMillis, intervalMillis);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 1999 ms left shows 1.
        activity.countText.setText(String.valueOf(millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        activity.countText.setText(String.valueOf(activity.timeoutMillis / 1000));
        activity.countText.setText("60");
        // Hiding the wait layout and showing the resend text lets the user request another code.
        activity.resendLayout.setVisibility(View.GONE);
        activity.resendText.setVisibility(View.VISIBLE);
    }
}
