/*
 * Fetches a list of UPI apps from the server and shows them as tappable rows. onCreate sends a
 * request to the UPI apps endpoint with this activity as listener and reads the isDMT extra.
 * onResponse turns the JSON array into ContactInfo items and hands them to UpiAppAdapter. A row's
 * click forwards the chosen item and the isDmt flag to AddMoney when that app's package is
 * installed on the device, and otherwise opens the app's Play Store page.
 */
package com.fennotro.wallet;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.ContactInfo;
import app.common.ResponseListener;
import app.common.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectUPIApp extends AppCompatActivity implements ResponseListener {
    public ListView listView;
    /**
     * Set from the isDMT intent extra in onCreate and read when a row is tapped, so each AddMoney
     * intent carries the value the activity was started with; it stays false when the extra is
     * absent.
     */
    public Boolean isDmt = false;

    @Override
    public void onResponse(String response, boolean isError) {
        // On an error response nothing is parsed and no adapter is set.
        if (!isError) {
            ArrayList<ContactInfo> items = new ArrayList<>();

            // Every listed key is required: a missing key throws inside the loop, the catch below
            // ends parsing, and the rows built before it are still shown. For example, a
            // three-element array whose second object lacks upi_id yields a one-row list.
            try {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);

                    String id = object.getString("id");
                    String title = object.getString("app_name");
                    String subtitle = object.getString("app_logo");
                    String content = object.getString("app_package_name");
                    String date = object.getString("upi_id");
                    String buttonText = object.getString("customer_bank_id");
                    String ac_holder_name = object.getString("ac_holder_name");
                    String bankName = object.getString("name");

                    // The constructor takes them in ContactInfo's field order: name, logo URL,
                    // package name, UPI id, bank id, bank name and account holder.
                    ContactInfo item = new ContactInfo(id, title, subtitle, content, date, buttonText, bankName, ac_holder_name);
                    items.add(item);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            UpiAppAdapter adapter = new UpiAppAdapter(SelectUPIApp.this, R.layout.upi_app_view, items);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_u_p_i_app);

        getSupportActionBar().setTitle(R.string.select);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = findViewById(R.id.lvUPIApps);

        // isDmt is read only after this request is sent; that order still works because the flag
        // is used later, inside a row's click handler, not when the response is parsed.
        new ApiRequest(SelectUPIApp.this, SelectUPIApp.this, ApiEndpoints.UPI_APPS, new HashMap<>(), SelectUPIApp.this, true).send();

        Intent intent = getIntent();
        if (intent.hasExtra("isDMT")) {
            isDmt = intent.getBooleanExtra("isDMT", false);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The action bar's up arrow is handled as a back press.
        onBackPressed();

        return super.onSupportNavigateUp();
    }

    /**
     * Binds ContactInfo items to the row layout given by layoutResourceId; as an inner class its
     * click handler can call the activity's startActivity and read isDmt.
     */
    public class UpiAppAdapter extends ArrayAdapter<ContactInfo> {
        public Context context;
        public int layoutResourceId;
        public ArrayList<ContactInfo> apps;

        public UpiAppAdapter(Context context, int layoutResourceId, ArrayList<ContactInfo> apps) {
            super(context, layoutResourceId, apps);
            this.context = context;
            this.layoutResourceId = layoutResourceId;
            this.apps = apps;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A fresh row is inflated on every call, so the passed-in view is not reused and no
            // listener from an earlier binding carries over.
            view = LayoutInflater.from(context).inflate(layoutResourceId,null);

            final ImageView ivIcon = view.findViewById(R.id.ivAppLogo);
            TextView tvTitle = view.findViewById(R.id.tvAppName);

            final ContactInfo info = apps.get(position);

            tvTitle.setText(info.appName);
            AppUtils.loadBannerImage(context, ivIcon, info.logoUrl);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i;

                    // Open the app if installed, otherwise its Play Store page
                    if (AppUtils.isPackageInstalled(context, info.packageName)) {
                            // AddMoney receives the whole ContactInfo under the UPIApp key, so
                            // ContactInfo has to be a type putExtra accepts, such as Serializable
                            // or Parcelable.
                            i = new Intent(context, AddMoney.class);
                            i.putExtra("UPIApp", info);
                            i.putExtra("isDMT", isDmt);
                    } else {
                        // When the package is not installed, a VIEW intent for the Play Store
                        // details page of that package name is started instead of AddMoney.
                        i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + info.packageName));
                    }
                    startActivity(i);
                }
            });
            ViewUtils.applyClickEffect(view);
            return view;
        }
    }
}
