/*
 * Failure callback that only prints the stack trace; the activity argument is not kept.
 */
package app.ui.listeners;

import com.fennotro.LoginActivity;

public class LoginFailureListener implements com.google.android.gms.tasks.OnFailureListener {
    public LoginFailureListener(LoginActivity activity) {
    }

    @Override
    public void onFailure(Exception e) {
        e.printStackTrace();
    }
}
