/*
 * Button handler that only dismisses its MaterialDialog; the Volley listener given to the
 * constructor is not kept, and the cast expects an AbstractDialog.
 */
package app.common;

public class DialogOkListener implements dev.shreyaspatil.MaterialDialog.AbstractDialog.OnClickListener {

    public DialogOkListener(com.android.volley.Response.Listener<String> callback) {
    }

    @Override
    public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialogInterface, int index) {
        dev.shreyaspatil.MaterialDialog.AbstractDialog dialog = (dev.shreyaspatil.MaterialDialog.AbstractDialog) dialogInterface;
        dialog.dismiss();
    }
}
