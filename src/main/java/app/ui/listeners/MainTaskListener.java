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
        // The result is read only once the task has succeeded: a failed fetch has none to read.
        if (task.isSuccessful()) {
            task.getResult().booleanValue();
        }
    }
}
