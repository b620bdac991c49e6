/*
 * Shows mobile recharge plans as tabs, one per PlanCategory in the Plans extra, each labelled with
 * its name. A PlansPagerAdapter gets the fragment manager, the tab count and the list. Two
 * listeners keep pager and tabs in step: a page swipe selects the matching tab, and a tab
 * selection moves the pager to that position. Without a Plans extra, no tabs are added and the
 * pager gets no adapter.
 */
package com.fennotro.recharge;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.patil_recharge.R;

import app.common.PlanCategory;
import app.common.PlansPagerAdapter;

import java.util.ArrayList;

public class MobilePlansActivity extends AppCompatActivity {

    public TabLayout tabLayout;
    public ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mobile_plans);

        getSupportActionBar().setTitle(R.string.select_plan);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        Intent intent = getIntent();
        if (intent.hasExtra("Plans")) {
            // The list arrives as a Serializable extra and is cast unchecked to
            // ArrayList<PlanCategory>; an empty list adds no tabs and hands the adapter a tab
            // count of zero.
            ArrayList<PlanCategory> plans = (ArrayList<PlanCategory>) intent.getSerializableExtra("Plans");

            for (int i = 0; i < plans.size(); i++) {
                PlanCategory planCategory = plans.get(i);
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(planCategory.name);
                // the first tab added becomes the selected one
                tabLayout.addTab(tab);
            }

            // The tab count is read after the loop, so it equals plans.size() and matches the list
            // the adapter receives.
            PlansPagerAdapter adapter = new PlansPagerAdapter(getSupportFragmentManager(), MobilePlansActivity.this, tabLayout.getTabCount(), plans);
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }
            };
            // register the tab selection listener only once
            tabLayout.addOnTabSelectedListener(tabSelectedListener);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
