/*
 * Loads DTH operators and their customer-care numbers from the server and calls a number when its
 * row is tapped. onCreate shows a shimmer placeholder and sends the request; onResponse parses the
 * JSON array into string maps and installs a CustomerCareAdapter. A row tap stores the number in
 * the adapter's pendingCareNumber. If CALL_PHONE is already granted it dials at once; otherwise it
 * asks for the permission under request code 6479. The activity receives the permission answer and
 * forwards it to the current adapter, which then dials the stored number or shows a warning.
 */
package com.fennotro.other_services;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.patil_recharge.R;

import app.ui.text.FormUtils;
import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.ResponseListener;
import app.common.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class DTHCustomerCare extends AppCompatActivity implements ResponseListener {

    public ListView operatorList;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * Each row map uses the keys operator_id, operator_name, care_number and operator_image,
     * exactly as onResponse fills them.
     */
    public class CustomerCareAdapter extends ArrayAdapter<HashMap<String, String>> implements ActivityCompat.OnRequestPermissionsResultCallback {
        public Context context;
        public int layoutResourceId;
        public ArrayList<HashMap<String, String>> operatorItems;
        /**
         * Holds the last tapped number between the permission request and its answer. A later tap
         * overwrites it, so after a grant only the most recent number is dialled.
         */
        public String pendingCareNumber;

        /**
         * ACTION_CALL places the call directly instead of opening the dialer, which is why
         * CALL_PHONE has to be granted first. This runs only from the granted branch of the click
         * handler or from a granted permission result.
         */
        public final void dialNumber(String careNumber) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            // For example, a care number of 12345 becomes the URI tel:12345.
            intent.setData(Uri.parse("tel:" + careNumber));
            startActivity(intent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = LayoutInflater.from(context).inflate(layoutResourceId, null);
            final ImageView ivOperator = row.findViewById(R.id.ivOperator);
            ImageView ivCall = row.findViewById(R.id.ivCall);
            final TextView tvOperatorName = row.findViewById(R.id.tvOperatorName);
            final TextView tvCustomerCare = row.findViewById(R.id.tvCustomerCare);

            HashMap<String, String> item = operatorItems.get(position);
            String operator_id = item.get("operator_id");
            String operator_name = item.get("operator_name");
            String care_number = item.get("care_number");
            String operator_image = item.get("operator_image");

            // The icon source is the value stored under operator_image, which onResponse takes
            // from the JSON icon field.
            AppUtils.loadAvatarImage(context, ivOperator, operator_image);
            tvOperatorName.setText(operator_name);
            tvCustomerCare.setText(care_number);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The number is read back from the row's TextView, which holds the same
                    // care_number string set above.
                    pendingCareNumber = FormUtils.getTextViewString(tvCustomerCare);
                    // Without CALL_PHONE the tap only requests it under code 6479. Dialling waits
                    // for the answer, which arrives at the activity and is passed on to this
                    // adapter.
                    if (ContextCompat.checkSelfPermission(DTHCustomerCare.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(DTHCustomerCare.this, Manifest.permission.CALL_PHONE)) {
                            ActivityCompat.requestPermissions(DTHCustomerCare.this, new String[]{Manifest.permission.CALL_PHONE}, 6479);
                        } else {
                            ActivityCompat.requestPermissions(DTHCustomerCare.this, new String[]{Manifest.permission.CALL_PHONE}, 6479);
                        }
                    } else {
                        dialNumber(pendingCareNumber);
                    }
                }
            });
            ViewUtils.applyClickEffect(row);
            return row;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Answers under other request codes are ignored. An empty grantResults array, as when
            // the prompt is dismissed, counts as a denial and shows the warning toast.
            if (requestCode == 6479) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialNumber(pendingCareNumber);
                } else {
                    AppUtils.showToast(context, MessageType.warning, getResources().getString(R.string.permission_denied));
                }
            }
        }

        public CustomerCareAdapter(Context context, int resource, ArrayList<HashMap<String, String>> objects) {
            super(context, resource, objects);
            this.context = context;
            this.layoutResourceId = resource;
            this.operatorItems = objects;
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // The shimmer is swapped for the list whatever the outcome. On an error no adapter or
        // empty view is set, so the list area stays blank.
        operatorList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!isError) {
            ArrayList<HashMap<String, String>> operatorItems = new ArrayList<>();
            try {
                // getString throws if an element lacks any of its four keys. The catch below then
                // keeps only the operators parsed before that element.
                JSONArray array = new JSONArray(response);
                for(int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String operatorId = object.getString("operator_id");
                    String operatorName = object.getString("operator_name");
                    String careNumber = object.getString("care_number");
                    String operatorImg = object.getString("icon");

                    HashMap<String, String> item = new HashMap<>();
                    item.put("operator_id", operatorId);
                    item.put("operator_name", operatorName);
                    item.put("care_number", careNumber);
                    item.put("operator_image", operatorImg);
                    operatorItems.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The empty view is attached only here, so it appears only after a successful load
            // that yields no operators.
            CustomerCareAdapter adapter = new CustomerCareAdapter(DTHCustomerCare.this, R.layout.customer_care_view, operatorItems);
            operatorList.setAdapter(adapter);
            operatorList.setEmptyView(emptyView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_t_h_customer_care);
        getSupportActionBar().setTitle(R.string.dth_customer_care);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorList = findViewById(R.id.listView);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        emptyView = findViewById(R.id.empty_view);

        // The list stays hidden behind the shimmer until onResponse runs. The request sends an
        // empty parameter map and a false loading flag.
        operatorList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        HashMap<String, String> dataToSend = new HashMap<>();
        new ApiRequest(this, this, ApiEndpoints.LOAD_DTH_CUSTOMER_CARE, dataToSend, this, false).send();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The prompt answers this activity; the adapter that asked holds the tapped number.
        if (operatorList.getAdapter() instanceof CustomerCareAdapter) {
            ((CustomerCareAdapter) operatorList.getAdapter()).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
