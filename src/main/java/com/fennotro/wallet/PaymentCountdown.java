/*
 * Shows a payment target (amount, UPI ID, app name and a QR image from intent extras) under a
 * five-minute countdown, and closes the screen when the countdown ends.
 */
package com.fennotro.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.iwgang.countdownview.CountdownView;

import com.fennotro.patil_recharge.R;

import app.common.AppUtils;

public class PaymentCountdown extends AppCompatActivity {
    public CountdownView countdownView;
    public TextView amountText, upiIdText, appText;
    public ImageView qrImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_countdown);

        getSupportActionBar().setTitle(R.string.collect_pay_request);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        countdownView = findViewById(R.id.countdownView);
        amountText = findViewById(R.id.tvAmount);
        upiIdText = findViewById(R.id.tvUPIID);
        qrImage = findViewById(R.id.ivApp);
        appText = findViewById(R.id.tvApp);

        // Five minutes
        countdownView.start(300000L);

        Intent intent = getIntent();
        // All four extras are required. If any is missing, the views keep their layout contents,
        // but the countdown still runs and closes the screen.
        if (intent.hasExtra("Amount") && intent.hasExtra("app") && intent.hasExtra("img") && intent.hasExtra("UPIID")){
            amountText.setText(getResources().getString(R.string.rupee) + " " + intent.getStringExtra("Amount"));
            upiIdText.setText(intent.getStringExtra("UPIID"));
            appText.setText(intent.getStringExtra("app"));
            // The image name is loaded from under the "qr/" path.
            AppUtils.loadBannerImage(this,qrImage,"qr/" + intent.getStringExtra("img"));
        }

        // The end listener is registered right after start. It closes the screen when the five
        // minutes run out.
        countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                finish();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts like back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
