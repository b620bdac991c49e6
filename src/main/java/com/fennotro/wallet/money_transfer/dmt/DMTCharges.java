/*
 * Fetches the transfer charges for the amount typed into the field and shows them as a table, one
 * row per element of the JSON array the server returns. onCreate binds the views and requests
 * charges straight away, and onSearchClick requests them again with the field's current text. Each
 * reply goes to onResponse, which clears the earlier rows and builds a new row for each entry. Net
 * charges are computed on the device as ccf minus commission_without_gst.
 */
package com.fennotro.wallet.money_transfer.dmt;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.patil_recharge.R;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.ResponseListener;
import app.common.ViewUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DMTCharges extends AppCompatActivity implements ResponseListener {


    public LinearLayout chargesLayout;
    public TextInputEditText amountInput;
    public Button searchButton;
    public RelativeLayout searchLayout;
    public TextView ccfTitle, commissionWithoutGstTitle, netChargesTitle, modeTitle;
    public View divider, divider1;

    public final void fetchCharges(){

        HashMap<String, String> postData = new HashMap<>();
        // The field's trimmed text is passed through AppUtils.encrypt and posted under the key
        // amount, the only value in the request.
        postData.put("amount", AppUtils.encrypt(amountInput.getText().toString().trim()));

        // This activity is passed in as the listener, so the reply comes back through onResponse.
        ApiRequest apiRequest = new ApiRequest(DMTCharges.this, DMTCharges.this, ApiEndpoints.DMT_CHARGES, postData, DMTCharges.this, Boolean.TRUE);
        apiRequest.send();

    }

    @Override
    public void onResponse(String resp, boolean isError) {
        // On an error reply the rows from the last successful fetch stay on screen.
        if (!isError) {

            // The old rows are cleared before parsing starts, so if parsing fails partway, the
            // rows added before the failure stay and nothing else is shown.
            chargesLayout.removeAllViews();
            try {

                // The body must be a JSON array; any other shape throws here and is only logged by
                // the catch at the end.
                JSONArray jsonArray = new JSONArray(resp);
                for (int i= 0; i< jsonArray.length(); i++){

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    View view = LayoutInflater.from(this).inflate(R.layout.charges_view, null);

                    TextView tvAmount = view.findViewById(R.id.tvAmount);
                    TextView tvMode = view.findViewById(R.id.tvMode);
                    TextView tvCCF = view.findViewById(R.id.tvCCF);
                    TextView tvCommissionWithoutGST = view.findViewById(R.id.tvCommissionWithoutGST);
                    TextView tvNetCharges = view.findViewById(R.id.tvNetCharges);
                    LinearLayout backgroundLayout = view.findViewById(R.id.background_layout);
                    view.findViewById(R.id.view);
                    view.findViewById(R.id.view1);

                    // getString throws if any of these keys is missing, which stops the loop, so
                    // later entries are not shown.
                    String ccf = jsonObject.getString("ccf");
                    String commission_without_gst = jsonObject.getString("commission_without_gst");


                    String amount = jsonObject.getString("amount");

                    String amount_type = jsonObject.getString("mode");

                    tvAmount.setText(amount);
                    tvMode.setText(amount_type);

                    // Values that cannot be parsed count as zero
                    BigDecimal ccfTotal;
                    try {
                        ccfTotal = new BigDecimal(ccf);
                    } catch (Exception e) {
                        ccfTotal = BigDecimal.ZERO;
                    }
                    BigDecimal commissionWithoutGst;
                    try {
                        commissionWithoutGst = new BigDecimal(commission_without_gst);
                    } catch (Exception e) {
                        commissionWithoutGst = BigDecimal.ZERO;
                    }
                    // Net is computed from the unrounded values, so it can differ by 0.01 from the
                    // difference of the shown values: ccf 1.005 shows 1.01 and commission 0.004
                    // shows 0.00, while net 1.001 shows 1.00.
                    BigDecimal netCharges = ccfTotal.subtract(commissionWithoutGst);

                    tvCCF.setText(ccfTotal.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tvCommissionWithoutGST.setText(commissionWithoutGst.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tvNetCharges.setText(netCharges.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    // Rows alternate in colour by index: row 0 is white, row 1 uses the faint
                    // tint, row 2 is white again.
                    if (i % 2 == 0){
                        backgroundLayout.setBackgroundColor(Color.WHITE);
                    } else {
                        backgroundLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.end_primary_faint));
                    }

                    chargesLayout.addView(view);

                }
                // A single divider is added after the last row, and only when at least one row was
                // built.
                if (jsonArray.length() > 0)
                {
                    LayoutInflater layoutInflater = LayoutInflater.from(this);
                    View dividerView = layoutInflater.inflate(R.layout.horizontal_divider, null);
                    chargesLayout.addView(dividerView);

                }

            } catch (Exception exception) {
                // Failures are only logged, so the user gets no message.
                exception.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_charges);

        getSupportActionBar().setTitle(R.string.dmt_charges);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        chargesLayout = findViewById(R.id.chargesLayout);
        amountInput = findViewById((R.id.txtAmount));
        searchButton = findViewById(R.id.btnSearch);
        ccfTitle = findViewById(R.id.tvCCFTitle);
        divider = findViewById(R.id.divider);
        commissionWithoutGstTitle= findViewById(R.id.tvCommissionWithoutGSTTitle);
        divider1 = findViewById(R.id.divider1);
        netChargesTitle= findViewById(R.id.tvNetChargesTitle);
        modeTitle= findViewById(R.id.tvModeTitle);
        searchLayout = findViewById(R.id.searchLayout);

        // Runs on open, before the user has typed anything, with whatever text the field holds at
        // that point.
        fetchCharges();

        ViewUtils.applyClickEffect(searchButton);
    }

    /**
     * Fetches again with the current field text; the new reply replaces the shown rows.
     */
    public void onSearchClick(View view){

        fetchCharges();

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Handles the action-bar up arrow as a back press before returning the superclass result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
