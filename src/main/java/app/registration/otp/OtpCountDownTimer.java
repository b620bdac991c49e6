/*
 * Drives the OTP screen's countdown. Each tick shows the whole seconds left, and when the timer
 * finishes, the count is set back to "60", the resend layout is hidden and the resend text is
 * shown.
 */
package app.registration.otp;

import android.os.CountDownTimer;
import android.view.View;

import com.fennotro.b2c.UserRegVerifyOTP;

public class OtpCountDownTimer extends CountDownTimer {

    public final UserRegVerifyOTP verifyScreen;

    public OtpCountDownTimer(UserRegVerifyOTP verifyScreen, long timeoutMillis, long triggerIntervalMillis) {
        super(timeoutMillis, triggerIntervalMillis);
        this.verifyScreen = verifyScreen;
    }

    @Override
    public void onFinish() {
        verifyScreen.countText.setText(String.valueOf(verifyScreen.timeoutMillis / 1000));
        verifyScreen.countText.setText("60");
        verifyScreen.resendLayout.setVisibility(View.GONE);
        verifyScreen.resendText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates; for example, 59500 ms left shows 59.
        verifyScreen.countText.setText(String.valueOf(millisUntilFinished / 1000));
    }

}
