/*
 * Shows the channels of one DTH package as tabs, one tab for each channel group passed in the
 * launching intent, with a ViewPager page behind each tab. Pages are AdisDthChannelFragment
 * instances built on demand from their group's channel list. Swiping a page moves the selected tab
 * through TabLayoutOnPageChangeListener, and tab selections are handled by
 * AdisDthChannelsTabListener. If either the PackageName or the channelList extra is missing, no
 * tabs are added.
 */
package com.fennotro.recharge.adisrecharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.patil_recharge.R;

import app.recharge.ui.adis.AdisDthChannelFragment;
import app.recharge.ui.adis.AdisDthChannelsTabListener;
import app.recharge.ui.adis.ChannelGroup;

import java.util.ArrayList;
import java.util.Objects;

public class AdisDTHChannelsActivity extends AppCompatActivity {

    public TabLayout tabLayout;
    public ViewPager viewPager;

    /**
     * getCount reports the tab count fixed at construction, and getItem pages through the channels
     * list by the same position as the tabs.
     */
    public class ChannelPagerAdapter extends FragmentStatePagerAdapter {
        public int tabCount;
        public ArrayList<ChannelGroup> channels;

        public ChannelPagerAdapter(FragmentManager fm, Context context, int tabCount, ArrayList<ChannelGroup> channels) {
            super(fm);
            this.tabCount = tabCount;
            this.channels = channels;
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment and hands it the group's channel list under
            // "channelDetailsList".
            Bundle bundle = new Bundle();
            bundle.putSerializable("channelDetailsList", channels.get(position).channels);
            AdisDthChannelFragment tab = new AdisDthChannelFragment();
            tab.setArguments(bundle);
            return tab;
        }

        @Override
        public int getCount() {
            return tabCount;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adis_dthchannels);

        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        Intent intent = getIntent();
        // Both extras are required. The package name becomes the action bar title, and each
        // ChannelGroup's name labels its tab.
        if (intent.hasExtra("PackageName") && intent.hasExtra("channelList")) {
            String packs = intent.getStringExtra("PackageName");
            ArrayList<ChannelGroup> channels = (ArrayList<ChannelGroup>) intent.getSerializableExtra("channelList");

            getSupportActionBar().setTitle(packs);
            TabLayout.Tab tab;
            for (int i = 0; i < channels.size(); i++) {
                ChannelGroup group = channels.get(i);
                tab = tabLayout.newTab();
                tab.setText(group.name);
                tabLayout.addTab(tab);

                ChannelPagerAdapter adapter = new ChannelPagerAdapter(getSupportFragmentManager(),
                        this,
                        tabLayout.getTabCount(), channels);
                viewPager.setAdapter(adapter);
                viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                AdisDthChannelsTabListener tabListener = new AdisDthChannelsTabListener(this);
                tabLayout.addOnTabSelectedListener(tabListener);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
