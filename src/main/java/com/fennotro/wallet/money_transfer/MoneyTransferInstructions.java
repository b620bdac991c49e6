/*
 * Turns the two checkboxes into one request type and hands it, with a flag asking for the KYC
 * view, to the profile screen, then closes itself. Nothing is sent to the server from this screen.
 */
package com.fennotro.wallet.money_transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;
import com.fennotro.profile.ProfileNew;

import app.common.AppUtils;
import app.common.MessageType;
import app.common.RequestType;
import app.common.ViewUtils;

/**
 * Explains how money transfer and AePS are activated and lets the member choose the services.
 * Proceeding opens the KYC tab of the profile; once KYC is saved, the profile screen sends the
 * activation request with the chosen type and opens MoneyTransferRequest.
 */
public class MoneyTransferInstructions extends AppCompatActivity {

    public TextView instructionsText;
    public CheckBox dmtCheck, aepsCheck;
    public Button proceedButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_instructions);

        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        instructionsText = findViewById(R.id.tvInstructions);
        dmtCheck = findViewById(R.id.cbDMT);
        aepsCheck = findViewById(R.id.cbAEPS);
        proceedButton = findViewById(R.id.btnProceed);

        // The instructions string holds a format placeholder that receives the app name.
        instructionsText.setText(String.format(getResources().getString(R.string.money_transfer_instructions), getResources().getString(R.string.app_name)));

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onProceedClick();
            }
        });
        ViewUtils.applyClickEffect(proceedButton);
    }

    /**
     * Both boxes ticked give the combined type; with neither ticked the member is warned and
     * nothing opens.
     */
    public final void onProceedClick() {
        Integer requestType;
        if (dmtCheck.isChecked() && aepsCheck.isChecked()) {
            requestType = RequestType.DMT_AND_AEPS;
        } else if (dmtCheck.isChecked()) {
            requestType = RequestType.DMT;
        } else if (aepsCheck.isChecked()) {
            requestType = RequestType.AePS;
        } else {
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_a_service));
            return;
        }

        Intent intent = new Intent(this, ProfileNew.class);
        intent.putExtra("is_kyc_view", true);
        // The cast stores a primitive int extra; passing the Integer as it is would select the
        // Serializable overload of putExtra.
        intent.putExtra("request_type", (int) requestType);
        startActivity(intent);
        // Finishing here means that backing out of the profile screen returns to the screen before
        // this one, not to these instructions.
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
