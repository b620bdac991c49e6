/*
 * Lets the user buy coupons. On open it fetches the per-coupon charge and the allowed quantities.
 * Picking a quantity fills the price field with quantity times that charge, and the purchase
 * button sends the quantity and price. Both requests report to the single onResponse, which tells
 * them apart by requestType, set by each sender just before sending. A success status closes the
 * screen, and any other status shows the server's message.
 */
package com.fennotro.other_services.uti_services;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.patil_recharge.R;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.ViewUtils;

import app.ui.text.FormUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplyCoupon extends AppCompatActivity implements ResponseListener {

    public TextInputEditText psaIdEdit, priceEdit;
    public AutoCompleteTextView quantityInput;
    public TextView unitPriceText;
    public Button purchaseButton;

    /**
     * requestType holds the kind of request awaiting a reply and is compared with two fixed codes:
     * 1 for the charges and quantities fetch, 2 for the purchase. The initial 0 matches neither,
     * so onResponse ignores a reply until a sender sets it.
     */
    public Integer requestType = 0, quantityRequest = 1, purchaseRequest = 2;

    /**
     * Per-coupon charge from the server. It stays zero until the charges reply arrives, or when
     * that value is not a number, and then every computed price is zero.
     */
    public BigDecimal unitCharges = BigDecimal.ZERO;

    /**
     * Purchase button handler; the request is sent only when both the quantity and the price
     * checks pass.
     */
    public void onPurchaseClick(View view) {
        BigDecimal charges;
        // A blank or non-numeric price falls back to zero, so it fails the charges check instead
        // of throwing.
        try {
            charges = new BigDecimal(priceEdit.getText().toString().trim());
        } catch (Exception e) {
            charges = BigDecimal.ZERO;
        }

        // Quantity is checked first. compareTo is used for the price because BigDecimal.equals
        // also compares scale; with compareTo, "0", "0.0" and "0.00" all count as zero.
        if (FormUtils.autoCompleteTextEquals(quantityInput, "")) {
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_select_coupon_quantity));
        } else if (charges.compareTo(BigDecimal.ZERO) == 0) {
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_charges));
        } else {
            HashMap<String, String> hashMap = new HashMap<>();
            // The quantity goes through AppUtils.encrypt, while the price is added by
            // FormUtils.putTextViewValue under the key "charges".
            hashMap.put("quantity", AppUtils.encrypt(quantityInput.getText().toString().trim()));
            FormUtils.putTextViewValue(priceEdit, hashMap, "charges");

            // Set before sending so that onResponse reads the reply as a purchase result.
            requestType = purchaseRequest;
            ApiRequest apiRequest = new ApiRequest(this, this, ApiEndpoints.PURCHASE_COUPON, hashMap, this, true);
            apiRequest.send();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // compareTo compares the values of the boxed Integers, not their object references.
            if (requestType.compareTo(quantityRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The charge string is shown as received; its parsed value feeds the price
                    // calculation.
                    String charges = jsonObject.getString("charges");
                    unitPriceText.setText(charges);
                    try {
                        unitCharges = new BigDecimal(charges);
                    } catch (Exception e) {
                        unitCharges = BigDecimal.ZERO;
                    }

                    JSONArray jsonArray = jsonObject.getJSONArray("quantity");
                    ArrayList<String> items = new ArrayList<String>();
                    // Each quantity is stored in string form, which the item click handler parses
                    // back into a number.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        items.add(jsonArray.get(i).toString());
                    }

                    ArrayAdapter adapter = new ArrayAdapter(this, R.layout.list_item, R.id.txt, items);
                    quantityInput.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(purchaseRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // Only a status equal to responseCode27 counts as success. The message is
                    // shown in either case, and the screen closes only on success.
                    if (status.equals(ResponseCode.responseCode27.toString())) {
                        AppUtils.showToast(this, MessageType.SUCCESS, message);
                        finish();
                    } else {
                        AppUtils.showToast(this, MessageType.ERROR, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_coupon);

        getSupportActionBar().setTitle(R.string.apply_coupon);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        psaIdEdit = findViewById(R.id.txtPSAId);
        quantityInput = findViewById(R.id.txtCouponQuantity);
        priceEdit = findViewById(R.id.txtPrice);
        purchaseButton = findViewById(R.id.btnPurchase);
        unitPriceText = findViewById(R.id.tvUnitPrice);

        Intent intent = getIntent();
        if(intent.hasExtra("psa_id")) {
            psaIdEdit.setText(intent.getStringExtra("psa_id"));
        }

        ViewUtils.applyClickEffect(purchaseButton);

        // Marks the startup fetch so that its reply fills the unit charge and the quantity list.
        requestType = quantityRequest;
        new ApiRequest(this, this, ApiEndpoints.COUPON_CHARGES, new HashMap<>(), this, true).send();

        // Tapping opens the list, so a quantity can be picked without typing.
        quantityInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quantityInput.showDropDown();
            }
        });

        quantityInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String quantity = quantityInput.getAdapter().getItem(position).toString();

                BigDecimal amount = BigDecimal.ZERO;
                BigDecimal quantityValue;
                // A quantity that is not a number counts as zero, which makes the price zero.
                try {
                    quantityValue = new BigDecimal(quantity);
                } catch (Exception e) {
                    quantityValue = BigDecimal.ZERO;
                }

                // Trailing zeros are stripped and no exponent is shown. Quantity "10" at "1.50"
                // gives 15.00 and shows "15". Quantity "100" at "1.00" gives 100.00, which
                // stripTrailingZeros turns into 1E+2 and toPlainString prints as "100".
                BigDecimal amt = quantityValue.multiply(unitCharges);
                priceEdit.setText(amt.stripTrailingZeros().toPlainString());
            }
        });
    }
}
