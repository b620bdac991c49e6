/*
 * Lets the user choose a circle from a list passed in through the "CircleList" extra, narrowing it
 * as they type. The search is a case-insensitive substring match on the circle name. allCircles
 * keeps the full list, and each change in the query builds a new adapter over either a filtered
 * copy or the full list. Tapping a circle returns its id and name with RESULT_OK and closes the
 * screen.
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
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

import app.common.Circle;
import app.common.ViewUtils;

import java.util.ArrayList;

public class SelectCircle extends AppCompatActivity {
    public SearchView searchView;
    public ListView circleList;
    public RelativeLayout emptyView;

    /**
     * The full, unfiltered list. It starts empty so that filtering works even when no extra was
     * passed, and the extra replaces it.
     */
    public ArrayList<Circle> allCircles = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_circle);
        getSupportActionBar().setTitle(R.string.select_circle);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        circleList = findViewById(R.id.lvCircle);
        emptyView = findViewById(R.id.empty_view);

        // A tap anywhere on the search view expands it for typing, not only a tap on its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        Intent i = getIntent();

        // Without the extra, no adapter is set until the user types. The filter then runs over an
        // empty list and the empty view appears.
        if (i.hasExtra("CircleList")) {
            allCircles = (ArrayList<Circle>) i.getSerializableExtra("CircleList");

            CircleAdapter adapter = new CircleAdapter(this, R.layout.circle_view, allCircles);
            circleList.setAdapter(adapter);
            circleList.setEmptyView(emptyView);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering already happens on each change in the text, so submitting does nothing
                // extra, and returning false leaves the default handling to SearchView.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                CircleAdapter adapter;

                // Both the name and the query are lowercased, so the query "AB" matches names such
                // as "Abc" and "xaby".
                if (newText.length() > 0) {
                    ArrayList<Circle> circles = new ArrayList<>();

                    for (int i = 0; i < allCircles.size(); i++) {
                        Circle circle = allCircles.get(i);

                        if (circle.name.toLowerCase().contains(newText.toLowerCase())) {
                            circles.add(circle);
                        }
                    }

                    adapter = new CircleAdapter(SelectCircle.this, R.layout.circle_view, circles);
                } else {
                    // An empty query restores the full list.
                    adapter = new CircleAdapter(SelectCircle.this, R.layout.circle_view, allCircles);
                }

                // A new adapter replaces the old one on every keystroke, and the empty view is
                // attached again so an empty result shows it.
                circleList.setAdapter(adapter);
                circleList.setEmptyView(emptyView);

                return false;
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Each row shows the circle's name, and a tap returns that circle as the screen's result.
     */
    public class CircleAdapter extends ArrayAdapter<Circle> {
        public Context context;
        public int layoutResourceId;
        public ArrayList<Circle> circles;

        public CircleAdapter(Context context, int layoutResourceId, ArrayList<Circle> circles) {
            super(context, layoutResourceId, circles);
            this.context = context;
            this.layoutResourceId = layoutResourceId;
            this.circles = circles;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated for every position and convertView is ignored.
            View v = LayoutInflater.from(context).inflate(layoutResourceId, null);

            TextView tvCircle = v.findViewById(R.id.tvCircle);

            final Circle circle = circles.get(position);
            tvCircle.setText(circle.name);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This intent is only a result carrier and is never started. The caller
                    // receives CircleID and CircleName from it.
                    Intent i = new Intent(context, MobileActivity.class);
                    i.putExtra("CircleID", circle.id);
                    i.putExtra("CircleName", circle.name);
                    setResult(RESULT_OK, i);
                    finish();
                }
            });

            ViewUtils.applyClickEffect(v);

            return v;
        }
    }
}
