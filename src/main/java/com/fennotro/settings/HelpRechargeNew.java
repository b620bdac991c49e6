/*
 * Shows four recharge help topics: prepaid, postpaid, DTH and landline. Tapping a topic's frame
 * builds that topic's answer list from string resources and opens HelpDetails with it. Each
 * listener passes seven string ids to FormUtils.addHelpString in a fixed order. It then appends
 * one formatted string that takes the app name as its argument. The title and the list travel
 * together in a HelpItem under the extra key "Help". Apart from the four frame views, no state is
 * kept between taps.
 */
package com.fennotro.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

import app.ui.text.FormUtils;
import app.common.HelpItem;
import app.common.ViewUtils;

import java.util.ArrayList;

public class HelpRechargeNew extends AppCompatActivity {

    /**
     * The four tappable rows. They are looked up once in onCreate, and each gets its own listener
     * plus the shared click effect.
     */
    public FrameLayout prepaidFrame, postpaidFrame, dthFrame, landlineFrame;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or each lookup returns null
        // and setting its listener fails.
        setContentView(R.layout.activity_help_recharge_new);

        // The up arrow enabled here is handled by onSupportNavigateUp at the end of the class.
        getSupportActionBar().setTitle(R.string.recharge);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        prepaidFrame = findViewById(R.id.prepaid_frame);
        postpaidFrame = findViewById(R.id.postpaid_frame);
        dthFrame = findViewById(R.id.dth_frame);
        landlineFrame = findViewById(R.id.landline_frame);

        prepaidFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new list is made on every tap, so repeated taps never carry over answers from
                // an earlier tap. The order of the calls below is the order in which the answers
                // reach HelpDetails.
                ArrayList<String> prepaidAnswers = new ArrayList<>();
                FormUtils.addHelpString(HelpRechargeNew.this, R.string.h1, prepaidAnswers);
                FormUtils.addHelpString(HelpRechargeNew.this, R.string.h11, prepaidAnswers);
                FormUtils.addHelpString(HelpRechargeNew.this, R.string.h12, prepaidAnswers);
                FormUtils.addHelpString(HelpRechargeNew.this, R.string.h13, prepaidAnswers);
                FormUtils.addHelpString(HelpRechargeNew.this, R.string.h14, prepaidAnswers);
                FormUtils.addHelpString(HelpRechargeNew.this, R.string.h15, prepaidAnswers);
                FormUtils.addHelpString(HelpRechargeNew.this, R.string.h16, prepaidAnswers);
                // This last answer is added directly, not through addHelpString, because it passes
                // a format argument. getString with a second argument formats the template,
                // putting the app name into its placeholder.
                prepaidAnswers.add(getResources().getString(R.string.h10, getResources().getString(com.fennotro.patil_recharge.R.string.app_name)));

                // Pairs the topic title with its answers. putExtra accepts the item only because
                // HelpItem is Serializable or Parcelable.
                HelpItem prepaidQuestion = new HelpItem(getResources().getString(R.string.prepaid_mobile_recharge), prepaidAnswers);

                Intent intent = new Intent(HelpRechargeNew.this, HelpDetails.class);
                // The receiving screen has to read the item back with the same "Help" key.
                intent.putExtra("Help", prepaidQuestion);
                startActivity(intent);
            }
        });

        postpaidFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the prepaid handler. It uses string ids h4 to h46 in order, with
                // h40 as the formatted closing line.
                ArrayList<String> postpaidAnswers = new ArrayList<>();
                FormUtils.addHelpString(HelpRechargeNew.this, R.string.h4, postpaidAnswers);
                FormUtils.addHelpString(HelpRechargeNew.this, R.string.h41, postpaidAnswers);
                FormUtils.addHelpString(HelpRechargeNew.this, R.string.h42, postpaidAnswers);
                FormUtils.addHelpString(HelpRechargeNew.this, R.string.h43, postpaidAnswers);
                FormUtils.addHelpString(HelpRechargeNew.this, R.string.h44, postpaidAnswers);
                FormUtils.addHelpString(HelpRechargeNew.this, R.string.h45, postpaidAnswers);
                FormUtils.addHelpString(HelpRechargeNew.this, R.string.h46, postpaidAnswers);
                postpaidAnswers.add(getResources().getString(R.string.h40, getResources().getString(com.fennotro.patil_recharge.R.string.app_name)));

                HelpItem postpaidQuestion = new HelpItem(getResources().getString(R.string.postpaid_mobile_recharge), postpaidAnswers);

                Intent intent = new Intent(HelpRechargeNew.this, HelpDetails.class);
                intent.putExtra("Help", postpaidQuestion);
                startActivity(intent);
            }
        });

        dthFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the prepaid handler. It uses ids h2 to h26, with h20 as the
                // formatted closing line.
                ArrayList<String> dthAnswers = new ArrayList<>();
                FormUtils.addHelpString(HelpRechargeNew.this, R.string.h2, dthAnswers);
                FormUtils.addHelpString(HelpRechargeNew.this, R.string.h21, dthAnswers);
                FormUtils.addHelpString(HelpRechargeNew.this, R.string.h22, dthAnswers);
                FormUtils.addHelpString(HelpRechargeNew.this, R.string.h23, dthAnswers);
                FormUtils.addHelpString(HelpRechargeNew.this, R.string.h24, dthAnswers);
                FormUtils.addHelpString(HelpRechargeNew.this, R.string.h25, dthAnswers);
                FormUtils.addHelpString(HelpRechargeNew.this, R.string.h26, dthAnswers);
                dthAnswers.add(getResources().getString(R.string.h20, getResources().getString(com.fennotro.patil_recharge.R.string.app_name)));

                HelpItem dthQuestion = new HelpItem(getResources().getString(R.string.dth_recharge), dthAnswers);

                Intent intent = new Intent(HelpRechargeNew.this, HelpDetails.class);
                intent.putExtra("Help", dthQuestion);
                startActivity(intent);
            }
        });

        landlineFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the prepaid handler. It uses ids h5 to h56, with h50 as the
                // formatted closing line.
                ArrayList<String> landlineAnswers = new ArrayList<>();
                FormUtils.addHelpString(HelpRechargeNew.this, R.string.h5, landlineAnswers);
                FormUtils.addHelpString(HelpRechargeNew.this, R.string.h51, landlineAnswers);
                FormUtils.addHelpString(HelpRechargeNew.this, R.string.h52, landlineAnswers);
                FormUtils.addHelpString(HelpRechargeNew.this, R.string.h53, landlineAnswers);
                FormUtils.addHelpString(HelpRechargeNew.this, R.string.h54, landlineAnswers);
                FormUtils.addHelpString(HelpRechargeNew.this, R.string.h55, landlineAnswers);
                FormUtils.addHelpString(HelpRechargeNew.this, R.string.h56, landlineAnswers);
                landlineAnswers.add(getResources().getString(R.string.h50, getResources().getString(com.fennotro.patil_recharge.R.string.app_name)));

                HelpItem landlineQuestion = new HelpItem(getResources().getString(R.string.landline_bill), landlineAnswers);

                Intent intent = new Intent(HelpRechargeNew.this, HelpDetails.class);
                intent.putExtra("Help", landlineQuestion);
                startActivity(intent);
            }
        });

        // Applies the shared click effect to all four frames in one call, after their listeners
        // have been set.
        ViewUtils.applyClickEffect(prepaidFrame, postpaidFrame, dthFrame, landlineFrame);
    }

    /**
     * Makes the action-bar up arrow act like back, closing this screen. The result of super is
     * returned.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
