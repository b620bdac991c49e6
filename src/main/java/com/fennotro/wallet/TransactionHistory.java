/*
 * Shows the signed-in customer's recharge history as a list filled from the transaction history
 * endpoint. onCreate swaps the list for a shimmer placeholder and requests either all transactions
 * or, when a recharge_id extra is present, that one recharge. onSearchClick repeats the request
 * filtered by the typed number. Every request names this activity as listener, so all answers land
 * in onResponse, which restores the list, converts each JSON object into a TransactionItem and
 * installs a new adapter with the empty view.
 */
package com.fennotro.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.patil_recharge.R;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.ResponseListener;
import app.common.TransactionListAdapter;
import app.common.TransactionItem;
import app.common.ViewUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionHistory extends AppCompatActivity implements ResponseListener {

    public EditText numberInput;
    public Button searchButton;
    public RelativeLayout emptyView;
    public ListView transactionList;
    /**
     * Shown in place of transactionList while a request from onCreate is in flight; onResponse
     * hides it again.
     */
    public ShimmerFrameLayout shimmerLayout;

    @Override
    public void onResponse(String response, boolean isError) {
        // On error the shimmer gives way to the list as it was.
        transactionList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!isError) {
            ArrayList<TransactionItem> items = new ArrayList<>();

            try {
                // Every key read below except customer_name is required; a missing one throws
                // JSONException, which stops the loop, and the items parsed so far are still
                // shown.
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);

                    String operatorID = object.getString("operator_id");
                    String operatorName = object.getString("operator_name");
                    String number = object.getString("number");
                    String status = object.getString("status");

                    String amount = object.getString("recharge_amount");
                    // A non-numeric amount falls back to zero rather than dropping the row, so the
                    // list shows 0 for it.
                    BigDecimal bigDecimal;
                    try {
                        bigDecimal = new BigDecimal(amount);
                    } catch (Exception e) {
                        bigDecimal = BigDecimal.ZERO;
                    }

                    String transactionID = object.getString("txn_id");
                    String date = object.getString("recharge_date");

                    // Defaults to the current time, so a recharge_date that does not match the
                    // server pattern is shown as the moment it was parsed.
                    Date date1 = new Date();
                    try {
                        date1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Re-renders the 24-hour server time in 12-hour form with an AM/PM marker, for
                    // example hour 14 becomes 02 with PM; the marker text follows the device's
                    // default locale.
                    String parsedDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date1);

                    String operatorReference = object.getString("operator_reference");
                    String circleID = object.getString("circle_id");
                    String circleName = object.getString("circle_name");
                    String service = object.getString("service");
                    String apiMsg = object.getString("api_message");
                    String icon = object.getString("icon");
                    // customer_name is optional and becomes an empty string when absent.
                    String customerName = "";
                    if (object.has("customer_name")) {
                        customerName = object.getString("customer_name");
                    }

                    // stripTrailingZeros plus toPlainString drops redundant decimals without
                    // scientific notation: 100.50 becomes 100.5, and 100.00 becomes 100 rather
                    // than 1E+2.
                    TransactionItem item = new TransactionItem(operatorID, operatorName, number, status, bigDecimal.stripTrailingZeros().toPlainString(), transactionID, parsedDate, operatorReference, circleID, circleName, service, apiMsg, icon, customerName);
                    items.add(item);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            TransactionListAdapter adapter = new TransactionListAdapter(TransactionHistory.this, R.layout.list_item_transaction, items, false);
            transactionList.setAdapter(adapter);
            // The empty view is attached only after a successful response, so an empty array shows
            // it while an error leaves whatever the list already held.
            transactionList.setEmptyView(emptyView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history);

        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        numberInput = findViewById(R.id.txtNumber);
        searchButton = findViewById(R.id.btnSearch);
        transactionList = findViewById(R.id.lvTransactionList);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        emptyView =findViewById(R.id.empty_view);

        Intent intent = getIntent();
        // With a recharge_id extra the request also carries that id, both values passed through
        // AppUtils.encrypt; otherwise the two branches set up the shimmer and send the same
        // request.
        if (intent.hasExtra("recharge_id")){
            String recharge_id=intent.getStringExtra("recharge_id");

            HashMap<String, String> user = new HashMap<>();
            user.put("id", AppUtils.encrypt(AppUtils.customerId));
            user.put("recharge_id", AppUtils.encrypt(recharge_id));

            transactionList.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.VISIBLE);

            new ApiRequest(TransactionHistory.this, TransactionHistory.this, ApiEndpoints.TRANSACTION_HISTORY, user, TransactionHistory.this, false).send();
        }else{
        HashMap<String, String> user = new HashMap<>();
        user.put("id", AppUtils.encrypt(AppUtils.customerId));

        transactionList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        new ApiRequest(TransactionHistory.this, TransactionHistory.this, ApiEndpoints.TRANSACTION_HISTORY, user, TransactionHistory.this, false).send();}
        ViewUtils.applyClickEffect(searchButton);
    }

    /**
     * Sends the customer id and the trimmed number from numberInput; unlike onCreate it does not
     * show the shimmer, though onResponse still sets the visibility of both views.
     */
    public void onSearchClick(View view) {
        HashMap<String, String> user = new HashMap<>();
        user.put("id", AppUtils.encrypt(AppUtils.customerId));
        user.put("number", AppUtils.encrypt(numberInput.getText().toString().trim()));

        new ApiRequest(TransactionHistory.this, TransactionHistory.this, ApiEndpoints.TRANSACTION_HISTORY, user, TransactionHistory.this, true).send();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();

        return super.onSupportNavigateUp();
    }
}
