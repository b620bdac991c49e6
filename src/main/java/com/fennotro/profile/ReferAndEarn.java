/*
 * Loads the member's referral code, offer image, offer message and used-versus-allowed referral
 * count from one details request sent in onCreate, and shares a referral link. The share button
 * stays disabled until onResponse has parsed a non-empty code and every condition field, so
 * onShareClick only runs with values set from the server. onShareClick checks the quota, shows a
 * non-cancellable progress dialog and asks Firebase Dynamic Links for a short link.
 * ReferralLinkListener receives the finished task together with that dialog.
 */
package com.fennotro.profile;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.fennotro.patil_recharge.R;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.ResponseListener;
import app.common.ViewUtils;
import app.profile.tasks.ReferralLinkListener;
import app.ui.listeners.AppConstants;

import com.squareup.picasso.Target;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Refer and earn: shows the member's referral code, the offer image and text and how many of
 * the allowed referrals are used. Sharing builds a referral link carrying the code and shares it
 * with the image (ReferralLinkListener, ReferralShareTarget).
 */
public class ReferAndEarn extends AppCompatActivity implements ResponseListener {

    public ImageView referImageView;
    public TextView referCodeText, referMessageView, referCountText;
    public Button shareButton;

    public String referCode = "", referImage = "", referMessageText = "";
    /** Picasso holds its target weakly, so the share's target is kept here until its image has loaded. */
    public Target shareTarget;
    /**
     * Set through parseCount, so a count the server sends that is not an integer becomes 0.
     */
    public int maxRefer = 0, referCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_and_earn);

        getSupportActionBar().setTitle(R.string.refer_and_earn);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        referImageView = findViewById(R.id.ivReferImage);
        referCodeText = findViewById(R.id.tvReferCode);
        referMessageView = findViewById(R.id.tvReferMessage);
        referCountText = findViewById(R.id.tvReferCount);
        shareButton = findViewById(R.id.btnShare);

        // Disabled until onResponse finishes parsing, so a tap cannot share an empty code or
        // compare against counts that were never set.
        shareButton.setEnabled(false);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShareClick();
            }
        });
        ViewUtils.applyClickEffect(shareButton);

        // Sends an empty parameter map; the reply comes back through onResponse on this activity.
        new ApiRequest(this, this, ApiUrls.referDetailsUrl, new HashMap<>(), this, true).send();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // On error nothing is shown and the share button stays disabled.
        if (isError) {
            return;
        }
        try {
            JSONObject jObject = new JSONObject(response);
            referCode = jObject.getString("refer_code");
            // An empty code stops here, before the conditions are read, so the button stays
            // disabled and the other views keep their defaults.
            if (referCode.equals("")) {
                referCodeText.setText("-");
                AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.refer_code_not_generated_for_your_account));
                return;
            }
            JSONObject conditions = jObject.getJSONObject("conditions");
            referImage = conditions.getString("refer_image");
            referMessageText = conditions.getString("refer_message");
            // A missing key throws into the catch below and leaves sharing off, while a present
            // but non-numeric value just counts as 0.
            maxRefer = parseCount(conditions.getString("max_refer"));
            referCount = parseCount(jObject.getString("refer_count"));

            referCodeText.setText(referCode);
            referMessageView.setText(referMessageText);
            // The referrals_used format takes the used count first, then the limit, e.g. 3 and 10
            // for three of ten referrals used.
            referCountText.setText(String.format(getResources().getString(R.string.referrals_used), referCount, maxRefer));
            // An empty image name skips loading, so no request is made for the bare image folder.
            if (!referImage.equals("")) {
                Glide.with(this).load(ApiEndpoints.imageBaseUrl + referImage).into(referImageView);
            }
            // Enabled last, so an exception anywhere above leaves sharing off.
            shareButton.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts a server count to int; null, blank or non-integer text such as "5.0" all give 0.
     */
    public final int parseCount(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A member who has used all allowed referrals is told so; otherwise the referral link is
     * built while a progress dialog shows.
     */
    public final void onShareClick() {
        // With maxRefer 10 and referCount 10 the toast shows and no link is built; a limit of 0
        // blocks every share.
        if (referCount >= maxRefer) {
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.you_have_exceeded_max_referrals));
            return;
        }

        // The dialog is handed to ReferralLinkListener below; being non-cancellable, it cannot be
        // closed with back while the link is built.
        Dialog progressDialog = new Dialog(this);
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();

        // The referrer code rides on the site's /refer path, where the sign-up screens read it.
        Uri link = Uri.parse("https://" + getResources().getString(R.string.website_url) + "/refer?referrer=" + referCode);
        // buildShortDynamicLink completes asynchronously; registering the listener with this
        // activity scopes it to the activity, so it is removed if the activity stops before the
        // link is ready.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(link)
                .setDomainUriPrefix(AppConstants.dynamicLinkDomain)
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder(getPackageName()).setMinimumVersion(8).build())
                .buildShortDynamicLink()
                .addOnCompleteListener(this, new ReferralLinkListener(this, progressDialog));
    }
}
