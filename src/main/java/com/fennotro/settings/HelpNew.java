/*
 * Builds the help home screen: the recharge row opens HelpRechargeNew, and five topics are built
 * from string resources through topic() and shown by HelpAdapter. Topics appear in the order of
 * the add calls.
 */
package com.fennotro.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

import app.common.HelpAdapter;
import app.common.HelpItem;
import app.common.ViewUtils;

import java.util.ArrayList;

/**
 * Help home: recharge and bill help opens HelpRechargeNew; the other topics expand in place
 * (HelpAdapter) to show their steps.
 */
public class HelpNew extends AppCompatActivity {

    public LinearLayout rechargeLayout;
    public ListView helpList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_new);

        getSupportActionBar().setTitle(R.string.help);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        rechargeLayout = findViewById(R.id.recharge_layout);
        helpList = findViewById(R.id.lvHelp);

        rechargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HelpNew.this, HelpRechargeNew.class));
            }
        });
        ViewUtils.applyClickEffect(rechargeLayout);

        // The app name is read once and passed into every point string as a format argument.
        String appName = getResources().getString(R.string.app_name);
        ArrayList<HelpItem> topics = new ArrayList<>();
        topics.add(topic(R.string.help_add_money, appName, R.string.help_add_money_1, R.string.help_add_money_2, R.string.help_add_money_3));
        topics.add(topic(R.string.help_money_transfer, appName, R.string.help_money_transfer_1, R.string.help_money_transfer_2, R.string.help_money_transfer_3));
        topics.add(topic(R.string.help_aeps, appName, R.string.help_aeps_1, R.string.help_aeps_2, R.string.help_aeps_3));
        // The dispute and PIN topics pass two point ids, the others three; topic() takes any count
        // through its varargs.
        topics.add(topic(R.string.help_dispute, appName, R.string.help_dispute_1, R.string.help_dispute_2));
        topics.add(topic(R.string.help_pin, appName, R.string.help_pin_1, R.string.help_pin_2));
        helpList.setAdapter(new HelpAdapter(this, R.layout.list_item_help, topics));
    }

    /**
     * Formats each point with the app name as its argument, in the order the ids are given, while
     * the title is read without arguments; with no point ids the item gets an empty list.
     */
    public final HelpItem topic(int titleId, String appName, int... pointIds) {
        ArrayList<String> points = new ArrayList<>();
        for (int pointId : pointIds) {
            points.add(getResources().getString(pointId, appName));
        }
        return new HelpItem(getResources().getString(titleId), points);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
