/*
 * Shows a list of plans passed in through the "Plans" extra, each with a description and an
 * amount. Tapping a plan returns its amount under "Amount" with RESULT_OK and closes the screen.
 * When the list is empty, a separate empty layout is shown instead.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

import app.ui.text.FormUtils;

import app.common.KeyValueItem;
import app.common.ViewUtils;

import java.util.ArrayList;

public class PlansActivity extends AppCompatActivity {

    public ListView planList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plans);
        getSupportActionBar().setTitle(R.string.select_plan);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        planList = findViewById(R.id.lvPlans);

        // Falls back to an empty list when the extra is absent, so the adapter always gets a list
        // and the empty view appears.
        ArrayList<KeyValueItem> plansList = new ArrayList<>();

        Intent i = getIntent();
        if (i.hasExtra("Plans"))
            plansList = (ArrayList<KeyValueItem>) i.getSerializableExtra("Plans");

        PlanAdapter adapter = new PlanAdapter(this, R.layout.plan_view, plansList);
        planList.setAdapter(adapter);

        // The empty view is added with the list's own layout params so it covers the same area,
        // and setEmptyView switches between the two by visibility.
        View v = getLayoutInflater().inflate(R.layout.empty_layout, null);
        addContentView(v, planList.getLayoutParams());

        planList.setEmptyView(v);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Shows each item's label as the description and its value as the amount.
     */
    public class PlanAdapter extends ArrayAdapter<KeyValueItem> {
        public Context context;
        public ArrayList<KeyValueItem> plans;
        public int layoutResourceId;

        public PlanAdapter(Context context, int layoutResourceId, ArrayList<KeyValueItem> plans) {
            super(context, layoutResourceId, plans);
            this.context = context;
            this.plans = plans;
            this.layoutResourceId = layoutResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated for every position and convertView is ignored.
            View v = LayoutInflater.from(context).inflate(layoutResourceId, null);

            final TextView tvPlanAmount = v.findViewById(R.id.tvPlanAmount);
            TextView tvDescription = v.findViewById(R.id.tvDescription);

            final KeyValueItem plan = plans.get(position);

            tvDescription.setText(plan.label);
            tvPlanAmount.setText(plan.value);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This intent is never started. It only carries the result back to the caller
                    // through setResult.
                    Intent i = new Intent(context, MobileActivity.class);

                    // The amount returned is the text shown in the amount view, which is the
                    // plan's value.
                    FormUtils.putTextViewExtra(tvPlanAmount, i, "Amount");

                    setResult(RESULT_OK, i);
                    finish();
                }
            });

            ViewUtils.applyClickEffect(v);

            return v;
        }
    }
}
