/*
 * Receives the result of building a short dynamic referral link. On success it closes the progress
 * dialog and asks Picasso to load the referral image into a ReferralShareTarget, which shares the
 * image together with the link. On failure it closes the dialog and shows a failure toast.
 */
package app.profile.tasks;

import android.app.Dialog;
import android.net.Uri;

import com.fennotro.patil_recharge.R;
import com.fennotro.profile.ReferAndEarn;

import app.common.ApiEndpoints;
import app.common.AppUtils;
import app.common.UiStyles;
import com.squareup.picasso.Picasso;

public class ReferralLinkListener implements com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.dynamiclinks.ShortDynamicLink> {
    
    public final ReferAndEarn activity;
    public final Dialog progressDialog;

    public ReferralLinkListener(ReferAndEarn activity, Dialog progressDialog){
     this.activity=activity;
     this.progressDialog=progressDialog;
    }
    
    @Override
    public void onComplete( com.google.android.gms.tasks.Task<com.google.firebase.dynamiclinks.ShortDynamicLink> task) {
        if (task.isSuccessful()) {
            progressDialog.dismiss();
            Uri referralLink = task.getResult().getShortLink();
            String link = referralLink.toString();
            try {
                // Load the share image, then share it together with the link
                String imageUrl = ApiEndpoints.imageBaseUrl + activity.referImage;
                // The target is stored on the activity because Picasso holds a Target only weakly;
                // without a strong reference it could be collected before the image arrives.
                activity.shareTarget = new ReferralShareTarget(activity, link);
                Picasso.get().load(imageUrl).into(activity.shareTarget);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            progressDialog.dismiss();
            AppUtils.showToast(activity, UiStyles.failure, activity.getResources().getString(R.string.failed_to_create_referral_link));
        }
    }
}
