/*
 * Lists packages fetched from GET_PACKAGES and sends the user on to create, edit or rename them.
 * onCreate reads the create and edit permission flags from the launching intent, shows a shimmer
 * placeholder and calls loadPackages. The reply comes back to onResponse, which hides the shimmer,
 * hides the add button once the package limit is reached and binds a PackageAdapter. The add
 * button and each row's buttons start CreatePackage or EditPackage for a result, and
 * onActivityResult reloads the list when any of them returns RESULT_OK.
 */
package com.fennotro.other_services.create_package;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.patil_recharge.R;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.Package;
import app.common.ResponseListener;
import app.common.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Packages extends AppCompatActivity implements ResponseListener {

    public ShimmerFrameLayout shimmerLayout;
    public FloatingActionButton addButton;
    public ListView listView;
    public RelativeLayout emptyView;

    /**
     * Permission flags that stay false unless onCreate finds both intent extras; canCreate gates
     * the add button and canEdit is read by PackageAdapter each time a row is bound.
     */
    public Boolean canCreate = false, canEdit = false;

    /**
     * On a failed load the shimmer gives way to the list as it was.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        listView.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!isError) {
            ArrayList<Package> packages = new ArrayList<Package>();
            try {
                JSONObject jsonObject = new JSONObject(response);

                // The limit object holds both numbers as strings; a missing key throws into the
                // outer catch, so no packages are parsed and the list is bound empty.
                JSONObject limitObject = jsonObject.getJSONObject("limit");
                String limit = limitObject.getString("package_limit");
                String count = limitObject.getString("package_count");

                // Unparsable values fall back to zero. A bad limit makes lim 0, so any count of
                // zero or more hides the add button; a bad count makes c 0, which hides it only
                // when the limit is zero or below.
                Integer lim, c;
                try {
                    lim = Integer.parseInt(limit);
                } catch (Exception e) {
                    lim = 0;
                }

                try {
                    c = Integer.parseInt(count);
                } catch (Exception e) {
                    c = 0;
                }

                // The button is hidden at or past the limit, e.g. limit "5" with count "5" or "6";
                // nothing in this class shows it again.
                if (c >= lim) {
                    addButton.setVisibility(View.GONE);
                }

                // Each entry needs package_id, package_name and customer_type; a missing key stops
                // the loop, and the packages read before it are still bound below.
                JSONArray jsonArray = jsonObject.getJSONArray("packages");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String package_id = object.getString("package_id");
                    String package_name = object.getString("package_name");
                    String customer_type = object.getString("customer_type");

                    packages.add(new Package(package_id, package_name, customer_type));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The adapter is set even after a parse failure, so a partial or empty list is shown,
            // and setEmptyView swaps in emptyView when no packages were read.
            PackageAdapter packageAdapter = new PackageAdapter(this, R.layout.package_view, packages);
            listView.setAdapter(packageAdapter);
            listView.setEmptyView(emptyView);
        }
    }

    /**
     * Binds one Package per row, showing its name with Edit and Rename buttons; as an inner class
     * it reads the activity's canEdit and starts activities for results on the activity.
     */
    public class PackageAdapter extends ArrayAdapter<Package> {

        public Context context;
        public int layoutResourceId;
        public ArrayList<Package> items;

        public PackageAdapter(Context context, int layoutResourceId, ArrayList<Package> items) {
            super(context, layoutResourceId, items);
            this.context = context;
            this.layoutResourceId = layoutResourceId;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(layoutResourceId, null);

            TextView tvPackageName = view.findViewById(R.id.tvPackageName);
            Button btnEdit = view.findViewById(R.id.btnEdit);
            Button btnRename = view.findViewById(R.id.btnRename);

            // canEdit is read as it stands when the row is bound, so both buttons are removed from
            // every row for users without edit rights.
            if (!canEdit) {
                btnEdit.setVisibility(View.GONE);
                btnRename.setVisibility(View.GONE);
            }

            Package pkg = items.get(position);
            tvPackageName.setText(pkg.packageName);

            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 1111 marks an edit; onActivityResult reloads the list when it
                    // returns RESULT_OK.
                    Intent intent = new Intent(Packages.this, EditPackage.class);
                    intent.putExtra("Package", pkg);
                    startActivityForResult(intent, 1111);
                }
            });

            btnRename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rename reuses CreatePackage, passing the package with isEdit set, under
                    // request code 2222.
                    Intent intent = new Intent(Packages.this, CreatePackage.class);
                    intent.putExtra("Package", pkg);
                    intent.putExtra("isEdit", true);
                    startActivityForResult(intent, 2222);
                }
            });

            ViewUtils.applyClickEffect(btnEdit, btnRename);

            return view;
        }
    }

    /**
     * Sends an empty parameter map to GET_PACKAGES with this activity as listener, so the reply
     * lands in onResponse. isShowProgress is false on the first load, where the shimmer stands in
     * for a progress indicator, and true on reloads.
     */
    public final void loadPackages(Boolean isShowProgress) {
        HashMap<String, String> hashMap = new HashMap<>();

        ApiRequest apiRequest = new ApiRequest(this, this, ApiEndpoints.GET_PACKAGES, hashMap, this, isShowProgress);
        apiRequest.send();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Edit (1111), rename (2222) and create (3333) all trigger the same reload with progress
        // shown; cancelled or unknown results leave the list as it is.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            loadPackages(true);
        } else if (requestCode == 2222 && resultCode == RESULT_OK) {
            loadPackages(true);
        } else if (requestCode == 3333 && resultCode == RESULT_OK) {
            loadPackages(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packages);

        getSupportActionBar().setTitle(R.string.packages);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        addButton = findViewById(R.id.fabAddPackage);
        listView = findViewById(R.id.lvPackages);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        Intent intent = getIntent();
        // Both extras must be present for either one to be read; if one is missing, both flags
        // stay false.
        if (intent.hasExtra("is_create_package") && intent.hasExtra("is_edit_package")) {
            canCreate = intent.getBooleanExtra("is_create_package", false);
            canEdit = intent.getBooleanExtra("is_edit_package", false);
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Packages.this, CreatePackage.class);
                startActivityForResult(intent, 3333);
            }
        });

        // The list stays hidden behind the shimmer until onResponse reverses these two
        // visibilities.
        listView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        loadPackages(false);

        if (!canCreate) {
            addButton.setVisibility(View.GONE);
        }

        ViewUtils.applyClickEffect(addButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the Back key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
