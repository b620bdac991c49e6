/*
 * Fetches the recharge history and turns each JSON record into a string map for a HistoryListener.
 * submitHistoryRequest sends the stored params to RECHARGE_HISTORY with this object as listener.
 * onResponse expects a top-level JSON array. It normalises each amount, reformats each date and
 * stores the values under keys that partly differ from the server's: operator_name becomes
 * operator and icon becomes operator_image. The listener is called once for every non-error reply,
 * with whatever rows were built before any failure.
 */
package app.common;

import android.app.Activity;
import android.content.Context;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeHistoryRequest implements ResponseListener {

    public Context mContext;
    public HistoryListener listener;
    public HashMap<String, String> params;
    public Activity activity;

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // The list is created before parsing, so the listener gets an empty list rather than
            // null when nothing parses.
            ArrayList<HashMap<String, String>> recharge_history = new ArrayList<>();
            try {
                JSONArray mainArray = new JSONArray(response);
                for (int i = 0; i < mainArray.length(); i++) {
                    JSONObject object = mainArray.getJSONObject(i);
                    String operator_id = object.getString("operator_id");
                    String operator_name = object.getString("operator_name");
                    String number = object.getString("number");
                    String recharge_amount = object.getString("recharge_amount");
                    String recharge_date = object.getString("recharge_date");
                    String status = object.getString("status");
                    String recharge_id = object.getString("recharge_id");
                    String icon = object.getString("icon");

                    BigDecimal bal;
                    // An amount that is not a number becomes zero instead of failing the row.
                    try {
                        bal = new BigDecimal(recharge_amount);
                    } catch (Exception ex) {
                        bal = new BigDecimal(0);
                    }
                    // Trailing zeros are dropped and plain notation is kept: "100.00" becomes
                    // "100" and "12.50" becomes "12.5".
                    recharge_amount = bal.stripTrailingZeros().toPlainString();

                    // The input uses a 24-hour clock and the output a 12-hour one with the
                    // locale's AM/PM marker, so hour 14 shows as 02 PM.
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");

                    // A date that does not match the input pattern throws ParseException. That
                    // ends the loop, leaving only the earlier rows.
                    Date date = inputFormat.parse(recharge_date);
                    recharge_date = outputFormat.format(date);

                    HashMap<String, String> map = new HashMap<>();
                    map.put("operator_id", operator_id);
                    map.put("operator", operator_name);
                    map.put("number", number);
                    map.put("amount", recharge_amount);
                    map.put("date", recharge_date);
                    map.put("status", status);
                    map.put("recharge_id", recharge_id);
                    map.put("operator_image", icon);

                    recharge_history.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs after the try block, so it also runs after a parse failure.
            listener.onHistoryLoaded(recharge_history);
        }
    }

    public RechargeHistoryRequest(Context context, Activity activity, HistoryListener historyListener, HashMap<String, String> params) {
        mContext = context;
        listener = historyListener;
        this.params = params;
        this.activity = activity;
    }

    public void submitHistoryRequest() {
        new ApiRequest(mContext, activity, ApiEndpoints.RECHARGE_HISTORY, params, this, false).send();
    }
}
