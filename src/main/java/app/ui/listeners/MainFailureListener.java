package app.ui.listeners;

import com.fennotro.MainActivity;

/**
 * Failure callback that only logs the exception's stack trace.
 */
public class MainFailureListener implements d.k.a.c.n.e_2 {
    public MainFailureListener(MainActivity activity) {
    }

    @Override
    public void a(Exception e) {
        e.printStackTrace();
    }
}
