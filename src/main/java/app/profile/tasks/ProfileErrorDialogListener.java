package app.profile.tasks;

/**
 * Dismisses the error dialog; the handler passed in is not stored.
 */
public class ProfileErrorDialogListener implements d.r.a.c_2.a_2 {

    public ProfileErrorDialogListener(final ProfileUpdateResponseHandler handler) {

    }

    @Override
    public void a(d.r.a.f.a_2 item, int actionId) {
        ((d.r.a.c_2) item).a();
    }
}
