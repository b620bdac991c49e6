/*
 * Shows the DMT banking dashboard when the "DMT" flag is present in the shared service status
 * list, and otherwise shows a not-activated message. When active, it wires each tile to its own
 * click listener and loads the member's name and photo through the KYC callback. For DT/MD display
 * IDs it also fetches service flags that decide whether the fund-transfer tile shows. Every resume
 * requests wallet details; the first successful reply builds the image slider and each reply
 * refreshes the DMT balance. The static service status list is saved and restored with instance
 * state because the activation check depends on it.
 */
package com.fennotro.wallet.money_transfer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.fennotro.HomeActivity;
import com.fennotro.patil_recharge.R;

import app.ui.text.FormUtils;
import com.jama.carouselview.CarouselViewListener;
import app.ui.listeners.AppConstants;
import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.FlagEntry;
import app.common.KycResponseHandler;
import app.common.ResponseListener;
import app.common.SaveCallback;
import app.common.ServiceFlagsListener;
import app.common.ServiceFlagsRequest;
import app.common.ViewUtils;
import app.moneytransfer.listeners.ChargesClickListener;
import app.moneytransfer.listeners.DisputeSummaryClickListener;
import app.moneytransfer.listeners.FundRequestClickListener;
import app.moneytransfer.listeners.FundTransferClickListener;
import app.moneytransfer.listeners.MobileVerificationClickListener;
import app.moneytransfer.listeners.MyEarningClickListener;
import app.moneytransfer.listeners.TransactionHistoryClickListener;
import app.moneytransfer.listeners.WalletSummaryClickListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoneyTransfer extends AppCompatActivity implements ResponseListener, SaveCallback, ServiceFlagsListener {

    public LinearLayout dmtMoneyTransferLayout, dmtTransactionHistoryLayout, dmtWalletSummaryLayout, addMoneyLayout, dmtMyEarningLayout, dmtDisputeLayout, dmtChargesLayout, dmtFundTransferLayout;
    public ImageView photoView;
    public TextView memberNameText, dmtBalanceText, messageText;
    public CarouselView carousel;
    public LinearLayout notActivatedLayout;
    public ScrollView activatedLayout;

    /**
     * Set once in onCreate; onResume sends the wallet request only when true, since the balance
     * views exist only in the activated layout.
     */
    public Boolean isActivated = false;
    /**
     * Set true in onCreate and cleared after the first reply that parses fully, so the slider is
     * built once per creation while the balance refreshes every time.
     */
    public Boolean isSliderPending = false;

    public Boolean allowTransferOne = false, allowTransferTwo = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before the flag check below, which reads this static list; after process
        // recreation it would otherwise be whatever the static holds.
        if (savedInstanceState != null) {
            HomeActivity.serviceStatuses = (ArrayList) savedInstanceState.getSerializable("SERVICE_STATUS");
        }
        setContentView(R.layout.activity_money_transfer_1);

        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        isSliderPending = true;

        notActivatedLayout = findViewById(R.id.not_activated_layout);
        activatedLayout = findViewById(R.id.activated_layout);

        // All activated-layout views are looked up inside this branch only, so they stay null when
        // DMT is not active.
        if (FlagEntry.findFlag("DMT", HomeActivity.serviceStatuses)) {
            isActivated = true;
            notActivatedLayout.setVisibility(View.GONE);
            activatedLayout.setVisibility(View.VISIBLE);

            dmtBalanceText = findViewById(R.id.tvDMTWalletBalance);
            carousel = findViewById(R.id.carouselView);
            dmtMoneyTransferLayout = findViewById(R.id.dmt_money_transfer);
            dmtTransactionHistoryLayout = findViewById(R.id.dmt_transaction_history);
            dmtWalletSummaryLayout = findViewById(R.id.dmt_wallet_summary);
            addMoneyLayout = findViewById(R.id.add_money_layout);
            dmtMyEarningLayout = findViewById(R.id.dmt_my_earning);
            dmtDisputeLayout = findViewById(R.id.dmt_dispute);
            memberNameText = findViewById(R.id.tvMemberName);
            photoView = findViewById(R.id.ivPhoto);
            dmtChargesLayout = findViewById(R.id.dmt_charges);
            dmtFundTransferLayout = findViewById(R.id.dmt_fund_transfer);

            // Only these display ID prefixes ask for service flags; for all others the
            // fund-transfer tile is hidden for good.
            if (AppUtils.userSession.customerDisplayId.startsWith("DT") || AppUtils.userSession.customerDisplayId.startsWith("MD")) {
                new ServiceFlagsRequest(this, this, this).fetch();
            } else {
                dmtFundTransferLayout.setVisibility(View.GONE);
            }

            // Requests KYC details; onSaved, the SaveCallback hook, then fills in the name and
            // photo from AppUtils.userSession.
            KycResponseHandler kycResponseHandler = new KycResponseHandler(this, this, this, false);
            kycResponseHandler.fetchKycDetails();

            dmtMoneyTransferLayout.setOnClickListener(new MobileVerificationClickListener(MoneyTransfer.this));
            dmtTransactionHistoryLayout.setOnClickListener(new TransactionHistoryClickListener(MoneyTransfer.this));
            dmtWalletSummaryLayout.setOnClickListener(new WalletSummaryClickListener(MoneyTransfer.this));
            addMoneyLayout.setOnClickListener(new FundRequestClickListener(MoneyTransfer.this));
            dmtMyEarningLayout.setOnClickListener(new MyEarningClickListener(MoneyTransfer.this));
            dmtDisputeLayout.setOnClickListener(new DisputeSummaryClickListener(MoneyTransfer.this));
            dmtChargesLayout.setOnClickListener(new ChargesClickListener(MoneyTransfer.this));
            dmtFundTransferLayout.setOnClickListener(new FundTransferClickListener(MoneyTransfer.this));

            ViewUtils.applyClickEffect(dmtMoneyTransferLayout, dmtTransactionHistoryLayout, dmtWalletSummaryLayout, addMoneyLayout,
                    dmtMyEarningLayout, dmtDisputeLayout, dmtChargesLayout, dmtFundTransferLayout);
        } else {
            isActivated = false;
            notActivatedLayout.setVisibility(View.VISIBLE);
            activatedLayout.setVisibility(View.GONE);

            messageText = findViewById(R.id.tvMessage);

            String Text = String.format(getResources().getString(R.string.money_transfer_not_activated), getResources().getString(R.string.app_name));
            messageText.setText(Text);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isActivated) {
            // Sent on every resume, including the first after onCreate, so the balance refreshes
            // when returning from the tile screens.
            ApiRequest apiRequest = new ApiRequest(this, this, ApiEndpoints.WALLET_DETAILS, new HashMap<>(), this, false);
            apiRequest.send();
        }
    }

    @Override
    public void onSaved(Boolean isSaved) {
        // Builds "firstName lastName" into the name view; the photo is downloaded only when
        // photoFile is not blank.
        if (isSaved) {
            StringBuilder v = new StringBuilder().append(AppUtils.userSession.firstName).append(" ");
            FormUtils.appendAndSetText(v, AppUtils.userSession.lastName, memberNameText);

            if (!AppUtils.userSession.photoFile.trim().equals("")) {
                ProfilePhotoTask fetchProfileTask = new ProfilePhotoTask();
                // execute gets a String[] that becomes the varargs array itself, so doInBackground
                // can cast it back and read index 0.
                fetchProfileTask.execute(new String[]{AppConstants.PROFILE_PHOTO_URL + AppUtils.userSession.photoFile});
            }
        }
    }

    @Override
    public void onResponse(String response, boolean isNetworkProblem) {
        if (!isNetworkProblem) {
            try {
                JSONObject object = new JSONObject(response);

                // A missing "slider" array throws before the balance is read, so that reply shows
                // nothing and the flag stays set for the next resume.
                if (isSliderPending) {
                    ArrayList<String> imageUrls = new ArrayList<>();

                    JSONArray jsonArray = object.getJSONArray("slider");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        imageUrls.add(jsonArray.getJSONObject(i).getString("slider_image"));
                    }

                    // With an empty list the carousel is never sized or shown.
                    if (imageUrls.size() > 0) {
                        carousel.setSize(imageUrls.size());
                        carousel.setCarouselViewListener(new CarouselViewListener() {
                            @Override
                            public void onBindView(View view, int position) {
                                // Set image to ImageView from url
                                ImageView imageView = view.findViewById(R.id.slider_image);
                                // Each bind starts a fresh download for the ImageView at that
                                // position, so revisited pages fetch again.
                                SliderImageTask imageTask = new SliderImageTask(imageView);
                                imageTask.execute(new String[]{AppConstants.SLIDER_IMAGE_URL + imageUrls.get(position)});
                            }
                        });

                        carousel.show();
                    }
                }

                // Parsed the same way as in InternalPaymentTransfer: unparseable text becomes
                // zero, then it is rounded half-up to two places.
                String dmtBalance = object.getString("dmt_balance");

                BigDecimal bdDMTBalance;
                try {
                    bdDMTBalance = new BigDecimal(dmtBalance);
                } catch (Exception ignored) {
                    bdDMTBalance = BigDecimal.ZERO;
                }

                // Prefixed with a currency symbol and a space, e.g. "1500" shows as "<symbol>
                // 1500.00".
                String strDMTBalance = "\u20B9 " + bdDMTBalance.setScale(2, RoundingMode.HALF_UP);
                dmtBalanceText.setText(strDMTBalance);

                // Cleared only after the slider and the balance have both been handled without an
                // exception.
                isSliderPending = false;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Downloads the profile photo on a background thread and puts it into photoView on the UI
     * thread.
     */
    public class ProfilePhotoTask extends AsyncTask {

        public ProfilePhotoTask() {
        }

        @Override
        public Object doInBackground(Object[] objects) {
            String display_url = ((String[]) objects)[0];

            URL url = null;
            Bitmap image = null;
            try {
                url = new URL(display_url);
                // Opens the URL stream through Firebase Performance's wrapper and decodes it; any
                // failure leaves image null.
                image = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return image;
        }

        @Override
        public void onPostExecute(Object o) {
            Bitmap result = (Bitmap) o;
            super.onPostExecute(result);
            // A null result from a failed download or decode clears the image view.
            photoView.setImageBitmap(result);
        }
    }

    /**
     * Same download path as ProfilePhotoTask, but targets the ImageView given at construction, one
     * per carousel page bind.
     */
    public class SliderImageTask extends AsyncTask {

        public ImageView imageView;

        public SliderImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public Object doInBackground(Object[] objects) {
            String display_url = ((String[]) objects)[0];

            URL url = null;
            Bitmap image = null;
            try {
                url = new URL(display_url);
                image = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return image;
        }

        @Override
        public void onPostExecute(Object o) {
            Bitmap result = (Bitmap) o;
            super.onPostExecute(result);
            imageView.setImageBitmap(result);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the list is overwritten once more; the activation decision has
        // already been made by then.
        HomeActivity.serviceStatuses = (ArrayList) savedInstanceState.getSerializable("SERVICE_STATUS");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the static list so a recreated activity can restore it in onCreate before
        // checking the "DMT" flag.
        outState.putSerializable("SERVICE_STATUS", HomeActivity.serviceStatuses);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void setServiceFlags(Boolean canTransfer1, Boolean canReceive1, Boolean canTransfer2, Boolean canReceive2, Boolean canRaiseRequest, Boolean showRequestHistory) {
        // Only the fifth and sixth flags are kept; the tile shows if either is true, e.g. (false,
        // true) shows it and (false, false) hides it.
        allowTransferOne = canRaiseRequest;
        allowTransferTwo = showRequestHistory;

        if (allowTransferOne || allowTransferTwo) {
            dmtFundTransferLayout.setVisibility(View.VISIBLE);
        } else {
            dmtFundTransferLayout.setVisibility(View.GONE);
        }
    }
}
