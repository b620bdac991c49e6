/*
 * On click, sends a request with an empty parameter map to the money transfer URL, and a
 * ServiceResponseHandler takes the reply.
 */
package app.moneytransfer.listeners;

import android.view.View;

import com.fennotro.wallet.money_transfer.MoneyTransferAEPS;

import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.ServiceResponseHandler;

import java.util.HashMap;

public class StartMoneyTransferListener implements View.OnClickListener {

    public final MoneyTransferAEPS activity;

    public StartMoneyTransferListener(MoneyTransferAEPS activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        HashMap<String, String> params = new HashMap<>();
        // The request and its handler share the same URL and params map, and the activity fills
        // every context, activity and listener argument of both.
        new ApiRequest(activity, activity, ApiUrls.moneyTransferUrl, params, new ServiceResponseHandler(activity, activity, ApiUrls.moneyTransferUrl, params,
          activity, true), true).send();
    }
}
