/*
 * Sends the operator and zone from the launching intent to the DTH plans endpoint, then builds
 * tabbed plan pages from the reply. The activity is its own response listener, so onResponse runs
 * only after the request sent in onCreate. onResponse groups plans by package type and adds one
 * tab per group, named after it. PlansPagerAdapter gives each page the plan list of the group at
 * the same index. Groups keep the order in which each package type first appears in the data.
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

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.ResponseListener;
import app.recharge.ui.adis.AdisDthPlanFragment;
import app.recharge.ui.adis.AdisDthPlansTabListener;
import app.recharge.ui.adis.PlanGroup;
import app.recharge.ui.adis.Plan;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdisDTHPlansActivity extends AppCompatActivity implements ResponseListener {

    /**
     * Both views are looked up in onCreate and used later by onResponse, which depends on onCreate
     * having run first.
     */
    public TabLayout tabLayout;
    public ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adis_dthplans);
        getSupportActionBar().setTitle(R.string.select_plan);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        Intent intent = getIntent();
        // Both extras must be present; if either is missing no request is sent and the screen
        // stays without tabs.
        if (intent.hasExtra("OperatorID") && intent.hasExtra("zone")) {
            String OperatorID = intent.getStringExtra("OperatorID");
            String zone = intent.getStringExtra("zone");

            HashMap<String, String> map = new HashMap<>();
            // Each value is encrypted with AppUtils.encrypt before it goes into the map, and the
            // map keys differ from the intent extra names.
            map.put("operator_id", AppUtils.encrypt(OperatorID));
            map.put("zone", AppUtils.encrypt(zone));
            new ApiRequest(this, this, ApiEndpoints.ADIS_DTH_PLANS, map, this, Boolean.TRUE).send();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Goes back first, then returns whatever the superclass decides.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // An error reply leaves the screen untouched.
        if (!isError) {
            ArrayList<PlanGroup> groups = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                // Only status "1" yields plans; any other status leaves groups empty, so the loop
                // below adds no tabs.
                if (status.equals("1")) {
                    JSONArray tempArray = jsonObject.getJSONArray("data");
                    for (int k = 0; k < tempArray.length(); k++) {
                        JSONObject jsonObject1 = tempArray.getJSONObject(k);

                        String packagename = jsonObject1.getString("packagename");
                        String amount = jsonObject1.getString("amount");
                        String amount_3 = jsonObject1.getString("amount_3");
                        String amount_6 = jsonObject1.getString("amount_6");
                        String amount_12 = jsonObject1.getString("amount_12");
                        String description = jsonObject1.getString("description");
                        String package_type = jsonObject1.getString("package_type");
                        String package_language = jsonObject1.getString("package_language");
                        String packageid = jsonObject1.getString("packageid");

                        // package_type is not passed to Plan; it only picks the group.
                        Plan plan = new Plan(packagename, amount, amount_3, amount_6, amount_12, description, package_language, packageid);

                        // plans are grouped by their package type
                        int pixel = -1;
                        // Linear search by group name; pixel stays -1 when no group matches.
                        // Example: types TV, HD, TV give groups [TV, HD] after two items, and the
                        // third item finds pixel 0 and joins TV's list.
                        for (int j = 0; j < groups.size(); j++) {
                            PlanGroup planGroup = groups.get(j);
                            if (planGroup.name.equals(package_type)) {
                                pixel = j;
                                break;
                            }
                        }

                        if (pixel > -1) {
                            PlanGroup planGroup = groups.get(pixel);

                            // The group's list is changed in place, so reassigning it and calling
                            // set store the same objects again.
                            ArrayList<Plan> plans = planGroup.plans;
                            plans.add(plan);
                            planGroup.plans = plans;
                            groups.set(pixel, planGroup);

                        } else {
                            ArrayList<Plan> plans = new ArrayList<>();
                            plans.add(plan);

                            PlanGroup planGroup = new PlanGroup(package_type, plans);
                            groups.add(planGroup);
                        }
                    }
                }
            } catch (Exception e) {
                // A missing key or malformed body stops parsing here, but groups filled before the
                // failure are still turned into tabs below.
                e.printStackTrace();
            }

            for (int j = 0; j < groups.size(); j++) {
                PlanGroup planGroup = groups.get(j);

                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(planGroup.name);
                tabLayout.addTab(tab);
                PlansPagerAdapter fragmentAdapterPager = new PlansPagerAdapter(getSupportFragmentManager(), AdisDTHPlansActivity.this, tabLayout.getTabCount(), groups);
                viewPager.setAdapter(fragmentAdapterPager);

                viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                // register the tab selection listener unless it is already present
                AdisDthPlansTabListener tabListener = new AdisDthPlansTabListener(this);
                tabLayout.addOnTabSelectedListener(tabListener);
            }
        }
    }

    public class PlansPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Number of pages, fixed when the adapter is built; getItem relies on each position being
         * below plans.size().
         */
        public int count;
        public ArrayList<PlanGroup> plans;

        public PlansPagerAdapter(FragmentManager fm, Context context, int count, ArrayList<PlanGroup> plans) {
            super(fm);
            this.count = count;
            this.plans = plans;
        }

        @Override
        public Fragment getItem(final int position) {
            Bundle bundle = new Bundle();
            // The fragment reads the group's plan list from its arguments under the key
            // "plansList", stored as a Serializable.
            bundle.putSerializable("plansList", plans.get(position).plans);
            Fragment fragment = new AdisDthPlanFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return count;
        }
    }
}
