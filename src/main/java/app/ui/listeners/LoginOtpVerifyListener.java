package app.ui.listeners;

import com.fennotro.VerifyLoginOTP;
import com.fennotro.patil_recharge.R;

import app.common.AppUtils;
import app.common.LoginFlow;
import app.common.MessageType;

/**
 * Handles the login OTP result.
 */
public class LoginOtpVerifyListener implements d.k.a.c.n.d_2 {
    public final VerifyLoginOTP activity;

    public LoginOtpVerifyListener(VerifyLoginOTP activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(d.k.a.c.n.i_2 task) {
        // Credentials are saved before the login flow starts, so they are already stored when it
        // runs. The activity is passed both as context and as callback.
        if (task.s()) {
            AppUtils.saveLoginCredentials(activity, activity.mobileNumber, activity.password);
            LoginFlow loginFlow = new LoginFlow(Boolean.TRUE, Boolean.FALSE);
            loginFlow.start(activity, activity);
        } else if (task.n() instanceof d.k.d.p.i_2) {
            AppUtils.showToast(activity, MessageType.ERROR, activity.getResources().getString(R.string.invalid_code));
        }
    }
}
