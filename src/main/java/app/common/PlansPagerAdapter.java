/*
 * Builds each plan tab's fragment on demand. getItem takes the category at the tab's position and
 * passes its data under the "plansList" argument: grouped categories go to
 * MobilePlanCategoriesFragment and flat ones to MobilePlansFragment. The number of tabs comes from
 * the caller, not from the list.
 */
package app.common;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.recharge.ui.MobilePlanCategoriesFragment;
import app.recharge.ui.MobilePlansFragment;

import java.util.ArrayList;

/**
 * Gives each plan tab a fresh fragment: the category's plans as a flat list, or, when the category
 * has headings, the titled groups.
 */
public class PlansPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Must not exceed plans.size(), since getItem indexes plans by position.
     */
    public int count;
    public ArrayList<PlanCategory> plans;

    public PlansPagerAdapter(FragmentManager fm, Context context, int count, ArrayList<PlanCategory> plans) {
        super(fm);
        this.count = count;
        this.plans = plans;
    }

    @Override
    public Fragment getItem(final int position) {
        PlanCategory category = plans.get(position);
        Bundle bundle = new Bundle();
        Fragment fragment;
        if (category.hasHeadings) {
            bundle.putSerializable("plansList", category.headings);
            fragment = new MobilePlanCategoriesFragment();
        } else {
            bundle.putSerializable("plansList", category.plans);
            fragment = new MobilePlansFragment();
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return count;
    }
}
