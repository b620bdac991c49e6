/*
 * Fetches the DTH plans for an operator and lets the user pick one to return its amount. onCreate
 * posts the operator ID, and onResponse parses the JSON reply into Plan objects, each holding
 * ValidityOption entries. PlanAdapter shows these plans in plansListView, one row each with one
 * chip per validity. Checking a chip writes its amount into the row's amount view. Tapping the row
 * returns that amount as the "Amount" extra with RESULT_OK and closes the screen.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.fennotro.patil_recharge.R;

import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.ResponseListener;
import app.common.UiStyles;
import app.common.ViewUtils;
import app.ui.text.FormUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class DTHPlansActivity extends AppCompatActivity implements ResponseListener {

    public ListView plansListView;

    @Override
    public void onResponse(String response, boolean isError) {
        // On an error reply no adapter is set.
        if (!isError) {
            ArrayList<Plan> dthPlans = new ArrayList<>();

            try {
                JSONObject responseObject = new JSONObject(response);
                String status = responseObject.getString("status");

                // Only status "1" carries plans, under message.Plan. Any other status carries a
                // text message, which is shown as an error toast, and the list stays empty.
                if (status.equals("1")) {
                    JSONObject messageObject = responseObject.getJSONObject("message");
                    JSONArray plans = messageObject.getJSONArray("Plan");

                    for (int i = 0; i < plans.length(); i++) {
                        // Each plan needs "rs", "desc" and "plan_name". A missing key throws, and
                        // after the catch below the plans parsed before it are still listed.
                        JSONObject plan = plans.getJSONObject(i);
                        JSONObject rs = plan.getJSONObject("rs");
                        String desc = plan.getString("desc");
                        String planName = plan.getString("plan_name");

                        ArrayList<ValidityOption> validities = new ArrayList<>();
                        // Each key of "rs" in the order sent, for example
                        // {"1 Month":"200","3 Months":"550"} gives two options; an empty "rs"
                        // gives none.
                        Iterator<String> keys = rs.keys();

                        while (keys.hasNext()) {
                            String key = keys.next();
                            String value = rs.getString(key);
                            // ValidityOption takes the amount first and the label second, so the
                            // key becomes the chip label and its value the price.
                            validities.add(new ValidityOption(value, key));
                        }
                        dthPlans.add(new Plan(planName, desc, validities));
                    }
                } else {
                    String message = responseObject.getString("message");
                    AppUtils.showToast(this, UiStyles.error, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The adapter is set even after a failure status or a parse error, so the list shows
            // whatever plans were collected, possibly none.
            PlanAdapter adapter = new PlanAdapter(this, R.layout.dth_plan_view, dthPlans);
            plansListView.setAdapter(adapter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_t_h_plans);

        getSupportActionBar().setTitle(R.string.select_plan);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        plansListView = findViewById(R.id.lvPlans);

        Intent data = getIntent();
        if (data.hasExtra("OperatorID")) {
            String OperatorID = data.getStringExtra("OperatorID");

            HashMap<String, String> postData = new HashMap<>();
            postData.put("operator_id", AppUtils.encrypt(OperatorID));
            ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.dthPlans, postData, this, Boolean.TRUE);
            apiRequest.send();
        }

        // The empty layout is added to the content with the list's layout parameters and
        // registered as the list's empty view, so it shows when the adapter has no plans.
        View emptyView = getLayoutInflater().inflate(R.layout.empty_layout, null);
        addContentView(emptyView, plansListView.getLayoutParams());
        plansListView.setEmptyView(emptyView);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * One plan row: its name, its description and its validity options in the order parsed.
     */
    public class Plan {
        public String name;
        public String description;
        public ArrayList<ValidityOption> validities;

        public Plan(String name, String description, ArrayList<ValidityOption> validities) {
            this.name = name;
            this.description = description;
            this.validities = validities;
        }
    }

    /**
     * The amount is kept as the raw string from the reply and is parsed only when its chip is
     * checked.
     */
    public class ValidityOption {
        public String amount;
        public String label;

        public ValidityOption(String amount, String label) {
            this.amount = amount;
            this.label = label;
        }
    }

    /**
     * This is an inner class, so the row click can call the enclosing activity's setResult and
     * finish.
     */
    public class PlanAdapter extends ArrayAdapter<Plan> {

        public Context context;
        public int layoutResId;
        public ArrayList<Plan> plans;

        public PlanAdapter(Context context, int resource, ArrayList<Plan> objects) {
            super(context, resource, objects);
            this.context = context;
            this.layoutResId = resource;
            this.plans = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(layoutResId, null);

            TextView tvPlanAmount = view.findViewById(R.id.tvPlanAmount), tvDescription = view.findViewById(R.id.tvDescription), tvPlanName = view.findViewById(R.id.tvPlanName);
            ChipGroup chipGroup = view.findViewById(R.id.chipGroup);

            // Row content comes from plans, the same list passed to the ArrayAdapter constructor.
            Plan plan = plans.get(position);
            tvDescription.setText(plan.description);

            String planName = plan.name;
            tvPlanName.setText(planName);
            // Clears any chips the layout itself contains, so the group holds only this plan's
            // validities.
            chipGroup.removeAllViews();

            for (int i = 0; i < plan.validities.size(); i++) {
                Chip chip = (Chip) LayoutInflater.from(context).inflate(R.layout.validity_view, null);
                ValidityOption option = plan.validities.get(i);
                chip.setText(option.label);

                // The listener is set before the first chip is checked below, so that check
                // already writes the first validity's amount into tvPlanAmount. With no validities
                // the amount view keeps its layout text.
                chip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            BigDecimal amount = BigDecimal.ZERO;
                            try {
                                // A value that is not a number becomes zero, so "" or "N/A" sets
                                // zero.
                                amount = new BigDecimal(option.amount.trim());
                            } catch (Exception ignored) {
                            }

                            FormUtils.setStrippedDecimalText(amount, tvPlanAmount);
                        }
                    }
                });

                if (i == 0) {
                    chip.setChecked(true);
                }
                chipGroup.addView(chip);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent(context, DTHActivity.class);
                    // Returns whatever tvPlanAmount shows at tap time, which is the amount of the
                    // chip most recently checked.
                    FormUtils.putTextViewExtra(tvPlanAmount, data, "Amount");
                    setResult(RESULT_OK, data);
                    finish();
                }
            });

            ViewUtils.applyClickEffect(view);
            return view;
        }
    }
}
