/*
 * Loads a bank list from the server and hands it to a callback. execute sends an ApiRequest with
 * the stored action and params and names this object as the listener for the reply. onResponse
 * then parses the reply into BankItem entries and calls onBanksLoaded once with the result.
 */
package app.moneytransfer.beneficiary.eko.bank;

import android.app.Activity;
import android.content.Context;

import app.common.ApiRequest;
import app.common.ResponseListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankListFetcher implements ResponseListener {

	public Context context;
	public Activity activity;
	public String action;
	public HashMap<String, String> params;
	public BankListCallback callback;

	public BankListFetcher(Context context, Activity activity, String action,
						   HashMap<String, String> params, BankListCallback callback, Boolean dialog) {
		this.context = context;
		this.activity = activity;
		this.action = action;
		this.params = params;
		this.callback = callback;
	}

	public void execute() {
		new ApiRequest(context, activity, action, params, this, true).send();
	}

	@Override
	public void onResponse(String response, boolean isError) {

		// The list is created before parsing, so the callback never receives null.
		ArrayList<BankItem> beneficiaries = new ArrayList<>();
		try {
			// The reply must be a JSON array of objects, and each object needs all six keys,
			// because getString throws when a key is missing.
			JSONArray array = new JSONArray(response);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				String b_id = object.getString("BankID");
				String bank_name = object.getString("BANK_NAME");
				String sc = object.getString("ShortCode");
				String is = object.getString("IMPS_Status");
				String ns = object.getString("NEFT_Status");
				String iva = object.getString("IsVerficationAvailable");

				beneficiaries.add(new BankItem(b_id, bank_name, sc, is, ns, iva));
			}
		}
		catch (Exception e) {
			// A parse failure is only printed. The callback still runs with the banks read before
			// the error, or with an empty list.
			e.printStackTrace();
		}

		// Notify the callback
		this.callback.onBanksLoaded(beneficiaries);
	}
}
