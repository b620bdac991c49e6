/*
 * Receives the referral image from Picasso and opens a system share chooser carrying the image,
 * the referral message and the link. The image is written as a PNG temp file in the app's external
 * pictures directory and exposed through a FileProvider URI, with read permission granted to the
 * receiving app. A failed load only shows a toast, so nothing is shared.
 */
package app.profile.tasks;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.fennotro.profile.ReferAndEarn;
import com.fennotro.patil_recharge.R;

import app.common.AppUtils;
import app.common.UiStyles;
import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ReferralShareTarget implements Target {
    
    public final ReferAndEarn activity;
    public final String referralLink;

    public ReferralShareTarget(ReferAndEarn activity, String referralLink){
      this.activity=activity;
      this.referralLink=referralLink;
    
    }
    
    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
     // no action required
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        AppUtils.showToast(activity, UiStyles.failure, activity.getResources().getString(com.fennotro.patil_recharge.R.string.failed_to_fetch_image));
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.app_name));
        StringBuilder shareUrl = new StringBuilder();
        // Message first, then the link after a blank line; trim removes the leading newline, so
        // message M and link L give "M\n\nL".
        shareUrl.append("\n").append(activity.referMessageText)
        .append("\n\n").append(referralLink);
        String shareMessage= shareUrl.toString().trim();
        intent.setType("image/*");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
        // Write the image to a temporary file and expose it through the file provider
        Uri uri;
        try {
            File externalFilesDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // The timestamp prefix plus the random digits that createTempFile appends give each
            // share its own file name.
            File file = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".png", externalFilesDir);
            FileOutputStream stream = new FileOutputStream(file);
            // Quality 100 has no effect for lossless PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
            uri = FileProvider.getUriForFile(activity, "com.fennotro.patil_recharge.fileprovider", file);
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure the stream extra is null, and the chooser still opens with only
            // the subject and text.
            uri = null;
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the app chosen in the share sheet read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Share using"));
    }
}
