/*
 * Turns a bank-list response into the bank dropdown of the GPAddBeneficiary screen. onResponse
 * parses the JSON array into GoBankItem objects and stores the list on the screen. It then binds
 * the list to the dropdown through an ArrayAdapter and attaches a GoBeneficiaryItemClickListener,
 * which later reads the chosen item back from that adapter by position.
 */
package app.moneytransfer.beneficiary.goprocessing.bank;

import android.app.Activity;
import android.content.Context;
import android.widget.ArrayAdapter;

import com.fennotro.patil_recharge.R;
import com.fennotro.wallet.money_transfer.dmt.go_processing.GPAddBeneficiary;

import app.common.ResponseListener;
import app.moneytransfer.beneficiary.goprocessing.GoBeneficiaryItemClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoBankListParser implements ResponseListener {

    public Context context;
    public Activity activity;
    /**
     * This must be a GPAddBeneficiary, or the cast in onResponse throws ClassCastException.
     */
    public GoBankListListener listener;

    public GoBankListParser(Context context, Activity activity, GoBankListListener listener) {
        this.context = context;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // A true isError skips all processing, leaving the dropdown unchanged.
        if (!isError) {
            ArrayList<GoBankItem> beneficiaries = new ArrayList<>();
            try {
                // If the response is not a top-level JSON array, the constructor throws and the
                // dropdown is set to an empty list.
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {

                    JSONObject object = array.getJSONObject(i);
                    // Every key must be present in each object, because getString throws when one
                    // is missing. A single bad object ends the loop, and only the banks read
                    // before it are kept.
                    String bank_id = object.getString("bank_id");
                    String bank_name = object.getString("bank_name");
                    String bank_code = object.getString("bank_code");
                    String bank_type = object.getString("bank_type");
                    String bank_website = object.getString("bank_website");
                    String ifsc_code_count = object.getString("ifsc_code_count");
                    String is_sponsored_bank = object.getString("is_sponsored_bank");
                    String sponsored_bank_code = object.getString("sponsored_bank_code");
                    String sponsored_bank_name = object.getString("sponsored_bank_name");
                    String is_imps = object.getString("is_imps");
                    String is_neft = object.getString("is_neft");
                    String is_rtgs = object.getString("is_rtgs");
                    String is_verification = object.getString("is_verification");
                    String is_without_ifsc = object.getString("is_without_ifsc");
                    String is_aeps = object.getString("is_aeps");
                    String is_nach = object.getString("is_nach");
                    String is_net_banking = object.getString("is_net_banking");

                    // The constructor is positional, so the arguments must keep the same order as
                    // its parameters, or fields are silently swapped.
                    beneficiaries.add(new GoBankItem(bank_id,
                            bank_name,
                            bank_code,
                            bank_type,
                            bank_website,
                            ifsc_code_count,
                            is_sponsored_bank,
                            sponsored_bank_code,
                            sponsored_bank_name,
                            is_imps,
                            is_neft,
                            is_rtgs,
                            is_verification,
                            is_without_ifsc,
                            is_aeps,
                            is_nach,
                            is_net_banking
                    ));
                }
            }
            catch (Exception e) {
                // Parse errors are only printed, and execution falls through so the banks parsed
                // so far are still shown.
                e.printStackTrace();
            }

            // The listener is the screen that shows the bank list
            GPAddBeneficiary addBeneficiary = ((GPAddBeneficiary) this.listener);
            // The screen keeps the same list object that the adapter below displays.
            addBeneficiary.beneficiaries = beneficiaries;

            // Each row inflates R.layout.list_item and shows the item's toString in the R.id.txt
            // view, so the visible text comes from GoBankItem.toString.
            ArrayAdapter adapter = new ArrayAdapter<>(addBeneficiary, R.layout.list_item, R.id.txt, addBeneficiary.beneficiaries);
            addBeneficiary.beneficiaryBank.setAdapter(adapter);
            addBeneficiary.beneficiaryBank.setOnItemClickListener(new GoBeneficiaryItemClickListener(addBeneficiary));
        }
    }
}
