package app.ui.listeners;

import com.fennotro.MainActivity;

/**
 * Completion callback whose boolean result is read but never acted on.
 */
public class MainTaskListener implements com.google.android.gms.tasks.OnCompleteListener<Boolean> {
    public MainTaskListener(MainActivity activity) {
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task<Boolean> task) {
        // o() is read before the s() check, so it runs whether or not the task succeeded.
        task.getResult().booleanValue();
        if (task.isSuccessful()) {
            task.getResult().booleanValue();
        }
    }
}
