package com.fennotro.wallet.money_transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.HomeActivity;
import com.fennotro.patil_recharge.R;

import app.common.RequestType;
import app.common.ResponseCode;
import app.common.ViewUtils;

/**
 * Shows the state of the money transfer / AePS activation request: just submitted after the KYC
 * update, or already pending with the admin. "RequestType" names the services asked for and
 * "Response" is the server's code for the request.
 */
public class MoneyTransferRequest extends AppCompatActivity {

    public TextView titleText, messageText, servicesText;
    public Button homeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_request);

        getSupportActionBar().setTitle(R.string.money_transfer_request);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        titleText = findViewById(R.id.tvTitle);
        messageText = findViewById(R.id.tvMessage);
        servicesText = findViewById(R.id.tvServices);
        homeButton = findViewById(R.id.btnHome);

        Intent intent = getIntent();
        // A missing Response becomes "", which never matches the success code and reads as
        // pending.
        String response = intent.hasExtra("Response") ? intent.getStringExtra("Response") : "";
        // A missing extra gives 0. A type matching none of the three leaves the services line
        // empty and hidden.
        int requestType = intent.getIntExtra("RequestType", 0);

        // The services line names what the request covers.
        String services;
        if (requestType == RequestType.DMT_AND_AEPS) {
            services = getResources().getString(R.string.money_transfer_and_aeps);
        } else if (requestType == RequestType.DMT) {
            services = getResources().getString(R.string.money_transfer);
        } else if (requestType == RequestType.AePS) {
            services = getResources().getString(R.string.aeps);
        } else {
            services = "";
        }
        servicesText.setText(services);
        servicesText.setVisibility(services.isEmpty() ? View.GONE : View.VISIBLE);

        // A fresh submission (success code) and a request already waiting read differently; any
        // other code is shown as pending too, since the request exists on the server.
        if (response.equals(ResponseCode.responseCode27.toString())) {
            titleText.setText(R.string.request_submitted);
            messageText.setText(String.format(getResources().getString(R.string.money_transfer_request_submitted_msg), getResources().getString(R.string.app_name)));
        } else {
            titleText.setText(R.string.request_pending);
            messageText.setText(R.string.money_transfer_request_pending_msg);
        }

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent homeIntent = new Intent(MoneyTransferRequest.this, HomeActivity.class);
                // CLEAR_TOP closes the screens above the existing HomeActivity. SINGLE_TOP hands
                // it this intent instead of creating a new one.
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(homeIntent);
                finish();
            }
        });
        ViewUtils.applyClickEffect(homeButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
