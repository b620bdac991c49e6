package app.ui.listeners;

import com.fennotro.LoginActivity;

/**
 * Success callback that ignores its result.
 */
public class LoginSuccessListener implements d.k.a.c.n.f_2 {
    public LoginSuccessListener(LoginActivity activity) {
    }

    @Override
    public void d(Object o) {
    }
}
