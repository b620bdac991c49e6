package app.profile.tasks;

/**
 * Dismisses the error dialog; the listener passed in is not kept.
 */
public class ProfileNewErrorDialogListener implements d.r.a.c_2.a_2 {

    public ProfileNewErrorDialogListener(final ProfileUpdateResponseListener listener) {

    }

    @Override
    public void a(d.r.a.f.a_2 item,
                  int actionId) {
        ((d.r.a.c_2) item).a();
    }
}
