/*
 * Shows one service's package rows in a list. Each row shows its status, the package's own
 * commission or surcharge and the given commission or surcharge, and its Edit button opens
 * EditCommission for that row. The list arrives from EditPackage under PackageList along with a
 * ServiceID, which only chooses the title. An edited row comes back with request code 1111 and
 * replaces the row with the same itemId. Proceed returns the whole list with RESULT_OK, the only
 * result EditPackage accepts as an edit.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.common.AppUtils;
import app.common.CommissionCategory;
import app.common.PackageDetailModel;
import app.common.ResponseCodes;
import app.common.StatusType;
import app.common.ViewUtils;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.content.ContextCompat;

import com.fennotro.patil_recharge.R;

import java.util.ArrayList;

public class EditPackageDetails extends AppCompatActivity {

    public ListView commissionList;
    public Button proceedButton;
    /**
     * Starts empty so that Proceed and onActivityResult have a list even when the extras are
     * missing, and is replaced by the incoming list otherwise. The adapter holds this same list,
     * so changes made here appear after notifyDataSetChanged.
     */
    public ArrayList<PackageDetailModel> packageList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_package_details);

        getSupportActionBar().setTitle(R.string.edit_package);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        commissionList = findViewById(R.id.lvCommission);
        proceedButton = findViewById(R.id.btnProceed);

        Intent intent = getIntent();
        // Both extras are needed. With either one missing, the list stays empty and no adapter is
        // set.
        if(intent.hasExtra("ServiceID") && intent.hasExtra("PackageList")) {
            int serviceId = intent.getIntExtra("ServiceID", 0);
            packageList = (ArrayList<PackageDetailModel>) intent.getSerializableExtra("PackageList");

            // ServiceID only chooses the title; an id with no branch keeps the generic title set
            // above.
            if(serviceId == 1) {
                getSupportActionBar().setTitle(R.string.prepaid_mobile);
            } else if(serviceId == 2) {
                getSupportActionBar().setTitle(R.string.postpaid_mobile);
            } else if(serviceId == 4) {
                getSupportActionBar().setTitle(R.string.dth);
            } else if(serviceId == 5) {
                getSupportActionBar().setTitle(R.string.landline);
            } else if(serviceId == 6) {
                getSupportActionBar().setTitle(R.string.electricity);
            } else if(serviceId == 7) {
                getSupportActionBar().setTitle(R.string.gas);
            } else if(serviceId == 8) {
                getSupportActionBar().setTitle(R.string.insurance);
            } else if(serviceId == 9) {
                getSupportActionBar().setTitle(R.string.money_transfer);
            }

            CommissionAdapter adapter = new CommissionAdapter(EditPackageDetails.this, R.layout.commission_view,
                    packageList);
            commissionList.setAdapter(adapter);
        }

        ViewUtils.applyClickEffect(proceedButton);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1111 is the request code each row's Edit button starts EditCommission with.
        if(requestCode == 1111 && resultCode == RESULT_OK && data != null) {
            PackageDetailModel packageDetailModel = (PackageDetailModel) data.getSerializableExtra("PackageDetails");
            String itemId = packageDetailModel.itemId;

            // Rows are matched by itemId, not by position, and the first row with that id is
            // replaced. If no row matches, the returned model is ignored.
            int index = -1;
            for(int i=0; i<packageList.size(); i++) {
                PackageDetailModel packageDetail = packageList.get(i);
                if (packageDetail.itemId.equals(itemId)) {
                    index = i;
                    break;
                }
            }
            if(index > -1) {
                packageList.set(index, packageDetailModel);

                // ArrayAdapter keeps the list it was built with, which is packageList itself, so
                // replacing the element and notifying redraws the edited row.
                CommissionAdapter adapter = (CommissionAdapter) commissionList.getAdapter();
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void onProceedClick(View view) {
        // With an empty list Proceed does nothing, so EditPackage receives no result and keeps
        // that service's icon hidden.
        if(packageList.size() > 0) {
            Intent intent = new Intent(EditPackageDetails.this, EditPackage.class);
            intent.putExtra("PackageList", packageList);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Binds each PackageDetailModel to the given row layout, showing both commissions and wiring
     * that row's Edit button.
     */
    public class CommissionAdapter extends ArrayAdapter<PackageDetailModel> {

        public Context context;
        public int itemLayoutId;
        public ArrayList<PackageDetailModel> items;

        public CommissionAdapter(Context context, int itemLayoutId, ArrayList<PackageDetailModel> items) {
            super(context, itemLayoutId, items);
            this.context = context;
            this.itemLayoutId = itemLayoutId;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // No view is reused: every call inflates a new row and fills it from scratch.
            View listItem = LayoutInflater.from(context).inflate(itemLayoutId, null);

            TextView operator = listItem.findViewById(R.id.tvOperator);
            TextView commission = listItem.findViewById(R.id.tvCommission);
            TextView commissionSurcharge = listItem.findViewById(R.id.tvCommissionLabel);
            TextView givenCommission = listItem.findViewById(R.id.tvGivenCommission);
            TextView givenCommissionSurcharge = listItem.findViewById(R.id.tvGivenCommissionLabel);
            ImageView icon = listItem.findViewById(R.id.imageView);
            Button editButton = listItem.findViewById(R.id.btnEdit);
            TextView status = listItem.findViewById(R.id.tvStatus);

            PackageDetailModel packageDetailModel = items.get(position);
            operator.setText(packageDetailModel.operatorName);

            AppUtils.loadImage(context, icon, packageDetailModel.iconUrl);

            // Status is compared against the StatusType strings. A value matching neither leaves
            // the label as the layout defines it.
            if(packageDetailModel.status.equals(StatusType.ACTIVE.toString())) {
                status.setText(R.string.active);
                status.setTextColor(ContextCompat.getColor(context, R.color.green));
                status.setBackgroundColor(ContextCompat.getColor(context, R.color.green_background));
            } else if(packageDetailModel.status.equals(StatusType.INACTIVE.toString())) {
                status.setText(R.string.deactive);
                status.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_dark));
                status.setBackgroundColor(ContextCompat.getColor(context, R.color.red_background));
            }

            // The self fields describe the package's own commission: selfCommissionSurcharge picks
            // the label and selfIsFlat the format of commissionAmount. For example, with the
            // PERCENT code and an amount of "2.5" the text is "2.5 %"; with the FLAT code it is
            // the rupee string, a space and "2.5".
            if(packageDetailModel.selfCommissionSurcharge.equals(CommissionCategory.COMMISSION.toString())) {
                commissionSurcharge.setText(R.string.commission);
            } else if(packageDetailModel.selfCommissionSurcharge.equals(CommissionCategory.SURCHARGE.toString())) {
                commissionSurcharge.setText(R.string.surcharge);
            }

            // Stays empty when selfIsFlat matches neither code, so the text is cleared.
            String commissionValue = "";
            if(packageDetailModel.selfIsFlat.equals(ResponseCodes.PERCENT.toString())) {
                commissionValue = packageDetailModel.commissionAmount + " %";
            } else if (packageDetailModel.selfIsFlat.equals(ResponseCodes.FLAT.toString())) {
                commissionValue = getResources().getString(R.string.rupee) + " " + packageDetailModel.commissionAmount;
            }
            commission.setText(commissionValue);

            // The given fields are the ones EditPackage sends back on update: commissionSurcharge
            // picks this label and isFlat the format of commissionValue.
            if(packageDetailModel.commissionSurcharge.equals(CommissionCategory.COMMISSION.toString())) {
                givenCommissionSurcharge.setText(R.string.given_commission);
            } else if(packageDetailModel.commissionSurcharge.equals(CommissionCategory.SURCHARGE.toString())) {
                givenCommissionSurcharge.setText(R.string.given_surcharge);
            }

            String givenCommissionValue = "";
            if(packageDetailModel.isFlat.equals(ResponseCodes.PERCENT.toString())) {
                givenCommissionValue = packageDetailModel.commissionValue + " %";
            } else if (packageDetailModel.isFlat.equals(ResponseCodes.FLAT.toString())) {
                givenCommissionValue = getResources().getString(R.string.rupee) + " " + packageDetailModel.commissionValue;
            }
            givenCommission.setText(givenCommissionValue);

            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EditPackageDetails.this, EditCommission.class);
                    // The row's model goes to EditCommission, and its reply under PackageDetails
                    // is handled in onActivityResult with request code 1111.
                    intent.putExtra("PackageDetails", packageDetailModel);
                    startActivityForResult(intent, 1111);
                }
            });

            ViewUtils.applyClickEffect(editButton);

            return listItem;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts like Back, which closes without setting a result, so EditPackage keeps its
        // stored list and ignores any edits made on this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
