/*
 * Handles the server reply to an add-beneficiary call by parsing a JSON status, message and name,
 * then updating a DMTAddBeneficiary screen. The constructor only stores its four arguments, and
 * onResponse relies on the view being a DMTAddBeneficiary. The toast is shown for every non-error
 * reply, with an empty message if parsing failed before the message was read.
 */
package app.common;

import android.app.Activity;
import android.content.Context;

import com.fennotro.patil_recharge.R;
import com.fennotro.wallet.money_transfer.dmt.DMTAddBeneficiary;

import java.util.HashMap;

import org.json.JSONObject;

public class BeneficiaryAddRequest implements ResponseListener {

    public Context mContext;
    public Activity activity;
    public BeneficiaryView view;
    public HashMap<String, String> params;

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            Boolean status = false;
            String beneficiary_name = "", message = "";

            try {
                JSONObject mainObject = new JSONObject(response);
                String code = mainObject.getString("status");
                message = mainObject.getString("message");

                // Code 63 marks success and carries the name; code 64 and any other code leave
                // status false.
                if (code.equals(ResponseCode.responseCode63.toString())) {
                    status = true;
                    beneficiary_name = mainObject.getString("name");
                } else if (code.equals(ResponseCode.responseCode64.toString())) {
                    status = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The view must be a DMTAddBeneficiary, or this cast throws ClassCastException.
            DMTAddBeneficiary dmtAddBeneficiary = (DMTAddBeneficiary) view;
            AppUtils.showToast(dmtAddBeneficiary, UiStyles.SUCCESS, message);
            // On success the name field is filled, locked against editing and its box greyed.
            if (status) {
                dmtAddBeneficiary.txtBeneficiaryName.setText(beneficiary_name);
                dmtAddBeneficiary.txtBeneficiaryName.setEnabled(false);
                dmtAddBeneficiary.txtIpBeneficiaryName.setBoxBackgroundColorResource(R.color.light_gray);
            }
        }
    }

    public BeneficiaryAddRequest(Context context, Activity activity, BeneficiaryView view, HashMap<String, String> params) {
        mContext = context;
        this.activity = activity;
        this.view = view;
        this.params = params;
    }
}
