/*
 * Click handler that reads the given TextView's text through FormUtils and passes it to the home
 * activity's openWhatsappChat.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.TextView;

import com.fennotro.HomeActivity;

import app.ui.text.FormUtils;

public class TextCopyClickListener implements View.OnClickListener {
    public final HomeActivity activity;
    public final TextView view;

    public TextCopyClickListener(HomeActivity activity, TextView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // The text is taken from the view supplied at construction, not from the clicked view.
        activity.openWhatsappChat(FormUtils.getTextViewString(view));
    }
}
