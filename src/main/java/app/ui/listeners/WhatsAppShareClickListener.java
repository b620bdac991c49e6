/*
 * Click handler that opens a WhatsApp chat link for the number typed in a TextView. The link goes
 * through a chooser so the user can pick an app.
 */
package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.fennotro.LoginActivity;

public class WhatsAppShareClickListener implements View.OnClickListener {
    public final LoginActivity activity;
    public final TextView view;

    public WhatsAppShareClickListener(LoginActivity activity, TextView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // The fixed digits 91 come before the trimmed text; for example, " 12345 " gives
        // phone=9112345. There is no validation, so empty text leaves only the 91 prefix.
        Intent whatsAppIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(new StringBuilder()
                        .append("https://api.whatsapp.com/send?phone=91")
                        .append(view.getText().toString().trim())
                        .toString()));
        // The chooser title is empty.
        activity.startActivity(Intent.createChooser(whatsAppIntent, ""));
    }
}
