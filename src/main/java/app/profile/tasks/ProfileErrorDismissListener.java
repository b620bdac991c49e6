package app.profile.tasks;

/**
 * Dismisses the error dialog and keeps no reference to the handler.
 */
public class ProfileErrorDismissListener implements d.r.a.c_2.a_2 {

    public ProfileErrorDismissListener(ProfileUpdateResponseHandler handler) {

    }

    @Override
    public void a(d.r.a.f.a_2 item,
                  int actionId) {
        ((d.r.a.c_2) item).a();
    }
}
