/*
 * Runs one wallet-to-wallet transfer between the two wallet codes passed in the launching intent.
 * onCreate shows only the source and destination cards and starts balance loading. The recharge
 * balance arrives through onBalance, and the DMT and AEPS balances through onResponse, which then
 * chains a request for the transfer charges. A click on the transfer button checks the amount
 * against the shown source balance, asks for confirmation and opens EnterPIN for a result. A
 * confirmed PIN result posts the transfer. All server replies share the single onResponse
 * callback, so `step` must be set before each request to tell onResponse which reply it is
 * parsing.
 */
package com.fennotro.wallet.money_transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fennotro.EnterPIN;
import com.fennotro.patil_recharge.R;

import app.ui.text.FormUtils;
import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.BalanceFetcher;
import app.common.BalanceListener;
import app.common.OrderStatusCodes;
import app.common.ResponseListener;
import app.common.UiStyles;
import app.common.ViewUtils;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.MaterialDialog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

import org.json.JSONObject;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;

public class InternalPaymentTransfer extends AppCompatActivity implements BalanceListener, ResponseListener {

    public CardView cvRecharge, cvDMT, cvAEPS;
    public EditText txtAmount;
    public Button btnTransfer;
    public ImageView ivRecharge, ivDMT, ivAEPS;
    public TextView tvRechargeRupee, tvDMTRupee, tvAEPSRupee, tvRechargeBalance, tvDMTBalance, tvAEPSBalance, tvCharges;

    /**
     * Wallet codes compared against the OrderStatusCodes constants; they stay 0 when the intent
     * lacks either extra, and then no wallet branch matches anywhere.
     */
    public Integer fromWallet = 0, toWallet = 0;

    /**
     * Names the request in flight, because every ApiRequest reports back to the same onResponse;
     * assign it just before send() or the reply is parsed as the wrong kind.
     */
    public Integer step = 0;
    public final Integer STEP_FETCH_BALANCE = 1, STEP_TRANSFER = 2, STEP_FETCH_CHARGES = 3;

    /**
     * Validates the typed amount against the balance text of the source card, then shows a
     * non-cancelable yes/no dialog. "Yes" continues to PIN entry; nothing is sent from here.
     */
    public void onTransferClick(View view) {

        BigDecimal bdAmount;
        try {
            // Blank or non-numeric input such as "abc" throws and falls back to zero, which the
            // check below rejects.
            bdAmount = new BigDecimal(txtAmount.getText().toString().trim());
        } catch (Exception ignored) {
            bdAmount = BigDecimal.ZERO;
        }

        // Stays "0" when fromWallet matches no known wallet, so any positive amount fails the
        // balance check.
        String walletBalance = "0";
        if (fromWallet.compareTo(OrderStatusCodes.RECHARGE_WALLET) == 0) {
            walletBalance = FormUtils.getTextViewString(tvRechargeBalance);
        } else if (fromWallet.compareTo(OrderStatusCodes.DMT_WALLET) == 0) {
            walletBalance = FormUtils.getTextViewString(tvDMTBalance);
        } else if (fromWallet.compareTo(OrderStatusCodes.AEPS_WALLET) == 0) {
            walletBalance = FormUtils.getTextViewString(tvAEPSBalance);
        }

        BigDecimal bdWalletBalance;
        try {
            // The balance is re-read from the displayed text. DMT and AEPS texts are plain numbers
            // like "250.00"; if the recharge text does not parse, the balance becomes zero and
            // every amount is rejected.
            bdWalletBalance = new BigDecimal(walletBalance);
        } catch (Exception ignored) {
            bdWalletBalance = BigDecimal.ZERO;
        }

        Boolean isValid;
        // compareTo returns -1, 0 or 1, so "< 1" means amount <= 0; "0" and "-5" are both refused.
        if (bdAmount.compareTo(BigDecimal.ZERO) < 1) {
            isValid = false;
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
        } else if (bdAmount.compareTo(bdWalletBalance) == 1) {
            isValid = false;
            txtAmount.setError(getResources().getString(R.string.amount_should_be_less_than_or_equal_to_balance));
            txtAmount.requestFocus();
        } else {
            isValid = true;
        }

        if (isValid) {
            String Title = getSupportActionBar().getTitle().toString();
            String Message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);

            String yes = getResources().getString(R.string.yes);
            AbstractDialog.OnClickListener onYesClick = new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    ((AbstractDialog) d).dismiss();
                    // Request code 9874 must match the check in onActivityResult, which performs
                    // the actual transfer once the PIN screen reports success.
                    Intent myIntent = new Intent(InternalPaymentTransfer.this, EnterPIN.class);
                    myIntent.putExtra("isRecharge", true);
                    myIntent.putExtra("ServiceType", "Internal Payment Transfer");
                    startActivityForResult(myIntent, 9874);
                }
            };
            DialogButton btnYes = new DialogButton(yes, R.drawable.ic_baseline_check_30, onYesClick);

            String no = getResources().getString(R.string.no);
            AbstractDialog.OnClickListener onNoClick = new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    ((AbstractDialog) d).dismiss();
                }
            };
            DialogButton btnNo = new DialogButton(no, R.drawable.ic_baseline_close_24, onNoClick);

            MaterialDialog ConfirmDialog = new MaterialDialog.Builder(this).setTitle(Title).setMessage(Message).setCancelable(false).setPositiveButton(btnYes.getTitle(), btnYes.getIcon(), btnYes.getOnClickListener()).setNegativeButton(btnNo.getTitle(), btnNo.getIcon(), btnNo.getOnClickListener()).build();
            ConfirmDialog.show();
        }
    }

    /**
     * Asks for the DMT/AEPS wallet details. Its reply also triggers the charges request, so
     * charges are loaded only on paths that call this.
     */
    public final void fetchBalance() {
        step = STEP_FETCH_BALANCE;
        ApiRequest apiRequest = new ApiRequest(this, this, ApiEndpoints.WALLET_DETAILS, new HashMap<>(), this, true);
        apiRequest.send();
    }

    @Override
    public void onResponse(String response, boolean isNetworkProblem) {
        // Network failures are dropped silently; any parse error below is only printed, leaving
        // the screen as it was.
        if (!isNetworkProblem) {
            try {
                if (step.compareTo(STEP_FETCH_BALANCE) == 0) {
                    JSONObject jObject = new JSONObject(response);

                    // dmt_balance is required; if it is missing, getString throws, the catch below
                    // swallows it, and the charges request is never sent.
                    String dmtBalance = jObject.getString("dmt_balance");

                    BigDecimal bdDMTBalance;
                    try {
                        bdDMTBalance = new BigDecimal(dmtBalance);
                    } catch (Exception ignored) {
                        bdDMTBalance = BigDecimal.ZERO;
                    }

                    // Rounds to two places half-up and prints without exponent, e.g. "12.345"
                    // becomes "12.35" and "7" becomes "7.00", the form onTransferClick later
                    // parses back.
                    String strDMTBalance = bdDMTBalance.setScale(2, RoundingMode.HALF_UP).toPlainString();
                    tvDMTBalance.setText(strDMTBalance);

                    // aeps_balance is optional; when absent the AEPS text keeps its layout value.
                    if (jObject.has("aeps_balance")) {
                        String aepsBalance = jObject.getString("aeps_balance");

                        BigDecimal bdAEPSBalance;
                        try {
                            bdAEPSBalance = new BigDecimal(aepsBalance);
                        } catch (Exception ignored) {
                            bdAEPSBalance = BigDecimal.ZERO;
                        }

                        String strAEPSBalance = bdAEPSBalance.setScale(2, RoundingMode.HALF_UP).toPlainString();
                        tvAEPSBalance.setText(strAEPSBalance);
                    }

                    // Switches step before sending, since this reply is handled by the same
                    // callback that is running now.
                    step = STEP_FETCH_CHARGES;
                    ApiRequest apiRequest = new ApiRequest(this, this, ApiEndpoints.TRANSFER_CHARGES, new HashMap<>(), this, true);
                    apiRequest.send();
                } else if (step.compareTo(STEP_TRANSFER) == 0) {
                    JSONObject object = new JSONObject(response);

                    String status = object.getString("status");
                    String message = object.getString("message");

                    AppUtils.showToast(this, UiStyles.DEFAULT, message);
                    // The server message is shown as a toast either way; only status "1" closes
                    // the screen, otherwise the user stays to retry.
                    if (status.equals("1")) {
                        finish();
                    }
                } else if (step.compareTo(STEP_FETCH_CHARGES) == 0) {
                    JSONObject object = new JSONObject(response);

                    // The charge string is inserted into the charges_str format unchanged, without
                    // numeric parsing.
                    String charges = object.getString("internal_transfer");

                    tvCharges.setText(String.format(getResources().getString(R.string.charges_str), charges));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onBalance(String walletBalance) {
        tvRechargeBalance.setText(walletBalance);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Proceeds only for the PIN request, RESULT_OK, non-null data and a true "Status" extra; a
        // cancelled or failed PIN does nothing.
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null && Boolean.valueOf(data.getBooleanExtra("Status", false))) {
            HashMap<String, String> params = new HashMap<>();
            // The amount is taken from the edit text again at this point, so it is what the field
            // holds after PIN entry.
            FormUtils.putTextViewValue(txtAmount, params, "amount");

            // Wallet codes are passed through AppUtils.encrypt before being sent with the amount.
            params.put("from_wallet", AppUtils.encrypt(fromWallet.toString()));
            params.put("to_wallet", AppUtils.encrypt(toWallet.toString()));

            step = STEP_TRANSFER;
            ApiRequest apiRequest = new ApiRequest(this, this, ApiEndpoints.INTERNAL_TRANSFER, params, this, true);
            apiRequest.send();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internal_payment_transfer);

        getSupportActionBar().setTitle(R.string.internal_payment_transfer);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ivRecharge = findViewById(R.id.ivRecharge);
        tvRechargeRupee = findViewById(R.id.tvRechargeRupee);
        tvRechargeBalance = findViewById(R.id.tvRechargeWalletBalance);
        cvRecharge = findViewById(R.id.cvRecharge);

        ivDMT = findViewById(R.id.ivDMT);
        tvDMTRupee = findViewById(R.id.tvDMTRupee);
        tvDMTBalance = findViewById(R.id.tvDMTWalletBalance);
        cvDMT = findViewById(R.id.cvDMT);

        ivAEPS = findViewById(R.id.ivAEPS);
        tvAEPSRupee = findViewById(R.id.tvAEPSRupee);
        tvAEPSBalance = findViewById(R.id.tvAEPSWalletBalance);
        cvAEPS = findViewById(R.id.cvAEPS);

        txtAmount = findViewById(R.id.txtAmount);
        btnTransfer = findViewById(R.id.btnTransfer);

        tvCharges = findViewById(R.id.tvCharges);

        Intent intent = getIntent();
        // Both extras must exist; otherwise the cards keep their layout visibility, no balances
        // load and the title stays as set above.
        if (intent.hasExtra("from_wallet") && intent.hasExtra("to_wallet")) {
            fromWallet = intent.getIntExtra("from_wallet", 0);
            toWallet = intent.getIntExtra("to_wallet", 0);

            // All cards are hidden first so that only the source and destination cards become
            // visible below.
            cvRecharge.setVisibility(View.GONE);
            cvDMT.setVisibility(View.GONE);
            cvAEPS.setVisibility(View.GONE);

            String CardTitle = "";
            // The source card is marked with the archive icon in red and color_2 text; the
            // recharge wallet uses BalanceFetcher, and the DMT and AEPS wallets use fetchBalance.
            if (fromWallet.compareTo(OrderStatusCodes.RECHARGE_WALLET) == 0) {
                CardTitle = FormUtils.newBuilderWith(CardTitle).append(getResources().getString(R.string.recharge_wallet)).toString();

                cvRecharge.setVisibility(View.VISIBLE);
                ivRecharge.setImageResource(R.drawable.ic_outline_archive_24);
                ivRecharge.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_red_dark));
                tvRechargeRupee.setTextColor(ContextCompat.getColor(this, R.color.color_2));
                tvRechargeBalance.setTextColor(ContextCompat.getColor(this, R.color.color_2));

                BalanceFetcher balanceFetcher = new BalanceFetcher(this, this, this, true);
                balanceFetcher.fetch();
            } else if (fromWallet.compareTo(OrderStatusCodes.DMT_WALLET) == 0) {
                CardTitle = FormUtils.newBuilderWith(CardTitle).append(getResources().getString(R.string.dmt_wallet)).toString();

                cvDMT.setVisibility(View.VISIBLE);
                ivDMT.setImageResource(R.drawable.ic_outline_archive_24);
                ivDMT.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_red_dark));
                tvDMTRupee.setTextColor(ContextCompat.getColor(this, R.color.color_2));
                tvDMTBalance.setTextColor(ContextCompat.getColor(this, R.color.color_2));

                fetchBalance();
            } else if (fromWallet.compareTo(OrderStatusCodes.AEPS_WALLET) == 0) {
                CardTitle = FormUtils.newBuilderWith(CardTitle).append(getResources().getString(R.string.aeps_wallet)).toString();

                cvAEPS.setVisibility(View.VISIBLE);
                ivAEPS.setImageResource(R.drawable.ic_outline_archive_24);
                ivAEPS.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_red_dark));
                tvAEPSRupee.setTextColor(ContextCompat.getColor(this, R.color.color_2));
                tvAEPSBalance.setTextColor(ContextCompat.getColor(this, R.color.color_2));

                fetchBalance();
            }

            // Appends the to_1 string between the wallet names, giving a title of the form
            // "<source> <to_1> <destination>".
            CardTitle = FormUtils.newBuilderWithTwo(CardTitle, " ").append(getResources().getString(R.string.to_1)).append(" ").toString();

            // The destination card gets the unarchive icon in green and color_1 text, and loads
            // its balance the same way as the source.
            if (toWallet.compareTo(OrderStatusCodes.RECHARGE_WALLET) == 0) {
                CardTitle = FormUtils.newBuilderWith(CardTitle).append(getResources().getString(R.string.recharge_wallet)).toString();

                cvRecharge.setVisibility(View.VISIBLE);
                ivRecharge.setImageResource(R.drawable.ic_outline_unarchive_24);
                ivRecharge.setColorFilter(ContextCompat.getColor(this, R.color.green));
                tvRechargeRupee.setTextColor(ContextCompat.getColor(this, R.color.color_1));
                tvRechargeBalance.setTextColor(ContextCompat.getColor(this, R.color.color_1));

                BalanceFetcher balanceFetcher = new BalanceFetcher(this, this, this, true);
                balanceFetcher.fetch();
            } else if (toWallet.compareTo(OrderStatusCodes.DMT_WALLET) == 0) {
                CardTitle = FormUtils.newBuilderWith(CardTitle).append(getResources().getString(R.string.dmt_wallet)).toString();

                cvDMT.setVisibility(View.VISIBLE);
                ivDMT.setImageResource(R.drawable.ic_outline_unarchive_24);
                ivDMT.setColorFilter(ContextCompat.getColor(this, R.color.green));
                tvDMTRupee.setTextColor(ContextCompat.getColor(this, R.color.color_1));
                tvDMTBalance.setTextColor(ContextCompat.getColor(this, R.color.color_1));

                fetchBalance();
            } else if (toWallet.compareTo(OrderStatusCodes.AEPS_WALLET) == 0) {
                CardTitle = FormUtils.newBuilderWith(CardTitle).append(getResources().getString(R.string.aeps_wallet)).toString();

                cvAEPS.setVisibility(View.VISIBLE);
                ivAEPS.setImageResource(R.drawable.ic_outline_unarchive_24);
                ivAEPS.setColorFilter(ContextCompat.getColor(this, R.color.green));
                tvAEPSRupee.setTextColor(ContextCompat.getColor(this, R.color.color_1));
                tvAEPSBalance.setTextColor(ContextCompat.getColor(this, R.color.color_1));

                fetchBalance();
            }

            getSupportActionBar().setTitle(CardTitle);
        }

        ViewUtils.applyClickEffect(btnTransfer);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Goes back to the previous screen, then lets the superclass handle up-navigation.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
