/*
 * Success callback that ignores both its activity argument and the result.
 */
package app.ui.listeners;

import com.fennotro.LoginActivity;

public class LoginSuccessListener implements com.google.android.gms.tasks.OnSuccessListener {
    public LoginSuccessListener(LoginActivity activity) {
    }

    @Override
    public void onSuccess(Object o) {
    }
}
