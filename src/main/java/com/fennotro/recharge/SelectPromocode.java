/*
 * Lists the promocodes the server returns and lets the user pick one for a pending recharge.
 * onCreate reads the amount, operator and service type from the intent and requests the promocode
 * list. onResponse flattens each JSON promocode into a string map and hands the maps to
 * PromocodeAdapter. Each row shows the cashback, a terms sentence built from the map, and its
 * operators' icons. Tapping a row stores that promocode in the adapter and asks the server to
 * check it against the amount and operator; when the adapter's onResponse reports it valid, the
 * promocode is returned to the caller and the screen closes.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.flexbox.FlexboxLayout;
import com.fennotro.patil_recharge.R;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.ResponseCode;
import app.common.ResponseCodes;
import app.common.ResponseListener;
import app.common.UiStyles;
import app.common.ViewUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPromocode extends AppCompatActivity implements ResponseListener {
    public ListView promocodeList;
    /**
     * Filled only when all three extras are present; otherwise all three stay null.
     */
    public String rechargeAmount, operatorId, serviceType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_promocode);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.select_promocode);

        promocodeList = findViewById(R.id.lvPromocode);

        Intent intent = getIntent();
        if(intent.hasExtra("recharge_amount") && intent.hasExtra("operator_id") && intent.hasExtra("service_type")) {
            rechargeAmount = intent.getStringExtra("recharge_amount");
            operatorId = intent.getStringExtra("operator_id");
            serviceType = intent.getStringExtra("service_type");
        }

        // The list request sends an empty map. The amount and operator are sent only later, in the
        // check request made when a row is tapped.
        HashMap<String, String> hashMap = new HashMap<>();
        new ApiRequest(this, this, ApiEndpoints.PROMOCODES, hashMap, this, true).send();

        // The empty layout is added over the content with the list's layout params and registered
        // as the list's empty view. It therefore shows while the adapter is absent or empty.
        View v = getLayoutInflater().inflate(R.layout.empty_layout, null);
        this.addContentView(v, promocodeList.getLayoutParams());
        promocodeList.setEmptyView(v);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        ArrayList<HashMap<String, String>> maps = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(response);
            for(int i=0; i<jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String promocodeId = jsonObject.getString("promocode_id");
                String promocode = jsonObject.getString("promocode");
                String description = jsonObject.getString("description");
                String minAmount = jsonObject.getString("min_amount");
                String isForFirstRecharge = jsonObject.getString("is_for_first_recharge");
                String numberOfTimes = jsonObject.getString("number_of_times");
                String cashback = jsonObject.getString("cashback");
                String cashbackType = jsonObject.getString("cashback_type");
                JSONArray operators = jsonObject.getJSONArray("operators");

                // A non-numeric cashback or min_amount becomes zero. stripTrailingZeros followed
                // by toPlainString turns "100.00" into "100" (not "1E+2") and "12.50" into "12.5".
                BigDecimal c;
                try {
                    c = new BigDecimal(cashback);
                } catch (Exception e) {
                    c = BigDecimal.ZERO;
                }

                BigDecimal m;
                try {
                    m = new BigDecimal(minAmount);
                } catch (Exception e) {
                    m = BigDecimal.ZERO;
                }

                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("promocode_id", promocodeId);
                hashMap.put("promocode", promocode);
                hashMap.put("description", description);
                hashMap.put("min_amount", m.stripTrailingZeros().toPlainString());
                hashMap.put("is_for_first_recharge", isForFirstRecharge);
                hashMap.put("number_of_times", numberOfTimes);
                hashMap.put("cashback", c.stripTrailingZeros().toPlainString());
                hashMap.put("cashback_type", cashbackType);
                // Operators are stored as JSON text because the map holds only strings; getView
                // parses this text back.
                hashMap.put("operators", operators.toString());

                maps.add(hashMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        PromocodeAdapter adapter = new PromocodeAdapter(this, R.layout.promocode_view, maps);
        promocodeList.setAdapter(adapter);
    }

    /**
     * The adapter is also the listener for the promocode check, so the check result comes back
     * here. That is why it keeps the tapped row's values in its own fields.
     */
    public class PromocodeAdapter extends ArrayAdapter<HashMap<String, String>> implements ResponseListener {
        public Context context;
        public int layoutId;
        public ArrayList<HashMap<String, String>> items;
        /**
         * Set by the most recently tapped row and read when the check response arrives; a later
         * tap overwrites an earlier one.
         */
        public String promocodeId;
        public String promocode;
        public String promocodeDescription;

        public PromocodeAdapter(Context context, int layoutId, ArrayList<HashMap<String, String>> list) {
            super(context, layoutId, list);
            this.context = context;
            this.layoutId = layoutId;
            this.items = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated new on every call, so the flexbox below always starts empty and
            // operator icons are never added twice.
            View view = LayoutInflater.from(context).inflate(layoutId, null);

            final TextView promocodeCode = view.findViewById(R.id.tvPromocode);
            final TextView promocodeDescription = view.findViewById(R.id.tvPromocodeDescription);

            final TextView terms = view.findViewById(R.id.tvTerms);

            final LinearLayout flatLayout = view.findViewById(R.id.flat_layout);
            final TextView flatAmount = view.findViewById(R.id.tvFlatAmount);
            final LinearLayout percentLayout = view.findViewById(R.id.percent_layout);
            final TextView percentDiscount = view.findViewById(R.id.tvPercentDiscount);

            final FlexboxLayout flexboxLayout = view.findViewById(R.id.flex_box);

            final HashMap<String, String> item = items.get(position);

            final String id = item.get("promocode_id");
            final String promocode = item.get("promocode");
            final String description = item.get("description");
            String minAmount = item.get("min_amount");
            String isForFirstRecharge = item.get("is_for_first_recharge");
            String numberOfTimes = item.get("number_of_times");
            String cashback = item.get("cashback");
            String cashBackType = item.get("cashback_type");
            String operators = item.get("operators");

            promocodeCode.setText(promocode);
            promocodeDescription.setText(description);

            // A cashback_type equal to ResponseCodes.PERCENT shows the percent block. Any other
            // value shows the flat amount block.
            if(cashBackType.equals(ResponseCodes.PERCENT.toString())) {
                flatLayout.setVisibility(View.GONE);
                percentLayout.setVisibility(View.VISIBLE);
                percentDiscount.setText(cashback);
            } else {
                flatLayout.setVisibility(View.VISIBLE);
                percentLayout.setVisibility(View.GONE);
                flatAmount.setText(cashback);
            }

            BigDecimal m;
            try {
                m = new BigDecimal(minAmount);
            } catch (Exception e) {
                m = BigDecimal.ZERO;
            }

            String applicable = getResources().getString(R.string.applicable);
            String termCondition = "";
            // compareTo returns 1 only for a positive minimum, so a zero or unparsable min_amount
            // adds no minimum clause.
            if(m.compareTo(BigDecimal.ZERO) == 1) {
                termCondition = applicable + " " + getResources().getString(R.string.min_recharge_bill_payment, minAmount);
            }
            // Example: min_amount "100", is_for_first_recharge "1" and number_of_times "2" give
            // applicable + minimum clause + and + first-recharge clause + ". " + can-be-used + " 2
            // " + times-per-user. With no minimum, the first-recharge clause begins with the
            // applicable word itself.
            if(isForFirstRecharge.equals("1")) {
                if (!termCondition.equals("")) {
                    termCondition += " " + getResources().getString(R.string.and);
                } else {
                    termCondition = applicable;
                }
                termCondition += " " + getResources().getString(R.string.only_for_first_recharge);
            }

            // The period is added only when an earlier clause exists, so a code with only a usage
            // limit starts directly with the can-be-used text.
            if (!termCondition.equals("")) {
                termCondition += ". ";
            }

            Integer numberOfTime;
            try {
                numberOfTime = Integer.parseInt(numberOfTimes);
            } catch (Exception e) {
                numberOfTime = 0;
            }
            // A count that is zero, negative or not an integer adds no usage clause.
            if(numberOfTime > 0) {
                termCondition += getResources().getString(R.string.can_be_used);
                termCondition += " " + numberOfTime + " " + getResources().getString(R.string.times_per_user);
            }

            try {
                // Adds one icon view per operator of this promocode. If the operators text fails
                // to parse, the loop stops, but the rest of the row is still filled.
                JSONArray jsonArray = new JSONArray(operators);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String operatorId = jsonObject.getString("operator_id");
                    String operatorName = jsonObject.getString("operator_name");
                    String icon = jsonObject.getString("icon");

                    View v = LayoutInflater.from(context).inflate(R.layout.operator_icon, null);

                    ImageView ivOperator = v.findViewById(R.id.ivOperator);

                    AppUtils.loadAvatarImage(context, ivOperator, icon);

                    flexboxLayout.addView(v);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            terms.setText(termCondition);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row's values are copied into the adapter fields because the check
                    // response arrives in onResponse, which has no other link to the tapped row.
                    promocodeId = id;
                    PromocodeAdapter.this.promocode = promocode;
                    PromocodeAdapter.this.promocodeDescription = description;

                    HashMap<String, String> p = new HashMap<>();
                    // Each check parameter passes through AppUtils.encrypt before sending.
                    p.put("promocode_id", AppUtils.encrypt(promocodeId));
                    p.put("amount", AppUtils.encrypt(rechargeAmount));
                    p.put("operator_id", AppUtils.encrypt(operatorId));

                    new ApiRequest(context, SelectPromocode.this, ApiEndpoints.CHECK_PROMOCODE, p, PromocodeAdapter.this, true).send();
                }
            });

            ViewUtils.applyClickEffect(view);

            return view;
        }

        @Override
        public void onResponse(String response, boolean isError) {
            if(response.equals(ResponseCode.PROMOCODE_VALID.toString())) {
                Intent intent = null;
                // The target class is never started here: setResult hands this intent to the
                // caller as result data, so the class only labels the intent. A service type with
                // no branch sends no result, and the screen stays open.
                if (serviceType.equals("Prepaid-Mobile") || serviceType.equals("Postpaid-Mobile")) {
                    intent = new Intent(SelectPromocode.this, MobileRechargeConfirm.class);
                } else if (serviceType.equals("DTH")) {
                    intent = new Intent(SelectPromocode.this, DTHCustomerInfo.class);
                } else if (serviceType.equals("Landline")) {
                    intent = new Intent(SelectPromocode.this, LandlineBillConfirm.class);
                } else if (serviceType.equals("Electricity")) {
                    intent = new Intent(SelectPromocode.this, ElectricityBill.class);
                } else if (serviceType.equals("GAS")) {
                    intent = new Intent(SelectPromocode.this, GasBillConfirm.class);
                } else if(serviceType.equals("Insurance")) {
                    intent = new Intent(SelectPromocode.this, InsuranceConfirm.class);
                }

                if(intent != null) {
                    intent.putExtra("promocode_id", promocodeId);
                    intent.putExtra("promocode", promocode);
                    intent.putExtra("description", promocodeDescription);

                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else if(response.equals(ResponseCode.PROMOCODE_NOT_APPLICABLE.toString())) {
                AppUtils.showToast(context, UiStyles.INFO, getResources().getString(R.string.this_promocode_is_not_applicable_for_this_transaction));
            }
        }
    }
}
