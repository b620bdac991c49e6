/*
 * Shows support contact details fetched from the server and makes each one act on tap. Phone
 * fields place a call, the WhatsApp field opens a chat link, and the address opens a map search.
 * onCreate wires the listeners and sends the SUPPORT_INFO request, then onResponse fills the text
 * views. The listeners read those views at tap time, so a tap before the response sees whatever
 * text the layout gave. Calls need CALL_PHONE. dialFromField either dials at once or requests the
 * permission with a code tied to one field, and onRequestPermissionsResult maps that code back to
 * the same field. An "email" extra hides two of the layouts.
 */
package com.fennotro.settings;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fennotro.patil_recharge.R;

import app.ui.text.FormUtils;
import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.ResponseListener;
import app.common.UiStyles;
import app.common.ViewUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResponseListener so that the request sent in onCreate reports back to onResponse.
 */
public class Support extends AppCompatActivity implements ResponseListener {

    /**
     * Filled by onResponse. The four phone fields are also where the dial code reads the numbers
     * it calls.
     */
    public TextView customerSupport1, customerSupport2, salesSupport1, salesSupport2, whatsAppSupport, supportEmail, salesEmail, address;
    public LinearLayout supportLayout1, supportLayout2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        getSupportActionBar().setTitle(R.string.support);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        customerSupport1 = findViewById(R.id.tvCustomerSupport1);
        customerSupport2 = findViewById(R.id.tvCustomerSupport2);
        salesSupport1 = findViewById(R.id.tvSalesSupport1);
        salesSupport2 = findViewById(R.id.tvSalesSupport2);
        whatsAppSupport = findViewById(R.id.tvWhatsAppSupport);
        supportEmail = findViewById(R.id.tvSupportEmail);
        salesEmail = findViewById(R.id.tvSalesEmail);
        address = findViewById(R.id.tvAddress);
        supportLayout1 = findViewById(R.id.linear1);
        supportLayout2 = findViewById(R.id.linear2);

        // Only the presence of the extra matters here, not its value.
        if(getIntent().hasExtra("email")) {
            supportLayout1.setVisibility(View.GONE);
            supportLayout2.setVisibility(View.GONE);
        }

        // setPaintFlags sets the flags to the underline flag alone; it does not add it to the
        // existing flags.
        customerSupport1.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        customerSupport2.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        salesSupport1.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        salesSupport2.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        whatsAppSupport.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        customerSupport1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is skipped when FormUtils.textViewEquals matches the field against an
                // empty string. The number passed is a request code that ties this tap to
                // customerSupport1. dialFromField and onRequestPermissionsResult both map it back
                // to that field, so all three places must change together.
                if(!FormUtils.textViewEquals(customerSupport1, "")) {
                    dialFromField(Support.this, 6479);
                }
            }
        });

        customerSupport2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!FormUtils.textViewEquals(customerSupport2, "")) {
                    dialFromField(Support.this, 6578);
                }
            }
        });

        salesSupport1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!FormUtils.textViewEquals(salesSupport1, "")) {
                    dialFromField(Support.this, 3678);
                }
            }
        });

        salesSupport2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!FormUtils.textViewEquals(salesSupport2, "")) {
                    dialFromField(Support.this, 3154);
                }
            }
        });

        whatsAppSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!FormUtils.textViewEquals(whatsAppSupport, "")) {

                    String url = "https://api.whatsapp.com/send?phone=91" + whatsAppSupport.getText().toString().trim();

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // The chooser lets the user pick a handler each time. Its title is left empty.
                    startActivity(Intent.createChooser(i, ""));

                }
            }
        });

        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!FormUtils.textViewEquals(address, "")) {
                    // Builds a geo query from the trimmed address. For example, "Main Road" gives
                    // "geo:0,0?q=Main Road".
                    Uri gmmIntentUri = Uri.parse(FormUtils.newBuilderWith("geo:0,0?q=").append(address.getText().toString().trim()).toString());
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // Limits the intent to the Google Maps package, so only that app can handle
                    // it.
                    mapIntent.setPackage("com.google.android.apps.maps");
                    startActivity(Intent.createChooser(mapIntent, ""));
                }
            }
        });

        // Sends an empty parameter map with this activity as the listener, so the reply arrives in
        // onResponse.
        new ApiRequest(this, this, ApiEndpoints.SUPPORT_INFO, new HashMap<>(), this, true).send();

        ViewUtils.applyClickEffect(customerSupport1, customerSupport2, salesSupport1, salesSupport2, whatsAppSupport, address);
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // On an error nothing is updated, and the fields keep their earlier text.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                // Every getString runs before any setText. A missing key therefore throws before
                // any field changes, and all views keep their previous text.
                String customerSupportNumber = jsonObject.getString("customer_support") + "";
                String salesSupportNumber = jsonObject.getString("sales_support") + "";
                String whatsApp = jsonObject.getString("whatsapp_support");
                String email = jsonObject.getString("support_email");
                String salesEmailId = jsonObject.getString("sales_email");
                String address = jsonObject.getString("address");

                // A comma separates a second number
                if(customerSupportNumber.contains(",")) {
                    // For example, "1111, 2222" splits into "1111" and " 2222", and trim removes
                    // the space. Any pieces after the second are ignored.
                    String[] result = customerSupportNumber.split(",");
                    customerSupport1.setText(result[0].trim());
                    customerSupport2.setText(result[1].trim());
                } else {
                    customerSupport1.setText(customerSupportNumber);
                }

                if(salesSupportNumber.contains(",")) {
                    String[] result = salesSupportNumber.split(",");
                    salesSupport1.setText(result[0].trim());
                    salesSupport2.setText(result[1].trim());
                } else {
                    salesSupport1.setText(salesSupportNumber);
                }

                whatsAppSupport.setText(whatsApp);
                supportEmail.setText(email);
                salesEmail.setText(salesEmailId);
                // The "this." is needed because the local variable address hides the field of the
                // same name.
                this.address.setText(address);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Calls the number of the field that matches the request code, asking for the call permission first
    public static void dialFromField(Support support, int requestCode) {
        // The method is static, so it reaches the fields and dialNumber through the activity
        // passed in. It dials only when CALL_PHONE is already granted. Otherwise it passes the
        // request code to requestPermissions, and the call continues in
        // onRequestPermissionsResult.
        boolean permission = ContextCompat.checkSelfPermission(support, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
        if (!permission) {
            ActivityCompat.shouldShowRequestPermissionRationale(support, Manifest.permission.CALL_PHONE);
            ActivityCompat.requestPermissions(support, new String[] { Manifest.permission.CALL_PHONE }, requestCode);
        } else {
            // Each of the four codes selects exactly one field. A code outside the four does
            // nothing.
            if (requestCode == 6479)
                support.dialNumber(support.customerSupport1.getText().toString().trim());
            else if (requestCode == 6578)
                support.dialNumber(support.customerSupport2.getText().toString().trim());
            if (requestCode == 3678)
                support.dialNumber(support.salesSupport1.getText().toString().trim());
            else if (requestCode == 3154)
                support.dialNumber(support.salesSupport2.getText().toString().trim());
        }
    }

    /**
     * ACTION_CALL places the call directly instead of opening the dialer, so CALL_PHONE must be
     * granted first. It puts +91 in front of the number, so "9876543210" becomes
     * "tel:+919876543210".
     */
    public final void dialNumber(String mobile_number) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:+91" + mobile_number));
        startActivity(intent);
    }

    /**
     * Makes the action-bar up arrow act like back, closing this screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * grantResults can be empty when the request is interrupted, which is why the length is
     * checked before element 0 is read. When the permission is granted, the field tied to the code
     * is dialed. Any other result shows the permission-denied toast. Unknown codes match no case
     * and are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Uses the same four code-to-field pairs as dialFromField, so the two places must stay
            // in step.
            case 6479:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    dialNumber(customerSupport1.getText().toString().trim());
                else
                    AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.permission_denied));
                break;

            case 6578:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    dialNumber(customerSupport2.getText().toString().trim());
                else
                    AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.permission_denied));
                break;

            case 3678:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    dialNumber(salesSupport1.getText().toString().trim());
                else
                    AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.permission_denied));
                break;

            case 3154:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    dialNumber(salesSupport2.getText().toString().trim());
                else
                    AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.permission_denied));
                break;
        }
    }
}
