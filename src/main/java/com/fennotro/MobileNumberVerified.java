/*
 * Confirmation screen that takes the mobile number and referral code from its launch intent and
 * passes them on to CustomerEmailVerification when Next is pressed.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

import app.common.ViewUtils;

public class MobileNumberVerified extends AppCompatActivity {
    public String mobileNumber = "", referCode = "";
    public Button nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_number_verified);

        nextButton = findViewById(R.id.btnNext);
        ViewUtils.applyClickEffect(nextButton);

        Intent intent = getIntent();
        // Both extras must be present; otherwise the fields stay empty strings and are forwarded
        // that way.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("ReferCode")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            referCode = intent.getStringExtra("ReferCode");
        }
    }

    public void onNextClick(View v) {
        Intent intent = new Intent(this, CustomerEmailVerification.class);
        intent.putExtra("MobileNumber", mobileNumber);
        intent.putExtra("ReferCode", referCode);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so back does not return here from
        // email verification.
        finish();
    }
}
