/*
 * Shows the checkout summary (the chosen shipping address, a home delivery option with its charge,
 * and the order total) and then hands off to payment. onCreate reads the cart list and cart total
 * from the intent and asks the server for the delivery charge on that amount. It separately
 * requests the saved addresses through a DeliveryChargeRequest handler. onResponse adds the
 * returned charge to the cart total and updates the labels, while setAddress and the 1234 result
 * fill the address views. The pay button forwards the cart items, charge, displayed total and
 * address to PaymentActivity, and a RESULT_OK from it is passed back to this screen's caller.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.patil_recharge.R;

import app.common.AppUtils;
import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.MessageType;
import app.common.ResponseListener;
import app.ecommerce.product.Address;
import app.ecommerce.product.AddressSelectListener;
import app.ecommerce.product.CartItem2;
import app.ecommerce.product.DeliveryChargeRequest;
import app.ui.text.FormUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class BillingInformation extends AppCompatActivity implements AddressSelectListener, ResponseListener {

    public TextView nameView, mobileView, shippingAddressView, totalAmountView;
    public RoundRectView editView, payView;
    public RadioButton homeDeliveryRadio;
    public Address selectedAddress;
    public ArrayList<CartItem2> cartItems = new ArrayList<>();
    /**
     * Amounts are kept as strings. deliveryCharges stays "0" until a charge reply is parsed, and
     * cartTotal stays "0" without the cart extras.
     */
    public String cartTotal = "0", deliveryCharges = "0";

    /**
     * Shows the address as "address, taluka, district - pincode", so parts A, T, D and P become
     * "A, T, D - P". It also makes this the address that is sent to payment.
     */
    public void setAddress(Address address) {
        selectedAddress = address;

        nameView.setText(address.name);
        mobileView.setText(address.mobileNumber);
        FormUtils.appendAndSetText(new StringBuilder().append(address.address).append(", ").append(address.taluka).append(", ").append(address.district).append(" - "), address.pincode, shippingAddressView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 2222 is the payment screen started by payView. Its success closes this screen with
        // RESULT_OK, so the cart screen receives it as well.
        if(requestCode == 2222 && resultCode == RESULT_OK) {
            Intent intent = new Intent(BillingInformation.this, CartActivity.class);
            setResult(RESULT_OK, intent);
            finish();
        } else if(requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            selectedAddress = (Address) data.getSerializableExtra("address");

            nameView.setText(selectedAddress.name);
            mobileView.setText(selectedAddress.mobileNumber);
            FormUtils.appendAndSetText(new StringBuilder().append(selectedAddress.address).append(", ").append(selectedAddress.taluka).append(", ").append(selectedAddress.district).append(" - "), selectedAddress.pincode, shippingAddressView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_information);

        getSupportActionBar().setTitle(R.string.billing_information);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nameView = findViewById(R.id.tvName);
        mobileView = findViewById(R.id.tvMobileNumber);
        shippingAddressView = findViewById(R.id.tvShippingAddress);
        editView = findViewById(R.id.editView);
        RadioButton storePickupRadio = findViewById(R.id.rbStorePickup);
        homeDeliveryRadio = findViewById(R.id.rbHomeDelivery);
        payView = findViewById(R.id.payView);
        totalAmountView = findViewById(R.id.tvTotalAmount);

        Intent intent = getIntent();
        // Both extras are needed; without them no delivery charge request is sent.
        if(intent.hasExtra("CartList") && intent.hasExtra("CartTotal")) {
            cartItems = (ArrayList<CartItem2>) intent.getSerializableExtra("CartList");
            cartTotal = intent.getStringExtra("CartTotal");

            totalAmountView.setText(cartTotal);

            HashMap<String, String> map = new HashMap<>();
            map.put("amount", AppUtils.encrypt(cartTotal));

            // The reply to this request is handled by onResponse below.
            new ApiRequest(BillingInformation.this, this, ApiUrls.DELIVERY_CHARGES, map, this, true).send();
        }

        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BillingInformation.this, DeliveryAddressList.class);
                intent.putExtra("isBillingView", true);
                startActivityForResult(intent, 1234);
            }
        });

        payView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BillingInformation.this, PaymentActivity.class);
                intent.putExtra("CartList", cartItems);
                intent.putExtra("DeliveryCharges", deliveryCharges);
                // OrderTotal is read from the total view. It holds the cart total plus the charge
                // once the charge reply arrives, or only the cart total before that.
                FormUtils.putTextViewExtra(totalAmountView, intent, "OrderTotal");
                // selectedAddress stays null until setAddress or an address list result sets it.
                intent.putExtra("Address", selectedAddress);
                startActivityForResult(intent, 2222);
            }
        });

        // This label shows a charge of 0 until onResponse replaces it.
        homeDeliveryRadio.setText(getResources().getString(R.string.home_delivery) + " (" + getResources().getString(R.string.rupee) + "0)");

        HashMap<String, String> requestMap = new HashMap<>();
        // The response of this request is handled by the handler, not by onResponse
        DeliveryChargeRequest addressHandler = new DeliveryChargeRequest(BillingInformation.this, BillingInformation.this, ApiUrls.GET_ADDRESS, requestMap, BillingInformation.this, true);
        new ApiRequest(BillingInformation.this, BillingInformation.this, ApiUrls.GET_ADDRESS, requestMap, addressHandler, true).send();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if(!isError) {
            // A reply of "2" means the charge could not be fetched, and the label and total keep
            // their earlier values.
            if (response.equals("2")) {
                AppUtils.showToast(BillingInformation.this, MessageType.ERROR, getResources().getString(R.string.failed_to_get_delivery_charges));
            } else {
                BigDecimal deliveryCharge, amount;

                // An unparsable charge or cart total counts as zero instead of failing. For
                // example, a charge of "40.00" and a cart total of "500" give 540.00 for the total
                // view, and deliveryCharges becomes "40".
                try {
                    deliveryCharge = new BigDecimal(response);
                } catch (Exception e) {
                    deliveryCharge = BigDecimal.ZERO;
                }

                try {
                    amount = new BigDecimal(cartTotal);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }

                BigDecimal finalAmount = deliveryCharge.add(amount);

                deliveryCharges = deliveryCharge.stripTrailingZeros().toPlainString();
                homeDeliveryRadio.setText(getResources().getString(R.string.home_delivery) + " (" + getResources().getString(R.string.rupee) + deliveryCharges + ")");

                FormUtils.setStrippedDecimalText(finalAmount, totalAmountView);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
