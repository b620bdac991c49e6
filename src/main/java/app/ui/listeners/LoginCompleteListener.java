package app.ui.listeners;

import com.fennotro.LoginActivity;

/**
 * Completion callback that does nothing with its task.
 */
public class LoginCompleteListener implements d.k.a.c.n.d_2<Void> {
    public LoginCompleteListener(LoginActivity activity) {
    }

    @Override
    public void onComplete(d.k.a.c.n.i_2<Void> task) {
    }
}
