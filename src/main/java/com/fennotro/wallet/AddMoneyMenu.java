/*
 * Shows a menu of wallet top-up methods, each opening its own screen, and the server decides which
 * of them appear. onCreate hides five option panels, then starts PgwStatusCallback with this
 * activity as its listener. onPgwStatus shows or hides each of those panels from the returned
 * flags and fills in its message text. The bank panel is left as laid out by this code and opens
 * FundRequest when tapped.
 */
package com.fennotro.wallet;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.patil_recharge.R;

import app.common.ApiEndpoints;
import app.common.ViewUtils;
import app.payment.callback.PgwStatusCallback;
import app.payment.callback.PgwStatusListener;

import java.util.HashMap;

public class AddMoneyMenu extends AppCompatActivity implements PgwStatusListener {

    public RoundRectView upiLayout,bankLayout, paymentGatewayLayout, upiAppsLayout, iciciLayout, collectPayRequestLayout;
    public TextView titleText, upiMsgText, upiAppMsgText, paymentGatewayMsgText, iciciMsgText;

    @Override
    public void onPgwStatus(Boolean upi, Boolean app, Boolean pg, Boolean icici, Boolean collect, Boolean bank_transfer, String upimsg, String appmsg, String pgmsg, String icicimsg){

        // Each flag controls one panel. Message text is written only when the panel is shown, so a
        // hidden panel keeps whatever text it had.
        if(upi){
            upiLayout.setVisibility(View.VISIBLE);
            upiMsgText.setText(upimsg);
        }else{
            upiLayout.setVisibility(View.GONE);
        }

        if(app){
            upiAppsLayout.setVisibility(View.VISIBLE);
            upiAppMsgText.setText(appmsg);
        }else{
            upiAppsLayout.setVisibility(View.GONE);
        }

        if(pg){
            paymentGatewayLayout.setVisibility(View.VISIBLE);
            paymentGatewayMsgText.setText(pgmsg);
        }else{
            paymentGatewayLayout.setVisibility(View.GONE);
        }

        if(icici){
            iciciLayout.setVisibility(View.VISIBLE);
            iciciMsgText.setText(icicimsg);
        }else{
            iciciLayout.setVisibility(View.GONE);
        }

        // The collect panel has no message text in this callback, so only its visibility changes.
        if(collect){
            collectPayRequestLayout.setVisibility(View.VISIBLE);
        }else{
            collectPayRequestLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_menu);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleText = findViewById(R.id.tvTitle);
        upiMsgText = findViewById(R.id.tvUPIMsg);
        TextView bankMsgText = findViewById(R.id.tvBankMsg);
        upiAppMsgText = findViewById(R.id.tvUPIAppMsg);
        paymentGatewayMsgText = findViewById(R.id.tvPaymentGatewayMsg);

        upiLayout = findViewById(R.id.upi_layout);
        bankLayout = findViewById(R.id.bank_layout);
        upiAppsLayout = findViewById(R.id.upi_apps_layout);
        paymentGatewayLayout = findViewById(R.id.payment_gateway_layout);

        iciciLayout = findViewById(R.id.icici_layout);
        iciciMsgText = findViewById(R.id.tvICICIMsg);

        collectPayRequestLayout = findViewById(R.id.collect_pay_request_layout);

        // Hidden before the status request starts so that disabled methods never appear even
        // briefly. The bank panel is not included and stays as laid out.
        upiLayout.setVisibility(View.GONE);
        upiAppsLayout.setVisibility(View.GONE);
        paymentGatewayLayout.setVisibility(View.GONE);
        iciciLayout.setVisibility(View.GONE);
        collectPayRequestLayout.setVisibility(View.GONE);

        titleText.setTextColor(Color.BLACK);

        // Sent with empty parameters, and the reply arrives through onPgwStatus on this activity.
        PgwStatusCallback obj = new PgwStatusCallback(AddMoneyMenu.this, AddMoneyMenu.this, ApiEndpoints.PGW_STATUS_URL, new HashMap<>(), AddMoneyMenu.this, true);
        obj.start();

        upiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap opens its screen on top of this menu without finishing it, so back
                // returns here.
                Intent intent = new Intent(AddMoneyMenu.this, AddMoney.class);
                startActivity(intent);
            }
        });

        bankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddMoneyMenu.this, FundRequest.class);
                startActivity(intent);
            }
        });

        upiAppsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddMoneyMenu.this, SelectUPIApp.class);
                startActivity(intent);
            }
        });

        paymentGatewayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddMoneyMenu.this, AddMoneyPG.class);
                startActivity(intent);
            }
        });

        iciciLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without extras, so the isDMT flag in AddMoneyICICI stays false.
                Intent intent = new Intent(AddMoneyMenu.this, AddMoneyICICI.class);
                startActivity(intent);
            }
        });

        collectPayRequestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddMoneyMenu.this, CollectPayRequest.class);
                startActivity(intent);
            }
        });

        // Adds the click effect to all six panels, including those that may be hidden.
        ViewUtils.applyClickEffect(upiLayout, bankLayout, upiAppsLayout, paymentGatewayLayout, iciciLayout, collectPayRequestLayout);
    }

    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
