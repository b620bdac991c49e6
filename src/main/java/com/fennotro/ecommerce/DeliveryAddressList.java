/*
 * Shows the user's delivery addresses in a list, with a shimmer placeholder while they load.
 * onCreate finds the views, reads the optional billing-mode flag and calls loadAddresses, whose
 * response is parsed in onResponse into Address items: the default address first, then the saved
 * ones. AddressAdapter builds each row and handles its edit, delete and tap actions. Adding or
 * editing opens AddNewAddress with request code 1234, and a RESULT_OK back reloads the list. A
 * confirmed delete posts the encrypted id and reloads on the success code, while in billing mode
 * tapping a row returns that Address as this screen's result.
 */
package com.fennotro.ecommerce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.patil_recharge.R;

import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.ecommerce.product.Address;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.MaterialDialog;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

/**
 * Receives the address-list response through onResponse; delete responses go to AddressAdapter
 * instead, because it is passed as their listener.
 */
public class DeliveryAddressList extends AppCompatActivity implements ResponseListener {

    public RoundRectView addNewButton;
    public ListView addressList;
    public ShimmerFrameLayout shimmerView;

    public static final int DEFAULT_POSITION = 0;

    /**
     * Set from the "isBillingView" extra; only when true does tapping a row pick that address and
     * close the screen.
     */
    public Boolean billingView = false;

    /**
     * Hides the list behind the shimmer until onResponse swaps them back, and sends an empty
     * parameter map. Each call rebuilds the whole list, so this serves both the first load and
     * every refresh after an add, edit or delete.
     */
    public final void loadAddresses() {
        shimmerView.setVisibility(View.VISIBLE);
        addressList.setVisibility(View.GONE);

        HashMap<String, String> data = new HashMap<>();
        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.DELIVERY_ADDRESSES, data, this, false);
        apiRequest.send();
    }

    @Override
    public void onResponse(String response, boolean error) {
        // On error nothing changes here, so the shimmer stays visible and the list stays hidden.
        if(!error) {
            ArrayList<Address> items = new ArrayList<>();

            // A missing key or malformed JSON jumps to the catch, keeping the items added before
            // the failure; if the third saved address lacks "city", the default and the first two
            // still show.
            try {
                JSONObject jsonObject = new JSONObject(response);

                // The default address uses its own keys, which are joined into the shape of a
                // saved entry: first_name "A" and last_name "B" become name "A B", and address
                // "Plot 4" with village "Ward 2" becomes "Plot 4, Ward 2".
                JSONObject defaultAddress = jsonObject.getJSONObject("default_address");
                String firstName = defaultAddress.getString("first_name");
                String lastName = defaultAddress.getString("last_name");
                String address = defaultAddress.getString("address");
                String village = defaultAddress.getString("village");
                String taluka = defaultAddress.getString("taluka");
                String district = defaultAddress.getString("district");
                String state = defaultAddress.getString("state");
                String pincode = defaultAddress.getString("pincode");
                String mobileNumber = defaultAddress.getString("mobile");

                // The default address gets the id "-1"
                items.add(new Address("-1", firstName + " " + lastName, mobileNumber, address + ", " + village, taluka, district, state, pincode));

                // Saved entries use different keys ("name", "city", "mobile_number"), and the city
                // value is passed in the argument position the default address fills with taluka.
                JSONArray jsonArray = jsonObject.getJSONArray("address");
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject object = jsonArray.getJSONObject(index);
                    String addressId = object.getString("address_id");
                    String name = object.getString("name");
                    String addressLine = object.getString("address");
                    String cityTown = object.getString("city");
                    String districtId = object.getString("district");
                    String stateId = object.getString("state");
                    String pinCode = object.getString("pincode");
                    String mobile = object.getString("mobile_number");

                    items.add(new Address(addressId, name, mobile, addressLine, cityTown, districtId, stateId, pinCode));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A fresh adapter replaces the old one on every load, so no clearing is needed. The
            // list is shown even when parsing stopped early, possibly with no items.
            AddressAdapter adapter = new AddressAdapter(DeliveryAddressList.this, R.layout.address_view, items);
            addressList.setAdapter(adapter);

            shimmerView.setVisibility(View.GONE);
            addressList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also listens for delete responses, which are status codes rather than address JSON and so
     * must not reach the activity's onResponse.
     */
    public class AddressAdapter extends ArrayAdapter<Address> implements ResponseListener {

        public Context context;
        public int layoutId;
        public ArrayList<Address> items;

        public AddressAdapter(Context context, int layoutId, ArrayList<Address> items) {
            super(context, layoutId, items);

            this.context = context;
            this.layoutId = layoutId;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated for every row and convertView is ignored, so rows are never
            // recycled. With a null parent the layout's root layout params are not applied.
            final View view = LayoutInflater.from(context).inflate(layoutId, null);

            ImageView edit = view.findViewById(R.id.ivEdit);
            ImageView delete = view.findViewById(R.id.ivDelete);
            TextView name = view.findViewById(R.id.tvName);
            TextView address = view.findViewById(R.id.tvAddress);
            TextView mobileNumber = view.findViewById(R.id.tvMobileNumber);

            final Address addressObject = items.get(position);

            name.setText(addressObject.name);
            mobileNumber.setText(addressObject.mobileNumber);
            // For address "Plot 4, Ward 2", taluka "T", district "D" and pincode "411001", the row
            // reads "Plot 4, Ward 2, T, D - 411001"; state is not shown.
            address.setText(addressObject.address + ", " + addressObject.taluka + ", " + addressObject.district + " - " + addressObject.pincode);

            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same request code 1234 as the add button, so onActivityResult
                    // reloads after either screen. Putting the Address in the intent requires it
                    // to be Serializable or Parcelable.
                    Intent intent = new Intent(DeliveryAddressList.this, AddNewAddress.class);
                    intent.putExtra("isEdit", true);
                    intent.putExtra("address", addressObject);
                    startActivityForResult(intent, 1234);
                }
            });

            final AppCompatActivity activity = DeliveryAddressList.this;
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String headerText = activity.getResources().getString(R.string.confirmation);
                    String confirmationMessage = getResources().getString(R.string.are_you_sure_you_want_to_delete);
                    String buttonText = getResources().getString(R.string.delete);
                    // Dismisses the dialog first, then posts the encrypted id; the reply arrives
                    // in AddressAdapter.onResponse.
                    AbstractDialog.OnClickListener dialogActionListener = new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogButtonItem, int position) {
                            ((AbstractDialog) dialogButtonItem).dismiss();

                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("address_id", AppUtils.encrypt(addressObject.id));

                            ApiRequest apiRequest = new ApiRequest(context, DeliveryAddressList.this, ApiUrls.DELETE_ADDRESS, hashMap, AddressAdapter.this, true);
                            apiRequest.send();
                        }
                    };
                    DialogButton positiveButton = new DialogButton(buttonText, R.drawable.ic_baseline_delete_24, dialogActionListener);

                    String button2Text = getResources().getString(R.string.cancel);
                    // Reusing the variable does not affect positiveButton, which already holds the
                    // delete listener.
                    dialogActionListener = new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogButtonItem, int position) {
                            ((AbstractDialog) dialogButtonItem).dismiss();
                        }
                    };
                    DialogButton negativeButton = new DialogButton(button2Text, R.drawable.ic_baseline_close_24, dialogActionListener);
                    // setCancelable(false) means the dialog closes only through one of its two
                    // buttons.
                    new MaterialDialog.Builder(activity).setTitle(headerText).setMessage(confirmationMessage).setCancelable(false).setPositiveButton(positiveButton.getTitle(), positiveButton.getIcon(), positiveButton.getOnClickListener()).setNegativeButton(negativeButton.getTitle(), negativeButton.getIcon(), negativeButton.getOnClickListener()).build().show();
                }
            });

            // Outside billing mode a row tap does nothing. The intent here is only handed to
            // setResult, so BillingInformation is not started; the caller receives the chosen
            // address.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(billingView) {
                        Intent intent = new Intent(DeliveryAddressList.this, BillingInformation.class);
                        intent.putExtra("address", addressObject);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            });

            // The default address can be neither edited nor deleted here
            if(addressObject.id.equals("-1")) {
                // This matches the "-1" id given to the default address in onResponse, so the two
                // must stay in step.
                edit.setVisibility(View.GONE);
                delete.setVisibility(View.GONE);
            }

            return view;
        }

        @Override
        public void onResponse(String response, boolean error) {
            if(!error) {
                if(response.equals(ResponseCode.ADDRESS_DELETED.toString())) {
                    AppUtils.showToast(context, MessageType.SUCCESS, getResources().getString(R.string.address_deleted_successfully));
                    loadAddresses();
                } else if(response.equals(ResponseCode.ADDRESS_DELETE_FAILED.toString())) {
                    AppUtils.showToast(context, MessageType.ERROR, getResources().getString(R.string.failed_to_delete_address));
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed editor leaves the list as it is; only results for request 1234
        // with RESULT_OK reload it.
        if(requestCode == 1234 && resultCode == RESULT_OK) {
            loadAddresses();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_address_list);

        getSupportActionBar().setTitle(R.string.delivery_address);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        addNewButton = findViewById(R.id.addNew);
        addressList = findViewById(R.id.lvAddress);
        shimmerView = findViewById(R.id.shimmer_delivery_address_view);

        Intent intent = getIntent();
        if(intent.hasExtra("isBillingView")) {
            billingView = intent.getBooleanExtra("isBillingView", false);
        }

        addNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeliveryAddressList.this, AddNewAddress.class);
                startActivityForResult(intent, 1234);
            }
        });

        loadAddresses();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
