package app.ui.listeners;

import com.fennotro.EnterPIN;

/**
 * Only closes the dialog.
 */
public class PinDialogListener implements d.r.a.c_2.a_2 {
    public PinDialogListener(EnterPIN activity) {
    }

    @Override
    public void a(d.r.a.f.a_2 dialog, int which) {
        ((d.r.a.c_2) dialog).a();
    }
}
