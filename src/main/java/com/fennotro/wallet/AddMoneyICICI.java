/*
 * Lets the user top up a wallet. The user either types an amount or taps one of eight preset
 * tiles, and the app then requests a payment link and opens it in an app the user picks. onCreate
 * sends a settings request. onResponse reads the minimum top-up from the reply and shows it, and
 * onPayAmountClick checks the typed amount against that minimum before submitting a QrCodeRequest.
 * onQrResult receives the link and launches a chooser with request code 0. onActivityResult hands
 * the returned response string to handleUpiResponse, which closes the screen when the reported
 * status is success or submitted. A text watcher keeps the tiles in step with the field by
 * highlighting the tile whose value equals the typed number.
 */
package com.fennotro.wallet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.patil_recharge.R;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.QrCodeRequest;
import app.common.QrResultListener;
import app.common.ResponseListener;
import app.common.ViewUtils;
import app.ui.text.FormUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as the listener for both the settings request and the QR request, so server replies arrive
 * in onResponse and payment links arrive in onQrResult on this same instance.
 */
public class AddMoneyICICI extends AppCompatActivity implements ResponseListener, QrResultListener {

    public EditText amountInput;
    public Button payButton;

    /**
     * Each preset amount has a tile plus two labels, a currency sign and a number, and
     * highlightDenomination and resetDenomination always act on one such trio.
     */
    public RoundRectView box500;
    public RoundRectView box1000;
    public RoundRectView box1500;
    public RoundRectView box2000;
    public RoundRectView box3000;
    public RoundRectView box4000;
    public RoundRectView box5000;
    public RoundRectView box10000;

    public TextView rupee500Label;
    public TextView amount500Label;
    public TextView rupee1000Label;
    public TextView amount1000Label;
    public TextView rupee1500Label;
    public TextView amount1500Label;
    public TextView rupee2000Label;
    public TextView amount2000Label;
    public TextView rupee3000Label;
    public TextView amount3000Label;
    public TextView rupee4000Label;
    public TextView amount4000Label;
    public TextView rupee5000Label;
    public TextView amount5000Label;
    public TextView rupee10000Label;
    public TextView amount10000Label;

    public TextView infoText;
    public TextView secondaryText;
    public LinearLayout denominationLayout;

    /**
     * Minimum top-up as plain text, set by onResponse. It stays empty until a settings reply is
     * parsed, and while empty onPayAmountClick treats the minimum as 0.
     */
    public String minimumAmount = "";
    public String amountValue = "";

    /**
     * Tags which request a reply in onResponse belongs to. onResponse acts only while this equals
     * fetchStepDone, and onCreate sets it to that value before sending the settings request.
     */
    public Integer fetchStep = 0;
    /**
     * Copied from the isDMT intent extra and forwarded to QrCodeRequest. It stays false when the
     * extra is absent.
     */
    public Boolean isDmt = false;
    public final Integer fetchStepDone = 7;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_i_c_i_c_i);

        // Set action bar
        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Find views
        amountInput = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        infoText = findViewById(R.id.text1);
        denominationLayout = findViewById(R.id.denominationLayout);

        box500 = findViewById(R.id.view500);
        box1000 = findViewById(R.id.view1000);
        box1500 = findViewById(R.id.view1500);
        box2000 = findViewById(R.id.view2000);
        box3000 = findViewById(R.id.view3000);
        box4000 = findViewById(R.id.view4000);
        box5000 = findViewById(R.id.view5000);
        box10000 = findViewById(R.id.view10000);

        rupee500Label = findViewById(R.id.tvRupee500);
        amount500Label = findViewById(R.id.tvAmount500);
        rupee1000Label = findViewById(R.id.tvRupee1000);
        amount1000Label = findViewById(R.id.tvAmount1000);
        rupee1500Label = findViewById(R.id.tvRupee1500);
        amount1500Label = findViewById(R.id.tvAmount1500);
        rupee2000Label = findViewById(R.id.tvRupee2000);
        amount2000Label = findViewById(R.id.tvAmount2000);
        rupee3000Label = findViewById(R.id.tvRupee3000);
        amount3000Label = findViewById(R.id.tvAmount3000);
        rupee4000Label = findViewById(R.id.tvRupee4000);
        amount4000Label = findViewById(R.id.tvAmount4000);
        rupee5000Label = findViewById(R.id.tvRupee5000);
        amount5000Label = findViewById(R.id.tvAmount5000);
        rupee10000Label = findViewById(R.id.tvRupee10000);
        amount10000Label = findViewById(R.id.tvAmount10000);

        secondaryText = findViewById(com.fennotro.patil_recharge.R.id.text2);

        // Hide denomination layout by default
        denominationLayout.setVisibility(View.GONE);

        // Fetch the minimum amount from the server
        fetchStep = fetchStepDone;
        HashMap<String, String> params = new HashMap<>();
        // Sent with no parameters, and the reply is delivered to onResponse on this activity.
        new ApiRequest(this, this, ApiEndpoints.ICICI_SETTINGS_URL, params, this, true).send();

        // TextWatcher to handle amount typing
        amountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the setText calls made by the tile handlers.
                // Text that fails to parse, such as an empty field or "12a", counts as 0 and
                // clears every highlight.
                String amountText = FormUtils.getTextViewString(amountInput);
                Double amountValue;
                try {
                    amountValue = Double.parseDouble(amountText);
                } catch (Exception e) {
                    amountValue = 0.0;
                }

                // Matching is by exact numeric value, so "500", "500.0" and "0500" all highlight
                // the 500 tile, while "499.99" falls through to the reset branch.
                if (amountValue.compareTo(500.0) == 0) {
                    select500();
                } else if (amountValue.compareTo(1000.0) == 0) {
                    select1000();
                } else if (amountValue.compareTo(1500.0) == 0) {
                    select1500();
                } else if (amountValue.compareTo(2000.0) == 0) {
                    select2000();
                } else if (amountValue.compareTo(3000.0) == 0) {
                    select3000();
                } else if (amountValue.compareTo(4000.0) == 0) {
                    select4000();
                } else if (amountValue.compareTo(5000.0) == 0) {
                    select5000();
                } else if (amountValue.compareTo(10000.0) == 0) {
                    select10000();
                } else {
                    resetDenomination(box500, amount500Label, rupee500Label);
                    resetDenomination(box1000, amount1000Label, rupee1000Label);
                    resetDenomination(box1500, amount1500Label, rupee1500Label);
                    resetDenomination(box2000, amount2000Label, rupee2000Label);
                    resetDenomination(box3000, amount3000Label, rupee3000Label);
                    resetDenomination(box4000, amount4000Label, rupee4000Label);
                    resetDenomination(box5000, amount5000Label, rupee5000Label);
                    resetDenomination(box10000, amount10000Label, rupee10000Label);
                }
            }
        });

        ViewUtils.applyClickEffect(payButton);

        // Get extra if DMT
        Intent intent = getIntent();
        // Without the extra, the default false from the field declaration is kept.
        if (intent.hasExtra("isDMT")) {
            isDmt = intent.getBooleanExtra("isDMT", false);
        }
    }

    // Button click to pay amount
    public void onPayAmountClick(View v) {
        String amountText = FormUtils.getTextViewString(amountInput);
        Double amountValue;
        try {
            amountValue = Double.parseDouble(amountText);
        } catch (Exception e) {
            amountValue = 0.0;
        }

        // An empty or unparsable minimum becomes 0, which leaves only the positive-amount check in
        // force.
        Double minimumValue;
        try {
            minimumValue = Double.parseDouble(minimumAmount);
        } catch (Exception e) {
            minimumValue = 0.0;
        }

        try {
            Double.parseDouble(this.amountValue);
        } catch (Exception ignored) {}

        Boolean valid = true;

        // Example with minimum 100: an empty field or 0 fails the first check, 50 fails the second
        // and shows the minimum in the error, and 100 passes because the comparison is strictly
        // less-than.
        if (amountValue.compareTo(0.0) <= 0) {
            valid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (amountValue.compareTo(minimumValue) < 0) {
            valid = false;
            amountInput.setError(getResources().getString(R.string.inst_1, minimumAmount));
            amountInput.requestFocus();
        }

        if (valid) {
            // The raw field text is sent rather than the parsed number, so "500.0" goes exactly as
            // typed. The resulting link comes back through onQrResult.
            new QrCodeRequest(
                    this,
                    AddMoneyICICI.this,
                    FormUtils.getTextViewString(amountInput),
                    "1",
                    this,
                    true,
                    isDmt
            ).submitQrRequest();
        }
    }

    // Denomination select methods
    public final void select1000() {
        // Highlights only the 1000 tile and resets the other seven. Every select method follows
        // this pattern with a different tile highlighted, so a new tile needs a reset call added
        // to each of them and to the watcher's fallback branch.
        resetDenomination(box500, amount500Label, rupee500Label);
        highlightDenomination(box1000, amount1000Label, rupee1000Label);
        resetDenomination(box1500, amount1500Label, rupee1500Label);
        resetDenomination(box2000, amount2000Label, rupee2000Label);
        resetDenomination(box3000, amount3000Label, rupee3000Label);
        resetDenomination(box4000, amount4000Label, rupee4000Label);
        resetDenomination(box5000, amount5000Label, rupee5000Label);
        resetDenomination(box10000, amount10000Label, rupee10000Label);
    }

    public final void select10000() {
        resetDenomination(box500, amount500Label, rupee500Label);
        resetDenomination(box1000, amount1000Label, rupee1000Label);
        resetDenomination(box1500, amount1500Label, rupee1500Label);
        resetDenomination(box2000, amount2000Label, rupee2000Label);
        resetDenomination(box3000, amount3000Label, rupee3000Label);
        resetDenomination(box4000, amount4000Label, rupee4000Label);
        resetDenomination(box5000, amount5000Label, rupee5000Label);
        highlightDenomination(box10000, amount10000Label, rupee10000Label);
    }

    public final void select1500() {
        resetDenomination(box500, amount500Label, rupee500Label);
        resetDenomination(box1000, amount1000Label, rupee1000Label);
        highlightDenomination(box1500, amount1500Label, rupee1500Label);
        resetDenomination(box2000, amount2000Label, rupee2000Label);
        resetDenomination(box3000, amount3000Label, rupee3000Label);
        resetDenomination(box4000, amount4000Label, rupee4000Label);
        resetDenomination(box5000, amount5000Label, rupee5000Label);
        resetDenomination(box10000, amount10000Label, rupee10000Label);
    }

    public final void select2000() {
        resetDenomination(box500, amount500Label, rupee500Label);
        resetDenomination(box1000, amount1000Label, rupee1000Label);
        resetDenomination(box1500, amount1500Label, rupee1500Label);
        highlightDenomination(box2000, amount2000Label, rupee2000Label);
        resetDenomination(box3000, amount3000Label, rupee3000Label);
        resetDenomination(box4000, amount4000Label, rupee4000Label);
        resetDenomination(box5000, amount5000Label, rupee5000Label);
        resetDenomination(box10000, amount10000Label, rupee10000Label);
    }

    public final void select3000() {
        resetDenomination(box500, amount500Label, rupee500Label);
        resetDenomination(box1000, amount1000Label, rupee1000Label);
        resetDenomination(box1500, amount1500Label, rupee1500Label);
        resetDenomination(box2000, amount2000Label, rupee2000Label);
        highlightDenomination(box3000, amount3000Label, rupee3000Label);
        resetDenomination(box4000, amount4000Label, rupee4000Label);
        resetDenomination(box5000, amount5000Label, rupee5000Label);
        resetDenomination(box10000, amount10000Label, rupee10000Label);
    }

    public final void select4000() {
        resetDenomination(box500, amount500Label, rupee500Label);
        resetDenomination(box1000, amount1000Label, rupee1000Label);
        resetDenomination(box1500, amount1500Label, rupee1500Label);
        resetDenomination(box2000, amount2000Label, rupee2000Label);
        resetDenomination(box3000, amount3000Label, rupee3000Label);
        highlightDenomination(box4000, amount4000Label, rupee4000Label);
        resetDenomination(box5000, amount5000Label, rupee5000Label);
        resetDenomination(box10000, amount10000Label, rupee10000Label);
    }

    public final void select500() {
        highlightDenomination(box500, amount500Label, rupee500Label);
        resetDenomination(box1000, amount1000Label, rupee1000Label);
        resetDenomination(box1500, amount1500Label, rupee1500Label);
        resetDenomination(box2000, amount2000Label, rupee2000Label);
        resetDenomination(box3000, amount3000Label, rupee3000Label);
        resetDenomination(box4000, amount4000Label, rupee4000Label);
        resetDenomination(box5000, amount5000Label, rupee5000Label);
        resetDenomination(box10000, amount10000Label, rupee10000Label);
    }

    public final void select5000() {
        resetDenomination(box500, amount500Label, rupee500Label);
        resetDenomination(box1000, amount1000Label, rupee1000Label);
        resetDenomination(box1500, amount1500Label, rupee1500Label);
        resetDenomination(box2000, amount2000Label, rupee2000Label);
        resetDenomination(box3000, amount3000Label, rupee3000Label);
        resetDenomination(box4000, amount4000Label, rupee4000Label);
        highlightDenomination(box5000, amount5000Label, rupee5000Label);
        resetDenomination(box10000, amount10000Label, rupee10000Label);
    }

    public final void highlightDenomination(RoundRectView box, TextView amount, TextView rupee) {
        // Uses the app's color_2 resource for the border and both labels, and resetDenomination
        // restores black on the same three views.
        box.setBorderColor(ContextCompat.getColor(this, R.color.color_2));
        amount.setTextColor(ContextCompat.getColor(this, R.color.color_2));
        rupee.setTextColor(ContextCompat.getColor(this, R.color.color_2));
    }

    public final void resetDenomination(RoundRectView box, TextView amount, TextView rupee) {
        box.setBorderColor(ContextCompat.getColor(this, android.R.color.black));
        amount.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        rupee.setTextColor(ContextCompat.getColor(this, android.R.color.black));
    }

    // UPI callback result handling
    public final void handleUpiResponse(ArrayList<String> response) {
        // Only the first element is read. A null string is replaced by text that has no key=value
        // pair, so the loop finds no status and the screen stays open.
        String queryString = response.get(0);
        if (queryString == null) {
            queryString = "discard";
        }

        // The reply is read as a query string. For "txnId=9&Status=SUCCESS" the key match ignores
        // case and statusValue becomes "success". When Status appears more than once the last one
        // wins, and pieces without "=" are skipped by the length check.
        String[] parts = queryString.split("&");
        String statusValue = "";

        for (int i = 0; i < parts.length; i++) {
            String[] entry = parts[i].split("=");
            if (entry.length >= 2 && entry[0].toLowerCase().equals("Status".toLowerCase())) {
                statusValue = entry[1].toLowerCase();
            }
        }

        // Any other status, including an empty one, leaves the activity open so the user can try
        // again.
        if (statusValue.equals("success") || statusValue.equals("submitted")) {
            finish();
        }
    }

    // Handle UPI intent activity result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is the code onQrResult uses when it launches the chooser.
        if (requestCode == 0) {
            // -1 is Activity.RESULT_OK. Result codes other than the two listed, such as a cancel,
            // are ignored.
            if (-1 == resultCode || resultCode == 11) {
                if (data != null) {
                    String result = data.getStringExtra("response");
                    ArrayList<String> resultList = new ArrayList<String>();
                    resultList.add(result);
                    handleUpiResponse(resultList);
                } else {
                    // With no data a placeholder with no status is passed, so the screen is not
                    // closed.
                    ArrayList<String> resultList = new ArrayList<String>();
                    resultList.add("nothing");
                    handleUpiResponse(resultList);
                }
            }
        }
    }

    // Response handling from server
    @Override
    public void onResponse(String response, boolean isError) {
        // Failed requests and replies to requests other than the settings fetch are ignored.
        if (!isError && fetchStep.compareTo(fetchStepDone) == 0) {
            try {
                JSONObject json = new JSONObject(response);

                BigDecimal lockAmount;
                try {
                    // A missing or non-numeric fund_request_lock becomes 0.
                    lockAmount = new BigDecimal(json.getString("fund_request_lock"));
                } catch (Exception e) {
                    lockAmount = BigDecimal.ZERO;
                }

                // stripTrailingZeros followed by toPlainString turns "100.00" into "100" and
                // "250.50" into "250.5" without exponent notation.
                minimumAmount = lockAmount.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                // If the reply is not JSON, minimumAmount keeps its previous value, and the next
                // line shows that value.
                e.printStackTrace();
            }

            // Runs on any non-error settings reply, even when parsing failed, so the instruction
            // text always reflects the current minimumAmount.
            infoText.setText(getResources().getString(R.string.inst_1, minimumAmount));
        }
    }

    // Opens the payment link in an app chosen by the user
    @Override
    public void onQrResult(Boolean status, String qrUrl) {
        // Opens the link with ACTION_VIEW through a chooser, so the user chooses which installed
        // app handles the payment.
        Uri uri = Uri.parse(qrUrl);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);

        Intent chooser = Intent.createChooser(intent, getResources().getString(R.string.pay_with));
        // resolveActivity returns null when no installed app can handle the link. In that case an
        // error toast is shown and nothing is launched.
        if (chooser.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(chooser, 0);
        } else {
            AppUtils.showToast(
                    this,
                    MessageType.ERROR,
                    getResources().getString(R.string.no_upi_app_found)
            );
        }
    }

    // Amount selection buttons
    public void on500Click(View v) {
        // setText already triggers the text watcher, which highlights the matching tile, and
        // select500 then applies the same highlight directly. The amount comes from the label's
        // text, so changing a label's text changes the amount entered.
        amountInput.setText(amount500Label.getText().toString().trim());
        select500();
    }

    public void on1000Click(View v) {
        amountInput.setText(amount1000Label.getText().toString().trim());
        select1000();
    }

    public void on1500Click(View v) {
        amountInput.setText(amount1500Label.getText().toString().trim());
        select1500();
    }

    public void on2000Click(View v) {
        amountInput.setText(amount2000Label.getText().toString().trim());
        select2000();
    }

    public void on3000Click(View v) {
        amountInput.setText(amount3000Label.getText().toString().trim());
        select3000();
    }

    public void on4000Click(View v) {
        amountInput.setText(amount4000Label.getText().toString().trim());
        select4000();
    }

    public void on5000Click(View v) {
        amountInput.setText(amount5000Label.getText().toString().trim());
        select5000();
    }

    public void on10000Click(View v) {
        amountInput.setText(amount10000Label.getText().toString().trim());
        select10000();
    }

    // Handle back navigation
    @Override
    public boolean onSupportNavigateUp() {
        // Treats the action bar's up arrow like the back button, so this screen closes and the
        // previous one shows.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
