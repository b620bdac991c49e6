/*
 * Shows the user's beneficiaries fetched from the server, with a search box that filters them by
 * name. loadBeneficiaries sends the request, and onResponse rebuilds the beneficiaries list from
 * the data.fund_transfer_list array before binding it to the list view through BeneficiaryAdapter.
 * Each row's transfer button opens AEPSFundTransfer with that beneficiary. Adding or editing
 * happens in AEPSAddBeneficiary, started with request code 1111, and a RESULT_OK reply triggers a
 * reload. Delete replies go to the adapter's own onResponse, which also reloads on success.
 */
package com.fennotro.wallet.money_transfer.aeps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.patil_recharge.R;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.NotificationItem;
import app.common.ResponseListener;
import app.common.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.MaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;

public class AEPSBeneficiaries extends AppCompatActivity implements ResponseListener {

    public SearchView searchView;
    public ListView listView;
    public FloatingActionButton addButton;
    public RelativeLayout emptyView;

    /**
     * Replaced with a new list on each successful load; the search filter always reads from the
     * current list.
     */
    public ArrayList<NotificationItem> beneficiaries = new ArrayList<>();

    public static final int defaultIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_e_p_s_beneficiaries);

        getSupportActionBar().setTitle(R.string.beneficiaries);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        listView = findViewById(R.id.lvBeneficiaries);
        addButton = findViewById(R.id.fabAdd);
        emptyView = findViewById(R.id.empty_view);

        // Expands the search view when it is tapped, so the text field opens right away.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.onActionViewExpanded();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AEPSBeneficiaries.this, AEPSAddBeneficiary.class);
                // Code 1111 is shared with the edit button, so onActivityResult reloads after
                // either an add or an edit.
                startActivityForResult(intent, 1111);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView; filtering already
                // happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                BeneficiaryAdapter adapter;
                // Case-insensitive substring match on the name; e.g. the query "EL" matches a
                // beneficiary named "Delta" but not "Echo". An empty query shows the full list
                // again.
                if (s.length() > 0) {
                    ArrayList<NotificationItem> searchResult = new ArrayList<>();

                    for (int i = 0; i < beneficiaries.size(); i++) {
                        NotificationItem item = beneficiaries.get(i);
                        String beneficiaryName = item.body.toLowerCase();

                        if (beneficiaryName.contains(s.toLowerCase())) {
                            searchResult.add(item);
                        }
                    }

                    adapter = new BeneficiaryAdapter(AEPSBeneficiaries.this, R.layout.aeps_beneficiary_view, searchResult);
                } else {
                    adapter = new BeneficiaryAdapter(AEPSBeneficiaries.this, R.layout.aeps_beneficiary_view, beneficiaries);
                }
                // A new adapter is built on each keystroke, and the empty view is shown when
                // nothing matches.
                listView.setAdapter(adapter);
                listView.setEmptyView(emptyView);
                return false;
            }
        });

        loadBeneficiaries();
    }

    /**
     * Called from onCreate, after an add or edit returns RESULT_OK, and after a successful delete.
     */
    public final void loadBeneficiaries() {
        String url = ApiEndpoints.aepsBeneficiaries;

        HashMap<String, String> jsonParams = new HashMap<>();
        jsonParams.put("mobile_number", AppUtils.encrypt(AppUtils.userSession.mobile));

        new ApiRequest(this, this, url, jsonParams, this, true).send();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // The list is reset before parsing, so if an entry fails to parse, the entries read
            // before it are still shown. An error reply skips this block and keeps the old list.
            beneficiaries = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(response);

                JSONObject data = jsonObject.getJSONObject("data");

                JSONArray fundTransferList = data.getJSONArray("fund_transfer_list");

                for (int i = 0; i < fundTransferList.length(); i++) {
                    JSONObject beneficiary = fundTransferList.getJSONObject(i);

                    String beneficiaryName = beneficiary.getString("name");
                    String ifscCode = beneficiary.getString("ifsc");
                    String accountNumber = beneficiary.getString("account");
                    // The recipient id becomes the item's title, which the delete request and the
                    // fund transfer later send as the beneficiary's id.
                    String id = beneficiary.getString("recipient_id");
                    NotificationItem notificationItem = new NotificationItem(id, beneficiaryName, accountNumber, ifscCode, "", "");
                    beneficiaries.add(notificationItem);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A reload binds the full list and does not reapply any text still in the search box.
            BeneficiaryAdapter adapter = new BeneficiaryAdapter(this, R.layout.aeps_beneficiary_view, beneficiaries);
            listView.setAdapter(adapter);
            listView.setEmptyView(emptyView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reload after a beneficiary was added or edited
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            loadBeneficiaries();
        }
    }

    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Also acts as the response listener for delete requests, so their replies stay apart from the
     * list-loading replies that the activity handles.
     */
    public class BeneficiaryAdapter extends ArrayAdapter<NotificationItem> implements ResponseListener {

        public Context context;
        public int layoutResId;
        public ArrayList<NotificationItem> items;

        public BeneficiaryAdapter(Context context, int resource, ArrayList<NotificationItem> items) {
            super(context, resource, items);
            this.context = context;
            this.layoutResId = resource;
            this.items = items;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A new row is inflated for each call rather than reusing the view passed in.
            View listItemView = LayoutInflater.from(context).inflate(layoutResId, null);

            TextView txtBeneficiaryName = listItemView.findViewById(R.id.tvBeneficiaryName);
            TextView txtBeneficiaryBank = listItemView.findViewById(R.id.tvBank);
            TextView txtAccountNumber = listItemView.findViewById(R.id.tvAccountNumber);
            TextView txtIFSCCode = listItemView.findViewById(R.id.tvIFSCCode);
            Button b = listItemView.findViewById(R.id.btnTransfer);
            ImageView edit = listItemView.findViewById(R.id.btnEdit);
            ImageView delete = listItemView.findViewById(R.id.btnDelete);
            LinearLayout bank = listItemView.findViewById(R.id.bankLayout);

            // Edit, delete and the bank row are hidden, so on this screen only the transfer button
            // is visible in each row.
            edit.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
            bank.setVisibility(View.GONE);

            NotificationItem beneficiary = items.get(position);

            txtBeneficiaryName.setText(beneficiary.body);
            txtBeneficiaryBank.setText(beneficiary.transactionRef);
            txtAccountNumber.setText(beneficiary.amount);
            txtIFSCCode.setText(beneficiary.date);

            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AEPSBeneficiaries.this, AEPSFundTransfer.class);
                    // AEPSFundTransfer reads this extra to prefill its form and refuses to
                    // transfer without it.
                    intent.putExtra("Beneficiary", beneficiary);
                    startActivity(intent);
                }
            });

            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AEPSBeneficiaries.this, AEPSAddBeneficiary.class);
                    intent.putExtra("Beneficiary", beneficiary);
                    intent.putExtra("isUpdate", true);
                    // The isUpdate extra puts AEPSAddBeneficiary in update mode with this item
                    // prefilled.
                    startActivityForResult(intent, 1111);
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String title = getResources().getString(R.string.confirmation);
                    String message = getResources().getString(R.string.are_you_sure_you_want_to_delete);
                    String positiveButtonText = getResources().getString(R.string.delete);
                    int positiveIcon = R.drawable.ic_baseline_delete_24;
                    // Deletion runs only after this confirm button is pressed; the dialog is not
                    // cancelable, so the user must pick delete or cancel.
                    DialogButton okButton = new DialogButton(positiveButtonText, positiveIcon, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface item, int which) {
                            ((AbstractDialog) item).dismiss();

                            String url = ApiEndpoints.deleteAepsBeneficiary;
                            HashMap<String, String> jsonParams = new HashMap<>();
                            jsonParams.put("id", AppUtils.encrypt(beneficiary.title));

                            // BeneficiaryAdapter.this is the listener, so the reply reaches the
                            // adapter's onResponse and not the activity's list parser.
                            new ApiRequest(context, AEPSBeneficiaries.this, url, jsonParams, BeneficiaryAdapter.this, true).send();
                        }
                    });
                    String negativeButtonText = getResources().getString(R.string.cancel);
                    int negativeIcon = R.drawable.ic_baseline_close_24;
                    DialogButton cancelButton = new DialogButton(negativeButtonText, negativeIcon, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface item, int which) {
                            ((AbstractDialog) item).dismiss();
                        }
                    });
                    new MaterialDialog.Builder(AEPSBeneficiaries.this).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(okButton.getTitle(), okButton.getIcon(), okButton.getOnClickListener()).setNegativeButton(cancelButton.getTitle(), cancelButton.getIcon(), cancelButton.getOnClickListener()).build().show();
                }
            });

            ViewUtils.applyClickEffect(b, edit, delete);

            return listItemView;
        }

        @Override
        public void onResponse(String response, boolean isError) {
            if (!isError) {
                // "1" toasts and reloads, and "2" toasts a failure; any other reply is ignored.
                if (response.equals("1")) {
                    AppUtils.showToast(context, MessageType.SUCCESS, getResources().getString(R.string.beneficiary_deleted_successfully));
                    loadBeneficiaries();
                } else if (response.equals("2")) {
                    AppUtils.showToast(context, MessageType.ERROR, getResources().getString(R.string.failed_to_delete_beneficiary));
                }
            }
        }
    }
}
