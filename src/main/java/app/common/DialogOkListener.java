package app.common;

/**
 * Dialog button handler that only dismisses the dialog. The callback passed in is ignored.
 */
public class DialogOkListener implements d.r.a.c_2.a_2 {

    public DialogOkListener(d.b.b.p.b_2<String> callback) {
    }

    @Override
    public void a(d.r.a.f.a_2 dialogInterface, int index) {
        d.r.a.c_2 dialog = (d.r.a.c_2) dialogInterface;
        dialog.a();
    }
}
