package app.profile.tasks;

import android.app.Dialog;
import android.net.Uri;

import com.fennotro.patil_recharge.R;
import com.fennotro.profile.ReferAndEarn;

import app.common.ApiEndpoints;
import app.common.AppUtils;
import app.common.UiStyles;
import d.s.b.s;

/**
 * Receives the result of creating the referral link and, on success, loads the share image before
 * sharing.
 */
public class ReferralLinkListener implements d.k.a.c.n.d_2<d.k.d.t.d_2> {
    
    public final ReferAndEarn activity;
    public final Dialog progressDialog;

    public ReferralLinkListener(ReferAndEarn activity, Dialog progressDialog){
     this.activity=activity;
     this.progressDialog=progressDialog;
    }
    
    @Override
    public void onComplete( d.k.a.c.n.i_2<d.k.d.t.d_2> task) {
        // The progress dialog is dismissed on both paths, before the image load starts or the
        // failure toast appears.
        if (task.s()) {
            progressDialog.dismiss();
            Uri referralLink = task.o().c0();
            String link = referralLink.toString();
            try {
                // Load the share image, then share it together with the link
                String imageUrl = ApiEndpoints.imageBaseUrl + activity.referImage;
                // Sharing happens only after the image loads; if it fails to load, the share
                // target shows a toast and nothing is shared.
                s.d().e(imageUrl).d(new ReferralShareTarget(activity, link));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            progressDialog.dismiss();
            AppUtils.showToast(activity, UiStyles.failure, activity.getResources().getString(R.string.failed_to_create_referral_link));
        }
    }
}
