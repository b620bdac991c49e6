package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fennotro.EnterPIN;
import com.fennotro.VerifyLoginOTP;

/**
 * Opens the session once the server has accepted a login. When the account asks for a second
 * factor (auth), the login OTP screen comes first, with the saved mobile number and password;
 * otherwise the PIN screen, which leads to home when opened for a login. The calling screen
 * is closed.
 */
public class SessionStarter {

    public boolean isLogin;
    public Boolean auth;

    public SessionStarter(boolean isLogin, Boolean auth) {
        this.isLogin = isLogin;
        this.auth = auth;
    }

    public void start(Context context, Activity activity) {
        Intent intent;
        if (auth) {
            // The credentials were saved encrypted by AppUtils.saveLoginCredentials just before.
            SharedPreferences sharedPreferences = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
            intent = new Intent(context, VerifyLoginOTP.class);
            intent.putExtra("MobileNumber", AppUtils.decrypt(sharedPreferences.getString("username", "")));
            intent.putExtra("Password", AppUtils.decrypt(sharedPreferences.getString("password", "")));
        } else {
            // isLogin goes only to the PIN screen. The OTP screen is not given it.
            intent = new Intent(context, EnterPIN.class);
            intent.putExtra("isLogin", isLogin);
        }
        // The next screen is started before the caller finishes. Because the caller is finished,
        // Back cannot return to it.
        activity.startActivity(intent);
        activity.finish();
    }
}
