package app.common;

import android.app.Activity;
import android.content.Context;
import android.widget.ArrayAdapter;

import com.fennotro.patil_recharge.R;
import com.fennotro.wallet.money_transfer.dmt.DMTAddBeneficiary;

import app.moneytransfer.beneficiary.BeneficiarySelectListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the DMT bank list into the add-beneficiary screen's bank dropdown. Each bank is kept as a
 * Recipient: code the bank id, label the bank name, value its IFSC code, type the IFSC-required
 * flag and extra the verification flag. The view must be a DMTAddBeneficiary.
 */
public class BankListResponseHandler implements ResponseListener {

    public Context context;
    public Activity activity;
    public BeneficiaryView view;

    public BankListResponseHandler(Context context, Activity activity, BeneficiaryView view) {
        this.context = context;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onResponse(String response, boolean error) {
        // On an error nothing changes, and the dropdown keeps its previous adapter.
        if (!error) {
            ArrayList<Recipient> banks = new ArrayList<>();
            // A parse failure keeps the banks read so far.
            try {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    banks.add(new Recipient(object.getString("bank_id"), object.getString("bank_name"), object.getString("ifsc"),
                            object.getString("ifsc_required"), object.getString("verification_available")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any other BeneficiaryView makes this cast throw ClassCastException.
            DMTAddBeneficiary screen = (DMTAddBeneficiary) view;
            screen.banks = banks;
            // Each response replaces the list and the adapter. An empty array gives an empty
            // dropdown.
            ArrayAdapter<Recipient> adapter = new ArrayAdapter<>(context, R.layout.list_item, R.id.txt, banks);
            screen.txtBank.setAdapter(adapter);
            // Suggestions start after the first typed character.
            screen.txtBank.setThreshold(1);
            screen.txtBank.setOnItemClickListener(new BeneficiarySelectListener(screen));
        }
    }
}
