/*
 * Handles the result of a Firebase credential check started from the OTP screen. A successful
 * check returns RESULT_OK to the registration flow and closes the screen, while a rejected code
 * shows an invalid-code toast.
 */
package app.registration.otp;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.fennotro.b2c.UserRegVerifyOTP;
import com.fennotro.b2c.UserRegistration;
import com.fennotro.patil_recharge.R;

import app.common.AppUtils;
import app.common.UiStyles;

public class OtpVerifyListener implements OnCompleteListener {

    public final UserRegVerifyOTP otpScreen;

    public OtpVerifyListener(UserRegVerifyOTP otpScreen) {
        this.otpScreen = otpScreen;
    }

    @Override
    public void onComplete(Task task) {
        if (task.isSuccessful()) {

            // User verified, return the result to the registration screen
            Intent intent = new Intent(otpScreen, UserRegistration.class);
            // The result intent carries no extras, so the caller learns only from the result code
            // that verification passed.
            otpScreen.setResult(Activity.RESULT_OK, intent);
            otpScreen.finish();

        } else {

            // Failures of any other exception type show nothing and leave the screen open.
            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                AppUtils.showToast(otpScreen, UiStyles.error, otpScreen.getResources().getString(R.string.invalid_code));
            }

        }
    }

}
