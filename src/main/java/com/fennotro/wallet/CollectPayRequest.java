/*
 * Sends a UPI collect request to add money to the wallet. It first fetches the minimum amount. On
 * pay it checks the UPI ID and amount and posts them, and a successful reply opens
 * PaymentCountdown with the amount, the UPI ID, and the app name and image from the reply. Eight
 * preset denomination tiles fill the amount box when tapped, and a text watcher highlights the
 * tile whose value equals whatever is typed. requestState decides whether onResponse reads a limit
 * reply or a collect reply, and handleResponse closes the screen when a result for request code 0
 * reports success.
 */
package com.fennotro.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.patil_recharge.R;

import androidx.core.content.ContextCompat;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.ResponseListener;
import app.common.ViewUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectPayRequest extends AppCompatActivity implements ResponseListener {

    /**
     * Each denomination tile has a rupee-sign label and an amount label; markSelected and
     * markUnselected recolor both of them together with the tile border.
     */
    public TextView lockLimitText, noteText, rupee500Label, amount500Label, rupee1000Label, amount1000Label, rupee1500Label, amount1500Label, rupee2000Label, amount2000Label, rupee3000Label, amount3000Label, rupee4000Label, amount4000Label, rupee5000Label, amount5000Label, rupee10000Label, amount10000Label;
    public LinearLayout maxLimitLayout, denominationLayout;
    public Button payButton;
    public EditText amountInput, upiIdInput;
    /**
     * Minimum amount as a plain number string from the limit reply. It stays empty until that
     * reply is parsed, which makes onPayAmountClick use a minimum of 0.
     */
    public String fundLockLimit = "", lockAmountText = "";

    /**
     * One rounded tile per preset amount, each paired with the two labels above of the same value.
     */
    public RoundRectView view500, view1000, view1500, view2000, view3000, view4000, view5000, view10000;

    /**
     * Tags which request the next onResponse belongs to. Apart from the initial 0 it is only set
     * to the two final values below.
     */
    public Integer requestState = 0;
    public final Integer fetchLimitState = 7;
    public final Integer sendRequestState = 1;

    /**
     * Set from the optional isDMT intent extra; when true the collect request also carries
     * fund_request_type 2.
     */
    public Boolean isDmt = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_pay_request);
        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        amountInput = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        lockLimitText = findViewById(R.id.text1);
        denominationLayout = findViewById(R.id.denominationLayout);
        view500 = findViewById(R.id.view500);
        view1000 = findViewById(R.id.view1000);
        view1500 = findViewById(R.id.view1500);
        view2000 = findViewById(R.id.view2000);
        view3000 = findViewById(R.id.view3000);
        view4000 = findViewById(R.id.view4000);
        view5000 = findViewById(R.id.view5000);
        view10000 = findViewById(R.id.view10000);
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
        upiIdInput = findViewById(R.id.txtUPIID);
        noteText = findViewById(com.fennotro.patil_recharge.R.id.text2);
        maxLimitLayout = findViewById(R.id.maxLimitLayout);
        // The denomination row starts hidden, but the watcher and tile handlers below still act on
        // its children.
        denominationLayout.setVisibility(View.GONE);

        maxLimitLayout.setVisibility(View.GONE);

        requestState = fetchLimitState;
        HashMap<String, String> hashMap = new HashMap<>();
        // The limit request names this activity as its listener, so its reply lands in onResponse
        // while requestState is fetchLimitState.
        ApiRequest apiRequest = new ApiRequest(CollectPayRequest.this, this, ApiEndpoints.GET_FUND_REQUEST_LOCK, hashMap, this, true);
        apiRequest.send();

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                String amount = amountInput.getText().toString().trim();
                Double selectedAmount;
                try {
                    selectedAmount = Double.parseDouble(amount);
                } catch (Exception e) {
                    selectedAmount = 0.0;
                }

                // Doubles are compared exactly, so 1500.5 matches no tile and falls through to
                // clearing them all.
                if (selectedAmount.compareTo(500.0) == 0) {
                    highlight500();
                } else if (selectedAmount.compareTo(1000.0) == 0) {
                    highlight1000();
                } else if (selectedAmount.compareTo(1500.0) == 0) {
                    highlight1500();
                } else if (selectedAmount.compareTo(2000.0) == 0) {
                    highlight2000();
                } else if (selectedAmount.compareTo(3000.0) == 0) {
                    highlight3000();
                } else if (selectedAmount.compareTo(4000.0) == 0) {
                    highlight4000();
                } else if (selectedAmount.compareTo(5000.0) == 0) {
                    highlight5000();
                } else if (selectedAmount.compareTo(10000.0) == 0) {
                    highlight10000();
                } else {
                    markUnselected(view500, amount500Label, rupee500Label);
                    markUnselected(view1000, amount1000Label, rupee1000Label);
                    markUnselected(view1500, amount1500Label, rupee1500Label);
                    markUnselected(view2000, amount2000Label, rupee2000Label);
                    markUnselected(view3000, amount3000Label, rupee3000Label);
                    markUnselected(view4000, amount4000Label, rupee4000Label);
                    markUnselected(view5000, amount5000Label, rupee5000Label);
                    markUnselected(view10000, amount10000Label, rupee10000Label);
                }
            }
        });

        ViewUtils.applyClickEffect(payButton);

        Intent intent = getIntent();
        if (intent.hasExtra("isDMT")) {
            isDmt = intent.getBooleanExtra("isDMT", false);
        }

    }

    /**
     * Checks the UPI ID first and only then the amount, so at most one field shows an error per
     * tap. With a minimum of 500, an amount of 300 shows inst_1 with 500.
     */
    public void onPayAmountClick(View v) {
        // get amount
        String amount = amountInput.getText().toString().trim();
        Double requestedAmount, lockLimit, lockAmount;
        // parse requested amount
        try {
            requestedAmount = Double.parseDouble(amount);
        } catch (Exception e) {
            requestedAmount = 0.0;
        }
        // parse lock limit
        try {
            lockLimit = Double.parseDouble(fundLockLimit);
        } catch (Exception e) {
            lockLimit = 0.0;
        }
        // parse lock amount
        try {
            lockAmount = Double.parseDouble(lockAmountText);
        } catch (Exception e) {
            lockAmount = 0.0;
        }

        Boolean isValidated = true;
        if (upiIdInput.getText().toString().trim().equals("")) {
            isValidated = false;
            upiIdInput.setError(getResources().getString(R.string.please_enter_upi_id));
            upiIdInput.requestFocus();
        } else {
            // An empty or unparsable amount counts as 0 and fails the first check. If the minimum
            // was never fetched it is 0, so then any positive amount passes.
            if (requestedAmount.compareTo(0.0) <= 0) {
                isValidated = false;
                amountInput.setError(getResources().getString(R.string.please_enter_amount));
                amountInput.requestFocus();
            } else if (requestedAmount.compareTo(lockLimit) < 0) {
                isValidated = false;
                amountInput.setError(getResources().getString(R.string.inst_1, fundLockLimit));
                amountInput.requestFocus();
            }
        }
        if (isValidated) {
            // requestState changes before sending so the reply is read by the collect branch of
            // onResponse.
            requestState = sendRequestState;
            HashMap<String, String> hashMap = new HashMap<>();
            // Both values are the trimmed field text passed through AppUtils.encrypt.
            hashMap.put("upi", AppUtils.encrypt(upiIdInput.getText().toString().trim()));
            hashMap.put("amount", AppUtils.encrypt(amountInput.getText().toString().trim()));
            if (isDmt)
                hashMap.put("fund_request_type", AppUtils.encrypt("2"));
            ApiRequest apiRequest = new ApiRequest(CollectPayRequest.this, this, ApiEndpoints.COLLECT_PAY_REQUEST, hashMap, this, true);
            apiRequest.send();
        }
    }

    /**
     * Each highlight method selects exactly one tile and resets the other seven, so switching
     * amounts never leaves two tiles colored.
     */
    public final void highlight1000() {
        markUnselected(view500, amount500Label, rupee500Label);
        markSelected(view1000, amount1000Label, rupee1000Label);
        markUnselected(view1500, amount1500Label, rupee1500Label);
        markUnselected(view2000, amount2000Label, rupee2000Label);
        markUnselected(view3000, amount3000Label, rupee3000Label);
        markUnselected(view4000, amount4000Label, rupee4000Label);
        markUnselected(view5000, amount5000Label, rupee5000Label);
        markUnselected(view10000, amount10000Label, rupee10000Label);
    }

    public final void highlight10000() {
        markUnselected(view500, amount500Label, rupee500Label);
        markUnselected(view1000, amount1000Label, rupee1000Label);
        markUnselected(view1500, amount1500Label, rupee1500Label);
        markUnselected(view2000, amount2000Label, rupee2000Label);
        markUnselected(view3000, amount3000Label, rupee3000Label);
        markUnselected(view4000, amount4000Label, rupee4000Label);
        markUnselected(view5000, amount5000Label, rupee5000Label);
        markSelected(view10000, amount10000Label, rupee10000Label);
    }

    public final void highlight1500() {
        markUnselected(view500, amount500Label, rupee500Label);
        markUnselected(view1000, amount1000Label, rupee1000Label);
        markSelected(view1500, amount1500Label, rupee1500Label);
        markUnselected(view2000, amount2000Label, rupee2000Label);
        markUnselected(view3000, amount3000Label, rupee3000Label);
        markUnselected(view4000, amount4000Label, rupee4000Label);
        markUnselected(view5000, amount5000Label, rupee5000Label);
        markUnselected(view10000, amount10000Label, rupee10000Label);
    }

    public final void highlight2000() {
        markUnselected(view500, amount500Label, rupee500Label);
        markUnselected(view1000, amount1000Label, rupee1000Label);
        markUnselected(view1500, amount1500Label, rupee1500Label);
        markSelected(view2000, amount2000Label, rupee2000Label);
        markUnselected(view3000, amount3000Label, rupee3000Label);
        markUnselected(view4000, amount4000Label, rupee4000Label);
        markUnselected(view5000, amount5000Label, rupee5000Label);
        markUnselected(view10000, amount10000Label, rupee10000Label);
    }

    public final void highlight3000() {
        markUnselected(view500, amount500Label, rupee500Label);
        markUnselected(view1000, amount1000Label, rupee1000Label);
        markUnselected(view1500, amount1500Label, rupee1500Label);
        markUnselected(view2000, amount2000Label, rupee2000Label);
        markSelected(view3000, amount3000Label, rupee3000Label);
        markUnselected(view4000, amount4000Label, rupee4000Label);
        markUnselected(view5000, amount5000Label, rupee5000Label);
        markUnselected(view10000, amount10000Label, rupee10000Label);
    }

    public final void highlight4000() {
        markUnselected(view500, amount500Label, rupee500Label);
        markUnselected(view1000, amount1000Label, rupee1000Label);
        markUnselected(view1500, amount1500Label, rupee1500Label);
        markUnselected(view2000, amount2000Label, rupee2000Label);
        markUnselected(view3000, amount3000Label, rupee3000Label);
        markSelected(view4000, amount4000Label, rupee4000Label);
        markUnselected(view5000, amount5000Label, rupee5000Label);
        markUnselected(view10000, amount10000Label, rupee10000Label);
    }

    public final void highlight500() {
        markSelected(view500, amount500Label, rupee500Label);
        markUnselected(view1000, amount1000Label, rupee1000Label);
        markUnselected(view1500, amount1500Label, rupee1500Label);
        markUnselected(view2000, amount2000Label, rupee2000Label);
        markUnselected(view3000, amount3000Label, rupee3000Label);
        markUnselected(view4000, amount4000Label, rupee4000Label);
        markUnselected(view5000, amount5000Label, rupee5000Label);
        markUnselected(view10000, amount10000Label, rupee10000Label);
    }

    public final void highlight5000() {
        markUnselected(view500, amount500Label, rupee500Label);
        markUnselected(view1000, amount1000Label, rupee1000Label);
        markUnselected(view1500, amount1500Label, rupee1500Label);
        markUnselected(view2000, amount2000Label, rupee2000Label);
        markUnselected(view3000, amount3000Label, rupee3000Label);
        markUnselected(view4000, amount4000Label, rupee4000Label);
        markSelected(view5000, amount5000Label, rupee5000Label);
        markUnselected(view10000, amount10000Label, rupee10000Label);
    }

    /**
     * Colors the tile border, amount label and rupee label with color_2; markUnselected below
     * resets the same three views to black.
     */
    public final void markSelected(RoundRectView view, TextView label, TextView rupeeText) {
        view.setBorderColor(ContextCompat.getColor(CollectPayRequest.this, R.color.color_2));
        label.setTextColor(ContextCompat.getColor(CollectPayRequest.this, R.color.color_2));
        rupeeText.setTextColor(ContextCompat.getColor(CollectPayRequest.this, R.color.color_2));
    }

    public final void markUnselected(RoundRectView view, TextView label, TextView rupeeText) {
        view.setBorderColor(ContextCompat.getColor(CollectPayRequest.this, android.R.color.black));
        label.setTextColor(ContextCompat.getColor(CollectPayRequest.this, android.R.color.black));
        rupeeText.setTextColor(ContextCompat.getColor(CollectPayRequest.this, android.R.color.black));
    }

    /**
     * Reads a result string of the form key=value&key=value and finishes the activity when its
     * status is success or submitted. Only the first list element is used. A null element becomes
     * discard, which has no '=' and so leaves the status empty.
     */
    public final void handleResponse(ArrayList<String> response) {
        String resp = response.get(0);
        if (resp != null) {
            // The whole string is lowercased, so keys and values match regardless of case:
            // Status=SUCCESS&txnId=AB becomes status=success&txnid=ab and yields success.
            resp = resp.toLowerCase();
        } else {
            resp = "discard";
        }
        String[] data = resp.split("&");
        String value1 = "";
        // A later status pair overwrites an earlier one, and pairs without '=' are skipped. A
        // value that itself contains '=' keeps only the text before that '=', so status=a=b yields
        // a.
        for (int i = 0; i < data.length; i++) {
            String[] str = data[i].split("=");
            if (str.length >= 2) {
                if (str[0].toLowerCase().equals("Status".toLowerCase()))
                    value1 = str[1].toLowerCase();
            }
        }

        // Any other status, including an empty one, leaves the screen open and shows no message.
        if (value1.equals("success") || value1.equals("submitted"))
            this.finish();
    }

    @Override
    public void onResponse(String response, boolean error) {
        // Replies flagged as errors are dropped without notice. A reply arriving while
        // requestState is still 0 matches neither branch.
        if (!error) {
            if (requestState.compareTo(fetchLimitState) == 0) {
                // response of min fund limit request
                try {
                    JSONObject mainObject = new JSONObject(response);
                    BigDecimal max = BigDecimal.ZERO;
                    try {
                        // A missing or non-numeric fund_request_lock leaves the minimum at 0.
                        // stripTrailingZeros turns 500.00 into 500 for display and later parsing.
                        max = new BigDecimal(mainObject.getString("fund_request_lock"));
                    } catch (Exception e) {
                    }
                    fundLockLimit = max.stripTrailingZeros().toPlainString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs even if parsing failed, showing whatever fundLockLimit held before, which
                // starts out empty.
                lockLimitText.setText(getResources().getString(R.string.inst_1, fundLockLimit));
            } else if (requestState.compareTo(sendRequestState) == 0) {
                // response of collect pay request
                try {
                    JSONObject mainObject = new JSONObject(response);
                    String status = mainObject.getString("status");
                    // On status 1 the reply must carry an app object with app and img strings. If
                    // either is missing, the JSONException is only printed and the screen stays
                    // open.
                    if (status.equals("1")) {
                        JSONObject app = mainObject.getJSONObject("app");
                        String upp_app = app.getString("app");
                        String image_url = app.getString("img");

                        // PaymentCountdown gets the amount and UPI ID as typed plus the app name
                        // and image URL. This screen then finishes, so going back from the
                        // countdown skips it.
                        Intent intent = new Intent(CollectPayRequest.this, PaymentCountdown.class);
                        intent.putExtra("Amount", amountInput.getText().toString().trim());
                        intent.putExtra("UPIID", upiIdInput.getText().toString().trim());
                        intent.putExtra("app", upp_app);
                        intent.putExtra("img", image_url);
                        startActivity(intent);
                        finish();
                    } else {
                        // A failed status shows a fixed local message; the reply's own text is not
                        // used.
                        String message = getResources().getString(R.string.failed_to_send_collect_pay_request);
                        AppUtils.showToast(CollectPayRequest.this, MessageType.ERROR, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow is handled the same way as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Each tile click copies the tile's amount label into the input, so the label must hold a
     * plain number for the watcher and onPayAmountClick to parse it. setText already fires the
     * watcher, which highlights the same tile before the explicit call does it again.
     */
    public void on10000Click(View v) {
        amountInput.setText(amount10000Label.getText().toString().trim());
        highlight10000();
    }

    public void on1000Click(View v) {
        amountInput.setText(amount1000Label.getText().toString().trim());
        highlight1000();
    }

    public void on1500Click(View v) {
        amountInput.setText(amount1500Label.getText().toString().trim());
        highlight1500();
    }

    public void on2000Click(View v) {
        amountInput.setText(amount2000Label.getText().toString().trim());
        highlight2000();
    }

    public void on3000Click(View v) {
        amountInput.setText(amount3000Label.getText().toString().trim());
        highlight3000();
    }

    public void on4000Click(View v) {
        amountInput.setText(amount4000Label.getText().toString().trim());
        highlight4000();
    }

    public void on5000Click(View v) {
        amountInput.setText(amount5000Label.getText().toString().trim());
        highlight5000();
    }

    public void on500Click(View v) {
        amountInput.setText(amount500Label.getText().toString().trim());
        highlight500();
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode,
                                    Intent intent) {
        // Only request code 0 is handled, and only when the result is RESULT_OK or 11. The
        // response extra is passed to handleResponse. With no intent, the placeholder nothing is
        // passed; it has no status pair and so never closes the screen.
        super.onActivityResult(requestCode, responseCode, intent);

        switch (requestCode) {
            case 0:
                if (RESULT_OK == responseCode || responseCode == 11) {
                    if (intent != null) {
                        String trxt = intent.getStringExtra("response");
                        ArrayList<String> dataList = new ArrayList<>();
                        dataList.add(trxt);
                        handleResponse(dataList);
                    } else {
                        ArrayList<String> dataList = new ArrayList<>();
                        dataList.add("nothing");
                        handleResponse(dataList);
                    }
                }
                break;
        }
    }
}
