package app.listeners;

/**
 * Button callback for the error dialog built from the server's error list.
 */
public class DialogCancelCallback implements d.r.a.c_2.a_2 {

    public DialogCancelCallback(MemberUpdateResponseListener listener) {
    }

    @Override
    public void a(d.r.a.f.a_2 dialogButton, int dialogId) {
        // The callback receives the dialog itself and dismisses it.
        d.r.a.c_2 d1 = (d.r.a.c_2) dialogButton;
        d1.a();
    }
}
