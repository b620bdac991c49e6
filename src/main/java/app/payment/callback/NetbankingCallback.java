/*
 * Turns a server reply that lists which payment-gateway methods are enabled into a call that
 * starts a wallet top-up. The constructor only stores its arguments. onResponse parses four flags
 * and passes them, with the stored reference id, to the listener, which it treats as an
 * AddMoneyPG.
 */
package app.payment.callback;

import android.app.Activity;
import android.content.Context;

import app.common.ResponseListener;
import com.fennotro.wallet.AddMoneyPG;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NetbankingCallback implements ResponseListener {
    public Context context;
    public Activity activity;
    public HashMap<String, String> params;
    public String payload;
    public AddMoneyListener listener;
    public String referenceId;

    public NetbankingCallback(Context context, Activity activity, String payload, HashMap<String, String> params,
                              AddMoneyListener listener, Boolean showDialog, String referenceId) {
        this.context = context;
        this.activity = activity;
        this.payload = payload;
        this.params = params;
        this.listener = listener;
        this.referenceId = referenceId;
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error responses are ignored: no flags are read and the listener is not called.
        if (!isError) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                // Each flag is true only for the exact string "1", so "0", "true" or any other
                // value gives false. A missing key throws JSONException, which ends up in the
                // catch below, and no payment starts.
                Boolean pgwNetbanking = jsonObj.getString("pgw_netbanking").equals("1");
                Boolean pgwCard = jsonObj.getString("pgw_card").equals("1");
                Boolean pgwUPI = jsonObj.getString("pgw_upi").equals("1");
                Boolean pgwWallet = jsonObj.getString("pgw_wallet").equals("1");
                ((AddMoneyPG) listener).startWalletPayment(pgwNetbanking, pgwCard, pgwUPI, pgwWallet, referenceId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
