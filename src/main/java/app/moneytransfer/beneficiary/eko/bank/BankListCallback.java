/*
 * Callback that receives the banks built from a bank-list response.
 */
package app.moneytransfer.beneficiary.eko.bank;

import java.util.ArrayList;

public interface BankListCallback {

	void onBanksLoaded(ArrayList<BankItem> beneficiaries);
}
