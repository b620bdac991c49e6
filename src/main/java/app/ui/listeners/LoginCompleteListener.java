/*
 * Completion callback that ignores both its activity argument and the task outcome.
 */
package app.ui.listeners;

import com.fennotro.LoginActivity;

public class LoginCompleteListener implements com.google.android.gms.tasks.OnCompleteListener<Void> {
    public LoginCompleteListener(LoginActivity activity) {
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
    }
}
