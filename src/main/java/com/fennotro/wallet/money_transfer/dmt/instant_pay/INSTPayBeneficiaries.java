/*
 * Shows a remitter's transfer limits and saved beneficiaries, and lets the user search, pick, add
 * or delete beneficiaries. onCreate fills the screen from the extras sent by
 * INSTPayMobileVerification. Later refreshes go through fetchBeneficiaries, whose reply reaches
 * onRemitterLoaded, which replaces the list and redraws the limits and rows. A row's delete button
 * opens a confirmation dialog, then sends a delete request; the adapter handles the reply and may
 * open a code verification screen. OK results from the add screen (request 1111) and the
 * verification screen (request 1234) both trigger a refresh.
 */
package com.fennotro.wallet.money_transfer.dmt.instant_pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.patil_recharge.R;

import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.ViewUtils;
import remitter.Beneficiary;
import remitter.RemitterListener;
import remitter.RemitterResponseHandler;

import app.ui.text.FormUtils;
import app.ui.dialog.ActionDialog;
import app.ui.dialog.ConfirmationDialog;
import app.ui.dialog.DialogButtonItem;
import app.ui.dialog.DialogButton;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class INSTPayBeneficiaries extends AppCompatActivity implements RemitterListener {

    public SearchView searchView;
    public ListView beneficiaryListView;
    public FloatingActionButton addButton;

    public TextView senderNameView, mobileNumberView;
    public TextView availableView, utilizedView, limitView;
    public ProgressBar progressBar;
    public TextView countView;
    public RelativeLayout emptyView;

    /**
     * The full, unfiltered list. Search builds filtered copies from it, and showBeneficiaries
     * never assigns it, so clearing the query brings back every row. Only onCreate and a
     * successful onRemitterLoaded replace it.
     */
    public ArrayList<Beneficiary> beneficiaries = new ArrayList<>();
    /**
     * Stays empty unless the launching intent carried every required extra. It is sent with delete
     * requests and handed to the add and verification screens. onRemitterLoaded's parameter of the
     * same name shadows it without changing it.
     */
    public String remitterId = "";

    /* Get Remitter Details Listener */
    @Override
    public void onRemitterLoaded(String responseCode, String remitterId, String status, String name, String mobile, String total, String consumed, String remaining, ArrayList<Beneficiary> beneficiaries, String IMPS, String NEFT) {
        // Only a responseCode86 reply with status "1" refreshes the screen; any other reply leaves
        // the current list and limits untouched. The server's remaining, total and consumed map
        // onto updateLimits' available, limit and utilized, in that order.
        if (responseCode.equals(ResponseCode.responseCode86.toString()) && status.equals("1")) {
            this.beneficiaries = beneficiaries;
            updateLimits(remaining, total, consumed);
            showBeneficiaries(this.beneficiaries);
        }
    }

    /* Fetch Beneficiaries */
    public final void fetchBeneficiaries() {
        // Reads the number from the header text, so it relies on onCreate having filled
        // mobileNumberView. The reply reaches onRemitterLoaded because this activity is passed as
        // the listener.
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", AppUtils.encrypt(mobileNumberView.getText().toString().trim()));

        RemitterResponseHandler remitterResponseHandler = new RemitterResponseHandler(INSTPayBeneficiaries.this, this, ApiUrls.MOBILE_VERIFY, params, this, true);
        remitterResponseHandler.execute();
    }

    /* Update Limits */
    public final void updateLimits(String available, String limit, String utilized) {
        // Each amount is parsed on its own. A null, blank or non-numeric string throws inside its
        // try (trim on null included) and falls back to zero, so bad data shows as 0 instead of
        // crashing.
        BigDecimal availableValue;
        try {
            availableValue = new BigDecimal(available.trim());
        } catch (Exception e) {
            availableValue = BigDecimal.ZERO;
        }

        BigDecimal utilizedValue;
        try {
            utilizedValue = new BigDecimal(utilized.trim());
        } catch (Exception e) {
            utilizedValue = BigDecimal.ZERO;
        }

        BigDecimal limitValue;
        try {
            limitValue = new BigDecimal(limit.trim());
        } catch (Exception e) {
            limitValue = BigDecimal.ZERO;
        }

        // A zero limit would divide by zero; a limited scale avoids non-terminating quotients
        BigDecimal percentage = limitValue.signum() == 0 ? BigDecimal.ZERO
                : utilizedValue.multiply(new BigDecimal("100")).divide(limitValue, 2, RoundingMode.DOWN);
        // The quotient is cut down twice: to two decimals by RoundingMode.DOWN, then to a whole
        // number by intValue. Example: utilized 3333 and limit 10000 give 333300 / 10000 = 33.33,
        // shown as 33%. Utilized above the limit gives a label above 100%.
        progressBar.setProgress(percentage.intValue());
        countView.setText(percentage.intValue() + "%");

        FormUtils.setStrippedDecimalText(availableValue, availableView);
        FormUtils.setStrippedDecimalText(limitValue, limitView);
        FormUtils.setStrippedDecimalText(utilizedValue, utilizedView);
    }

    /* Display Remitter Beneficiaries */
    public final void showBeneficiaries(ArrayList<Beneficiary> beneficiaries) {
        // A new adapter is built on every call, including each keystroke in the search box. It is
        // bound to the list passed in, not to the field. The empty view appears whenever that list
        // has no rows, such as a search with no matches.
        BeneficiaryAdapter adapter = new BeneficiaryAdapter(this, R.layout.inst_pay_beneficiary_view, beneficiaries);
        beneficiaryListView.setAdapter(adapter);
        beneficiaryListView.setEmptyView(emptyView);
    }

    /* Beneficiary Adapter */
    public class BeneficiaryAdapter extends ArrayAdapter<Beneficiary> implements ResponseListener {

        public Context context;
        public int layoutId;
        /**
         * Either the full list or a filtered copy; getView indexes into it by position.
         */
        public ArrayList<Beneficiary> beneficiaries;

        /**
         * Set just before a delete request is sent, to the id of the beneficiary being deleted.
         * onResponse then passes it to the verification screen.
         */
        public String beneficiaryId = "";

        public BeneficiaryAdapter(Context context, int layoutId, ArrayList<Beneficiary> beneficiaries) {
            super(context, layoutId, beneficiaries);
            this.context = context;
            this.layoutId = layoutId;
            this.beneficiaries = beneficiaries;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(layoutId, null);

            TextView nameView = view.findViewById(R.id.tvBeneficiaryName);
            TextView codeView = view.findViewById(R.id.tvBeneficiaryCode);
            TextView accountNumberView = view.findViewById(R.id.tvAccountNumber);
            TextView ifscCodeView = view.findViewById(R.id.tvIFSCCode);
            TextView bankView = view.findViewById(R.id.tvBank);
            Button selectButton = view.findViewById(R.id.btnSelect);
            Button deleteButton = view.findViewById(R.id.btnDelete);
            TextView mobileNumberView = view.findViewById(R.id.tvBeneficiaryMobile);

            // The select listener below captures this beneficiary. Its id is also the text of
            // codeView, which the delete flow reads back as the id to delete.
            Beneficiary beneficiary = beneficiaries.get(position);
            nameView.setText(beneficiary.name);
            codeView.setText(beneficiary.id);
            accountNumberView.setText(beneficiary.account);
            ifscCodeView.setText(beneficiary.ifsc);
            bankView.setText(beneficiary.bank);
            mobileNumberView.setText(beneficiary.mobile);

            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent moneyTransfer = new Intent(INSTPayBeneficiaries.this, INSTPayMoneyTransfer.class);
                    moneyTransfer.putExtra("Beneficiary", beneficiary);
                    // The outer class is named because the local mobileNumberView above is this
                    // row's beneficiary mobile view. The transfer screen needs the remitter's
                    // number from the header instead.
                    FormUtils.putTextViewExtra(INSTPayBeneficiaries.this.mobileNumberView, moneyTransfer, "MobileNumber");
                    startActivity(moneyTransfer);
                }
            });

            // The listener gets the code view, not an id string, so the id is read from the row's
            // text at the moment the delete is confirmed.
            deleteButton.setOnClickListener(new DeleteClickListener(this, codeView));
            ViewUtils.applyClickEffect(deleteButton, selectButton);

            return view;
        }

        /* Delete Button Click Listener */
        public class DeleteClickListener implements View.OnClickListener {

            public final BeneficiaryAdapter adapter;
            public final TextView codeView;

            public DeleteClickListener(BeneficiaryAdapter adapter, TextView codeView) {
                this.adapter = adapter;
                this.codeView = codeView;
            }

            @Override
            public void onClick(View view) {
                // Only asks for confirmation. Nothing is sent until the dialog's delete button
                // fires DeleteConfirmListener, and cancel just dismisses the dialog.
                String title = getResources().getString(R.string.confirmation);
                String message = getResources().getString(R.string.are_you_sure_you_want_to_delete);
                String okText = getResources().getString(R.string.delete);
                DeleteConfirmListener deleteConfirmListener = new DeleteConfirmListener(DeleteClickListener.this);
                DialogButton okButton = new DialogButton(okText, R.drawable.ic_baseline_delete_24, deleteConfirmListener);

                String cancelText = getResources().getString(R.string.cancel);
                ActionDialog.DialogActionListener cancelListener = new ActionDialog.DialogActionListener() {
                    @Override
                    public void onAction(DialogButtonItem dialogButtonItem, int type) {
                        ActionDialog dialog = (ActionDialog) dialogButtonItem;
                        dialog.dismiss();
                    }
                };
                DialogButton cancelButton = new DialogButton(cancelText, R.drawable.ic_baseline_close_24, cancelListener);
                new ConfirmationDialog(INSTPayBeneficiaries.this, title, message, false, okButton, cancelButton, -111, null).show();
            }

            /* Delete Confirm Listener */
            public class DeleteConfirmListener implements ActionDialog.DialogActionListener {

                public final DeleteClickListener clickListener;

                public DeleteConfirmListener(DeleteClickListener clickListener) {
                    this.clickListener = clickListener;
                }

                @Override
                public void onAction(DialogButtonItem dialogButtonItem, int type) {
                    ActionDialog dialog = (ActionDialog) dialogButtonItem;
                    dialog.dismiss();

                    // The id is stored on the adapter because onResponse receives only the reply
                    // text. It still needs to tell the verification screen which beneficiary is
                    // being deleted.
                    clickListener.adapter.beneficiaryId = FormUtils.getTextViewString(clickListener.codeView);

                    HashMap<String, String> params = new HashMap<>();
                    params.put("beneficiaryid", AppUtils.encrypt(clickListener.adapter.beneficiaryId));
                    params.put("remitterid", AppUtils.encrypt(remitterId));

                    // The adapter is the response listener, so the reply goes to
                    // BeneficiaryAdapter.onResponse rather than to the activity.
                    ApiRequest request = new ApiRequest(INSTPayBeneficiaries.this, INSTPayBeneficiaries.this, ApiUrls.DELETE_BENEFICIARY, params, clickListener.adapter, true);
                    request.send();
                }
            }
        }

        /* Delete Beneficiary Listener */
        @Override
        public void onResponse(String response, boolean isError) {
            // Error replies are dropped with no message. Otherwise the server's message is toasted
            // whatever the status. Only status "1" together with data.otp "1" opens the
            // verification screen; any other combination stops after the toast.
            if (!isError) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    AppUtils.showToast(context, MessageType.SUCCESS, message);
                    if (status.equals("1")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String isOPTRequired = data.getString("otp");

                        if (isOPTRequired.equals("1")) {
                            Intent intent = new Intent(context, INSTPayRemitterVerificationCode.class);
                            intent.putExtra("RemitterID", remitterId);
                            intent.putExtra("BeneficiaryID", beneficiaryId);
                            intent.putExtra("isDeleteBeneficiary", true);

                            // This call belongs to the enclosing activity, so the result returns
                            // to INSTPayBeneficiaries.onActivityResult under request code 1234.
                            startActivityForResult(intent, 1234);
                        }
                    }
                } catch (JSONException e) {
                    // A reply missing status, message, data or otp ends up here and is only
                    // logged. If status or message is missing, no toast is shown either.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1234 returns from the delete verification screen and 1111 from the add screen. An OK
        // result from either reloads limits and beneficiaries from the server; any other result
        // leaves the screen as it is.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            fetchBeneficiaries();
        } else if (requestCode == 1111 && resultCode == RESULT_OK) {
            fetchBeneficiaries();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instpay_beneficiaries);

        getSupportActionBar().setTitle(R.string.select_beneficiary);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        beneficiaryListView = findViewById(R.id.lvBeneficiaries);
        addButton = findViewById(R.id.fabAdd);
        senderNameView = findViewById(R.id.tvSenderName);
        mobileNumberView = findViewById(R.id.tvMobileNumber);
        availableView = findViewById(R.id.tvAvailable);
        utilizedView = findViewById(R.id.tvUtilized);
        limitView = findViewById(R.id.tvLimit);
        progressBar = findViewById(R.id.progressBarCircle);
        countView = findViewById(R.id.tvCount);
        emptyView = findViewById(R.id.empty_view);

        // A tap anywhere on the search view expands it, not only a tap on its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        // All nine extras must be present, as INSTPayMobileVerification sends them. If any is
        // missing, the header, limits and list stay blank and remitterId stays empty. The list is
        // read back through an unchecked cast of the serializable extra.
        if (intent.hasExtra("name") && intent.hasExtra("mobile") && intent.hasExtra("total") && intent.hasExtra("consumed") && intent.hasExtra("remaining") && intent.hasExtra("beneficiaryList") && intent.hasExtra("imps") && intent.hasExtra("neft") && intent.hasExtra("remitter_id")) {
            String name = intent.getStringExtra("name");
            String mobile = intent.getStringExtra("mobile");
            String total = intent.getStringExtra("total");
            String consumed = intent.getStringExtra("consumed");
            String remaining = intent.getStringExtra("remaining");
            beneficiaries = (ArrayList<Beneficiary>) intent.getSerializableExtra("beneficiaryList");
            String IMPS = intent.getStringExtra("imps");
            String NEFT = intent.getStringExtra("neft");
            remitterId = intent.getStringExtra("remitter_id");

            senderNameView.setText(name);
            mobileNumberView.setText(mobile);

            updateLimits(remaining, total, consumed);
            showBeneficiaries(beneficiaries);
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addBeneficiary = new Intent(INSTPayBeneficiaries.this, INSTPayAddBeneficiary.class);
                addBeneficiary.putExtra("RemitterID", remitterId);
                FormUtils.putTextViewExtra(mobileNumberView, addBeneficiary, "MobileNumber");
                // An OK result under request code 1111 refreshes the list in onActivityResult.
                startActivityForResult(addBeneficiary, 1111);
            }
        });

        /* Search Beneficiary */
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happened as the text changed.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Filtering always starts from the full beneficiaries field, so both narrowing and
                // widening the query work on each keystroke. Matching is a case-insensitive
                // substring test on the name only. Example: the query "SH" keeps any name
                // containing "sh" in any case, but never matches on account number or bank.
                ArrayList<Beneficiary> filteredBeneficiaries;
                if (s.length() > 0) {
                    filteredBeneficiaries = new ArrayList<>();
                    for (int i = 0; i < beneficiaries.size(); i++) {
                        Beneficiary beneficiary = beneficiaries.get(i);
                        if (beneficiary.name.toLowerCase().contains(s.toLowerCase())) {
                            filteredBeneficiaries.add(beneficiary);
                        }
                    }
                } else {
                    filteredBeneficiaries = beneficiaries;
                }
                showBeneficiaries(filteredBeneficiaries);
                return false;
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation acts like the back button and leaves this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
