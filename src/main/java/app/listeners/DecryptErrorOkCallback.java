package app.listeners;

/**
 * Button callback for the dialog shown when a response cannot be decrypted.
 */
public class DecryptErrorOkCallback implements d.r.a.c_2.a_2 {

    public DecryptErrorOkCallback(MemberUpdateResponseListener listener) {
    }

    @Override
    public void a(d.r.a.f.a_2 dialogButton, int dialogId) {
        // The callback receives the dialog itself and dismisses it.
        d.r.a.c_2 d1 = (d.r.a.c_2) dialogButton;
        d1.a();
    }
}
