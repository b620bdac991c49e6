package app.ui.listeners;

import com.fennotro.LoginActivity;

/**
 * Failure callback that only logs the exception's stack trace.
 */
public class LoginFailureListener implements d.k.a.c.n.e_2 {
    public LoginFailureListener(LoginActivity activity) {
    }

    @Override
    public void a(Exception e) {
        e.printStackTrace();
    }
}
