/*
 * Loads the user's cashback rewards from the REWARDS endpoint as soon as the screen is created and
 * shows each amount in a grid, with the total in a text view. onCreate sends a request with no
 * parameters and names this activity as its listener. onResponse reads a "cashbacks" array and a
 * "total" object from the reply. Error replies are ignored and leave the views as the layout
 * defines them.
 */
package com.fennotro.other_services;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.ResponseListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Rewards extends AppCompatActivity implements ResponseListener {

    public TextView totalRewardsView;
    public GridView rewardsGrid;
    public RelativeLayout emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewards);
        getSupportActionBar().setTitle(R.string.rewards);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        totalRewardsView = findViewById(R.id.tvTotalRewards);
        rewardsGrid = findViewById(R.id.gvRewards);
        emptyView = findViewById(R.id.empty_view);

        HashMap<String, String> data = new HashMap<>();
        // The empty map posts no parameters; the reply arrives in onResponse.
        new ApiRequest(this, this, ApiEndpoints.REWARDS, data, this, true).send();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed closes this screen, so the up arrow acts like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            ArrayList<String> rewards = new ArrayList<>();
            try {
                JSONObject jObj = new JSONObject(response);

                JSONArray cashBacksArray = jObj.getJSONArray("cashbacks");
                // Each entry becomes one grid cell; a value that cannot be parsed shows as 0
                // rather than being dropped, so the cell count matches the array length.
                for (int i = 0; i < cashBacksArray.length(); i++) {
                    JSONObject cashbackObj = cashBacksArray.getJSONObject(i);
                    String c = cashbackObj.getString("cashback");
                    BigDecimal cashback;
                    try {
                        cashback = new BigDecimal(c);
                    } catch (Exception e) {
                        cashback = BigDecimal.ZERO;
                    }
                    // stripTrailingZeros plus toPlainString turns "50.00" into "50" and "12.50"
                    // into "12.5", and avoids scientific notation such as "5E+1".
                    rewards.add(cashback.stripTrailingZeros().toPlainString());
                }
                // Each string fills the tvAmount text view inside one reward_view cell.
                ArrayAdapter<String> adp = new ArrayAdapter<>(Rewards.this, R.layout.reward_view, R.id.tvAmount, rewards);
                rewardsGrid.setAdapter(adp);
                // An empty array leaves the adapter empty, and the grid then shows emptyView in
                // its place.
                rewardsGrid.setEmptyView(emptyView);

                JSONObject totalObj = jObj.getJSONObject("total");
                String total = totalObj.getString("total_cashback");
                BigDecimal totalRewards;
                try {
                    totalRewards = new BigDecimal(total);
                } catch (Exception e) {
                    totalRewards = BigDecimal.ZERO;
                }
                // The total always shows two decimals: "12.345" becomes "12.35" under HALF_UP, and
                // "7" becomes "7.00".
                totalRewardsView.setText(totalRewards.setScale(2, RoundingMode.HALF_UP).toPlainString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
