/*
 * Failure callback that only prints the stack trace; the activity argument is not kept.
 */
package app.ui.listeners;

import com.fennotro.MainActivity;

public class MainFailureListener implements com.google.android.gms.tasks.OnFailureListener {
    public MainFailureListener(MainActivity activity) {
    }

    @Override
    public void onFailure(Exception e) {
        e.printStackTrace();
    }
}
