/*
 * Reads a HelpItem from the launching intent's "Help" extra, sets its title and inflates one
 * numbered row per point into the points layout, closing at once when the extra is missing.
 */
package com.fennotro.settings;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

import app.common.HelpItem;

/**
 * Shows one help topic passed as "Help": its title and each of its points, numbered, as HTML.
 */
public class HelpDetails extends AppCompatActivity {

    public TextView titleText;
    public LinearLayout pointsLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_details);

        getSupportActionBar().setTitle(R.string.help);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        titleText = findViewById(R.id.tvTitle);
        pointsLayout = findViewById(R.id.points_layout);

        HelpItem item = (HelpItem) getIntent().getSerializableExtra("Help");
        // Without an item there is nothing to show, so the screen closes and returns before any
        // view is filled.
        if (item == null) {
            finish();
            return;
        }

        titleText.setText(item.title);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < item.points.size(); i++) {
            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // without attaching it; addView below attaches it.
            View row = inflater.inflate(R.layout.list_item_help_point, pointsLayout, false);
            TextView countText = row.findViewById(R.id.tvCount);
            TextView pointText = row.findViewById(R.id.txt);
            // Numbers start at one: the point at index 0 shows as "1.".
            countText.setText((i + 1) + ".");
            // The two-argument fromHtml exists from API 24 (N) on; older devices use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                pointText.setText(Html.fromHtml(item.points.get(i), Html.FROM_HTML_MODE_COMPACT));
            } else {
                pointText.setText(Html.fromHtml(item.points.get(i)));
            }
            pointsLayout.addView(row);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
