/*
 * Shows a menu of three AEPS services and opens AEPSActivity for the chosen one, passing a
 * CaptureLevel as the "AEPSService" extra. Balance enquiry sends LEVEL_ONE, mini statement
 * LEVEL_TWO and cash withdrawal LEVEL_THREE. Each click handler builds a fresh intent, so nothing
 * is shared between them.
 */
package com.fennotro.wallet.money_transfer.aeps.instant_pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.fennotro.patil_recharge.R;

import app.common.ViewUtils;
import aeps.device.CaptureLevel;

public class AEPSMenu extends AppCompatActivity {

    public CardView balanceEnquiryCard, cashWithdrawalCard, miniStatementCard;

    public void onBalanceEnquiryClick(View view) {

        Intent intent = new Intent(this, AEPSActivity.class);
        // The same extra key is used by all three handlers; only the CaptureLevel value tells the
        // services apart.
        intent.putExtra("AEPSService", CaptureLevel.LEVEL_ONE);
        startActivity(intent);
    }

    public void onCashWithdrawalClick(View view) {
        Intent intent = new Intent(this, AEPSActivity.class);
        intent.putExtra("AEPSService", CaptureLevel.LEVEL_THREE);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aepsmenu);

        getSupportActionBar().setTitle(R.string.aeps);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        balanceEnquiryCard = findViewById(R.id.balanceEnquiryFrame);
        cashWithdrawalCard = findViewById(R.id.cashWithdrawalFrame);
        miniStatementCard = findViewById(R.id.miniStatementFrame);

        // The cards get only the press effect here; nothing in this class attaches their click
        // handlers.
        ViewUtils.applyClickEffect(balanceEnquiryCard, cashWithdrawalCard, miniStatementCard);
    }

    public void onMiniStatementClick(View view) {
        Intent intent = new Intent(this, AEPSActivity.class);
        intent.putExtra("AEPSService", CaptureLevel.LEVEL_TWO);
        startActivity(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation acts like back and closes the menu.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
