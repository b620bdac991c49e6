package app.common;

import android.view.View;

import com.fennotro.data.Application;

import b.b.c.h_2;

/**
 * Click handler that dismisses the given dialog. The application argument is not stored.
 */
public class DismissClickListener implements View.OnClickListener {

    public final h_2 dialog;

    public DismissClickListener(Application application, h_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
