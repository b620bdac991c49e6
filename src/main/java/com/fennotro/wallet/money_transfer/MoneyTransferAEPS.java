/*
 * Fills the banking hub from the static service-status list kept by HomeActivity, then talks to
 * the server in three ways, each answer returning through one of the implemented listener
 * interfaces. The wallet-details call in onResume lands in onResponse and fills both balance
 * labels. The service-flags fetch lands in setServiceFlags, which decides the fund transfer tile.
 * The activation check started from the activation row lands in onServiceStatus, which picks the
 * next screen. The status list is saved to and restored from the instance state so these
 * visibility choices hold after the activity is recreated.
 */
package com.fennotro.wallet.money_transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.HomeActivity;
import com.fennotro.patil_recharge.R;
import com.fennotro.wallet.money_transfer.aeps.instant_pay.AEPSMenu;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.FlagEntry;
import app.common.MessageType;
import app.common.RequestType;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.ServiceCheckRequest;
import app.common.ServiceFlagsListener;
import app.common.ServiceFlagsRequest;
import app.common.ServiceStatusListener;
import app.common.ViewUtils;
import app.moneytransfer.listeners.AepsAddMoneyClickListener;
import app.moneytransfer.listeners.AepsBackClickListener;
import app.moneytransfer.listeners.AepsDmtEarningClickListener;
import app.moneytransfer.listeners.AepsDmtHistoryClickListener;
import app.moneytransfer.listeners.AepsDmtWalletSummaryClickListener;
import app.moneytransfer.listeners.AepsHistoryClickListener;
import app.moneytransfer.listeners.AepsSetupClickListener;
import app.moneytransfer.listeners.AepsTransferMenuClickListener;
import app.moneytransfer.listeners.AepsWalletSummaryClickListener;
import app.moneytransfer.listeners.EkoMobileVerificationClickListener;
import app.moneytransfer.listeners.OpenDisputeSummaryListener;
import app.moneytransfer.listeners.OpenDmtChargesListener;
import app.moneytransfer.listeners.OpenFundTransferListener;
import app.moneytransfer.listeners.StartMoneyTransferListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Banking hub opened from home: the DMT tiles show when the "DMT" service is active, the AePS
 * tiles when "AePS" is, each with its wallet balance. A service that is not active offers the
 * activation request instead.
 */
public class MoneyTransferAEPS extends AppCompatActivity implements ResponseListener, ServiceFlagsListener, ServiceStatusListener {

    public ImageView backImage;
    public TextView dmtBalanceText, aepsBalanceText, activateText;
    public LinearLayout dmtLayout, aepsLayout, activateLayout;
    public LinearLayout moneyTransferTile, ekoTransferTile, dmtHistoryTile, dmtWalletSummaryTile, dmtEarningTile,
            addMoneyTile, disputeTile, chargesTile, fundTransferTile, aepsServicesTile, aepsHistoryTile,
            aepsWalletSummaryTile, walletTransferTile;

    /**
     * Read once in onCreate from the status list; onResume uses them to decide whether a balance
     * fetch is worth making.
     */
    public Boolean isDmtActive = false, isAepsActive = false;
    /**
     * Set from the service flags: isCredit and isDebit are passed on to the fund transfer screen,
     * showRechargeTransfer shows the recharge-to-DMT option of the wallet transfer menu.
     */
    public Boolean isCredit = false, isDebit = false, showRechargeTransfer = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_aeps);
        // The screen draws its own header with a back arrow.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        backImage = findViewById(R.id.ivBack);
        dmtBalanceText = findViewById(R.id.tvDMTWalletBalance);
        aepsBalanceText = findViewById(R.id.tvAEPSWalletBalance);
        activateText = findViewById(R.id.tvActivate);
        dmtLayout = findViewById(R.id.dmt_layout);
        aepsLayout = findViewById(R.id.aeps_layout);
        activateLayout = findViewById(R.id.activate_layout);

        moneyTransferTile = findViewById(R.id.dmt_money_transfer);
        ekoTransferTile = findViewById(R.id.eko_money_transfer);
        dmtHistoryTile = findViewById(R.id.dmt_transaction_history);
        dmtWalletSummaryTile = findViewById(R.id.dmt_wallet_summary);
        dmtEarningTile = findViewById(R.id.dmt_my_earning);
        addMoneyTile = findViewById(R.id.add_money_layout);
        disputeTile = findViewById(R.id.dmt_dispute);
        chargesTile = findViewById(R.id.dmt_charges);
        fundTransferTile = findViewById(R.id.dmt_fund_transfer);
        aepsServicesTile = findViewById(R.id.aeps_services);
        aepsHistoryTile = findViewById(R.id.aeps_transaction_history);
        aepsWalletSummaryTile = findViewById(R.id.aeps_wallet_summary);
        walletTransferTile = findViewById(R.id.wallet_transfer);

        // A static field does not outlive the process, so the copy stored by onSaveInstanceState
        // is put back before either flag is read from it.
        if (savedInstanceState != null) {
            HomeActivity.serviceStatuses = (ArrayList) savedInstanceState.getSerializable("SERVICE_STATUS");
        }
        isDmtActive = FlagEntry.findFlag("DMT", HomeActivity.serviceStatuses);
        isAepsActive = FlagEntry.findFlag("AePS", HomeActivity.serviceStatuses);

        // With one service active, e.g. DMT only, its layout shows, the AePS layout is gone, and
        // the activation row stays visible for the other one.
        dmtLayout.setVisibility(isDmtActive ? View.VISIBLE : View.GONE);
        aepsLayout.setVisibility(isAepsActive ? View.VISIBLE : View.GONE);
        // The activation row shows while either service is still to be activated.
        activateLayout.setVisibility(isDmtActive && isAepsActive ? View.GONE : View.VISIBLE);
        // Hidden to start with; only setServiceFlags can show it, and that runs only after the
        // flags request below, which is made only when DMT is active.
        fundTransferTile.setVisibility(View.GONE);

        backImage.setOnClickListener(new AepsBackClickListener(this));
        moneyTransferTile.setOnClickListener(new StartMoneyTransferListener(this));
        ekoTransferTile.setOnClickListener(new EkoMobileVerificationClickListener(this));
        dmtHistoryTile.setOnClickListener(new AepsDmtHistoryClickListener(this));
        dmtWalletSummaryTile.setOnClickListener(new AepsDmtWalletSummaryClickListener(this));
        dmtEarningTile.setOnClickListener(new AepsDmtEarningClickListener(this));
        addMoneyTile.setOnClickListener(new AepsAddMoneyClickListener(this));
        disputeTile.setOnClickListener(new OpenDisputeSummaryListener(this));
        chargesTile.setOnClickListener(new OpenDmtChargesListener(this));
        fundTransferTile.setOnClickListener(new OpenFundTransferListener(this));
        aepsServicesTile.setOnClickListener(new AepsSetupClickListener(this));
        aepsHistoryTile.setOnClickListener(new AepsHistoryClickListener(this));
        aepsWalletSummaryTile.setOnClickListener(new AepsWalletSummaryClickListener(this));
        walletTransferTile.setOnClickListener(new AepsTransferMenuClickListener(this));
        activateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This activity fills every listener slot, so the answer arrives in
                // onServiceStatus; an empty parameter map is sent.
                new ServiceCheckRequest(MoneyTransferAEPS.this, MoneyTransferAEPS.this, new HashMap<>(), MoneyTransferAEPS.this, true).submitServiceCheck();
            }
        });

        ViewUtils.applyClickEffect(backImage, moneyTransferTile, ekoTransferTile, dmtHistoryTile, dmtWalletSummaryTile,
                dmtEarningTile, addMoneyTile, disputeTile, chargesTile, fundTransferTile, aepsServicesTile,
                aepsHistoryTile, aepsWalletSummaryTile, walletTransferTile, activateLayout);

        // The fund transfer tile depends on the DMT flags, so without DMT the request is skipped
        // and the tile stays hidden.
        if (isDmtActive) {
            new ServiceFlagsRequest(this, this, this).fetch();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Balances are refreshed on every return from a child screen.
        if (isDmtActive || isAepsActive) {
            // Skipped when neither service is active, since both balance layouts are then hidden;
            // the reply is parsed in onResponse.
            new ApiRequest(this, this, ApiEndpoints.WALLET_DETAILS, new HashMap<>(), this, false).send();
        }
    }

    /**
     * Opens the AePS services (withdrawal, balance enquiry, mini statement) when the AePS service
     * is active for this member.
     */
    public void setupAeps() {
        // The flag is read again from the shared list at click time rather than from isAepsActive,
        // so a list changed since onCreate is honoured.
        if (FlagEntry.findFlag("AePS", HomeActivity.serviceStatuses)) {
            startActivity(new Intent(this, AEPSMenu.class));
        } else {
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.service_not_active));
        }
    }

    @Override
    public void onResponse(String response, boolean isNetworkProblem) {
        // A network failure leaves the previous balance text as it was; malformed JSON is only
        // logged.
        if (!isNetworkProblem) {
            try {
                JSONObject object = new JSONObject(response);
                // optString gives an empty string for a missing key, which formatBalance turns
                // into zero, so a reply without a balance shows 0.00 instead of failing.
                dmtBalanceText.setText(formatBalance(object.optString("dmt_balance")));
                aepsBalanceText.setText(formatBalance(object.optString("aeps_balance")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses the server value exactly and rounds half-up to two places behind the rupee sign:
     * "1234.5" gives "₹ 1234.50", "12.345" gives "₹ 12.35", and an empty or non-numeric value
     * gives "₹ 0.00".
     */
    public final String formatBalance(String balance) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(balance);
        } catch (Exception ignored) {
            amount = BigDecimal.ZERO;
        }
        return "\u20B9 " + amount.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * The fund transfer tile shows for distributors ("DT"/"MD" ids) allowed to credit or debit a
     * member; the recharge-to-DMT transfer follows the first transfer flag.
     */
    @Override
    public void setServiceFlags(Boolean canTransfer1, Boolean canReceive1, Boolean canTransfer2, Boolean canReceive2, Boolean canRaiseRequest, Boolean showRequestHistory) {
        // The flag parameters map onto the fields by position: the fifth and sixth become isCredit
        // and isDebit, and the first becomes showRechargeTransfer.
        isCredit = canRaiseRequest;
        isDebit = showRequestHistory;
        showRechargeTransfer = canTransfer1;

        String memberId = AppUtils.userSession.customerDisplayId;
        // A null display id counts as not a distributor; the prefix test is case-sensitive, so
        // "MD1024" passes and "md1024" does not.
        boolean isDistributor = memberId != null && (memberId.startsWith("DT") || memberId.startsWith("MD"));
        // Both conditions are needed: a distributor with neither isCredit nor isDebit, or a
        // non-distributor id with both, keeps the tile hidden.
        fundTransferTile.setVisibility(isDistributor && (isCredit || isDebit) ? View.VISIBLE : View.GONE);
    }

    /**
     * Answer of the activation check: a request already made shows its status, otherwise the
     * activation instructions open.
     */
    @Override
    public void onServiceStatus(boolean isDMTRequested, boolean isAePSRequested) {
        Intent intent;
        // When both services were requested, the combined type wins over either single one; with
        // neither requested, the member gets the instructions screen instead.
        if (isDMTRequested || isAePSRequested) {
            Integer requestType;
            if (isDMTRequested && isAePSRequested) {
                requestType = RequestType.DMT_AND_AEPS;
            } else if (isDMTRequested) {
                requestType = RequestType.DMT;
            } else {
                requestType = RequestType.AePS;
            }
            intent = new Intent(this, MoneyTransferRequest.class);
            // MoneyTransferRequest shows its submitted wording only for responseCode27, so this
            // code makes it show the pending wording.
            intent.putExtra("Response", ResponseCode.responseCode76.toString());
            intent.putExtra("RequestType", requestType);
        } else {
            intent = new Intent(this, MoneyTransferInstructions.class);
        }
        startActivity(intent);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        HomeActivity.serviceStatuses = (ArrayList) savedInstanceState.getSerializable("SERVICE_STATUS");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The whole status list goes into the bundle, so it must stay Serializable; onCreate and
        // onRestoreInstanceState read it back under the same key.
        outState.putSerializable("SERVICE_STATUS", HomeActivity.serviceStatuses);
        super.onSaveInstanceState(outState);
    }
}
