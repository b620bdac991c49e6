/*
 * Asks the balance endpoint without a progress dialog and hands the listener the "balance" field
 * formatted with two decimals.
 */
package app.common;

import android.app.Activity;
import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceFetcher implements ResponseListener {

    public Context context;
    public BalanceListener listener;
    public Activity activity;

    /**
     * showProgress is not stored; fetch() always passes false.
     */
    public BalanceFetcher(Context context, Activity activity, BalanceListener listener, Boolean showProgress) {
        this.context = context;
        this.listener = listener;
        this.activity = activity;
    }

    public void fetch() {
        HashMap<String, String> params = new HashMap<>();
        ApiRequest apiRequest = new ApiRequest(context, activity, ApiUrls.BALANCE, params, this, false);
        apiRequest.send();
    }

    @Override
    public void onResponse(String response, boolean error) {
        String balanceStr;
        try {
            JSONObject jsonObject = new JSONObject(response);
            balanceStr = jsonObject.getString("balance");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        BigDecimal balance;
        try {
            balance = new BigDecimal(balanceStr);
        } catch (Exception e) {//failed to do an operation, init zero
            balance = BigDecimal.ZERO;
        }
        // Rounding is HALF_UP to two places, so "12.345" gives "12.35", "7" gives "7.00" and an
        // unparsable value gives "0.00"; toPlainString never uses exponent form.
        balance = balance.setScale(2, RoundingMode.HALF_UP);
        balanceStr = balance.toPlainString();
        listener.onBalance(balanceStr);
    }
}
