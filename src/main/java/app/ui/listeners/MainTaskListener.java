package app.ui.listeners;

import com.fennotro.MainActivity;

/**
 * Completion callback whose boolean result is read but never acted on.
 */
public class MainTaskListener implements d.k.a.c.n.d_2<Boolean> {
    public MainTaskListener(MainActivity activity) {
    }

    @Override
    public void onComplete(d.k.a.c.n.i_2<Boolean> task) {
        // o() is read before the s() check, so it runs whether or not the task succeeded.
        task.o().booleanValue();
        if (task.s()) {
            task.o().booleanValue();
        }
    }
}
