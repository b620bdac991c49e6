/*
 * Picasso target that shares a loaded image. When the bitmap arrives, it writes the bitmap to a
 * PNG in the app's external pictures directory. It exposes the file through a FileProvider content
 * URI and opens a share chooser with the app name, the message and the link. A failed load only
 * shows a toast.
 */
package app.ui.listeners;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.fennotro.HomeActivity;
import com.fennotro.patil_recharge.R;

import app.common.AppUtils;
import app.common.MessageType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picasso keeps targets by weak reference, so the caller must hold this object until a callback
 * arrives.
 */
public class ShareImageListener implements com.squareup.picasso.Target {
    public final HomeActivity activity;
    public final String message;
    public final String link;

    public ShareImageListener(HomeActivity activity, String message, String link) {
        this.activity = activity;
        this.message = message;
        this.link = link;
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable drawable) {
        AppUtils.showToast(activity, MessageType.ERROR,
                activity.getResources().getString(com.fennotro.patil_recharge.R.string.failed_to_fetch_image));
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom loadedFrom) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.app_name));

        StringBuilder shareText = new StringBuilder();
        // The result is "\n" + message + "\n\n" + link; trim() below removes the leading newline
        // and any trailing whitespace.
        shareText.append("\n");
        shareText.append(message);
        shareText.append("\n\n");
        shareText.append(link);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText.toString().trim());

        // Write the bitmap to a temporary PNG and expose it through the file provider
        Uri uri;
        try {
            File externalFilesDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // The current time in milliseconds is the name prefix, and createTempFile adds random
            // characters to it, so each share writes a new file.
            File file = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".png", externalFilesDir);
            FileOutputStream stream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
            // The authority string must match the FileProvider declared for the app, or this call
            // fails.
            uri = FileProvider.getUriForFile(activity, "com.fennotro.patil_recharge.fileprovider", file);
        } catch (IOException e) {
            e.printStackTrace();
            // On an I/O failure, the chooser still opens with the text and a null stream.
            uri = null;
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this flag, the receiving app could not read the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(shareIntent, "Share using"));
    }
}
