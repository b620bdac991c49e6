/*
 * Looks up the plan image for the operator ID passed in the intent and shows it. onCreate posts
 * the encrypted operator_id to the plan-image URL, and the reply arrives in onResponse. A
 * non-empty reply is appended to AppConstants.imageBaseUrl and loaded into planImageView with
 * Picasso, while an empty one reveals emptyView.
 */
package com.fennotro.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;
import com.squareup.picasso.Picasso;

import app.ui.listeners.AppConstants;
import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.ResponseListener;

import java.util.HashMap;

public class DTHPlanImage extends AppCompatActivity implements ResponseListener {

    public ImageView planImageView;
    public RelativeLayout emptyView;

    @Override
    public void onResponse(String response, boolean isError) {
        // On an error reply nothing changes, so neither the image nor the empty view is shown.
        if (!isError) {
            if (!response.equals("")) {
                String url = AppConstants.imageBaseUrl + response;
                Picasso.get().load(url).into(planImageView, null);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_t_h_plan_image);

        planImageView = findViewById(R.id.imageView);
        emptyView = findViewById(R.id.emptyView);

        Intent data = getIntent();
        // Without an OperatorID extra no request is made and the screen stays at its layout
        // defaults.
        if (data.hasExtra("OperatorID")) {
            String OperatorID = data.getStringExtra("OperatorID");

            HashMap<String, String> postData = new HashMap<>();
            postData.put("operator_id", AppUtils.encrypt(OperatorID));
            ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.dthPlanImage, postData, this, Boolean.TRUE);
            apiRequest.send();
        }
    }
}
