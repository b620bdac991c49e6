package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fennotro.EnterPIN;

/**
 * Continues the splash screen's automatic login with the stored credentials: the session is
 * opened through the PIN screen as for a login, and the splash screen is closed. With auth set
 * the login OTP screen comes first, as for a password login. Whether the app was opened from a
 * notification goes to the PIN screen as the IsNotification extra.
 */
public class ApiKeysTask {

    public Boolean auth;
    public Boolean isNotification;

    public ApiKeysTask(boolean auth, Boolean isNotification) {
        this.auth = auth;
        this.isNotification = isNotification;
    }

    public void execute(Context context, Activity activity) {
        // With auth set, SessionStarter takes over. The splash screen is not finished here and
        // isNotification is not passed.
        if (auth) {
            new SessionStarter(true, true).start(context, activity);
            return;
        }
        Intent intent = new Intent(context, EnterPIN.class);
        intent.putExtra("isLogin", true);
        intent.putExtra("IsNotification", isNotification);
        activity.startActivity(intent);
        // Finishing the splash screen keeps Back on the PIN screen from returning to it.
        activity.finish();
    }
}
