package app.profile.tasks;

/**
 * Dismisses the error dialog and keeps no reference to the listener.
 */
public class ProfileNewErrorDismissListener implements d.r.a.c_2.a_2 {

    public ProfileNewErrorDismissListener(ProfileUpdateResponseListener listener) {

    }

    @Override
    public void a(d.r.a.f.a_2 item,
                  int actionId) {
        ((d.r.a.c_2) item).a();
    }
}
