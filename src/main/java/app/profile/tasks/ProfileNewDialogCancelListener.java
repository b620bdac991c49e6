package app.profile.tasks;

/**
 * Dialog action that only dismisses the dialog; the listener argument is ignored.
 */
public class ProfileNewDialogCancelListener implements d.r.a.c_2.a_2 {

    public ProfileNewDialogCancelListener(ProfileUpdateResponseListener listener) {

    }

    @Override
    public void a(d.r.a.f.a_2 item,
                  int actionId) {
        ((d.r.a.c_2) item).a();
    }
}
