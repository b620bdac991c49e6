package app.profile.tasks;

/**
 * Dialog action that only dismisses the dialog; the listener argument is not stored.
 */
public class ProfileNewDialogOkListener implements d.r.a.c_2.a_2 {

    public ProfileNewDialogOkListener(ProfileUpdateResponseListener profileUpdateResponseListener) {

    }

    @Override
    public void a(d.r.a.f.a_2 item,
                  int actionId) {
        ((d.r.a.c_2) item).a();
    }
}
