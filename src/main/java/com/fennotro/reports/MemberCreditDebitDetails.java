/*
 * Shows one credit or debit entry for a member, taken from a String-to-String HashMap passed as
 * the "Details" intent extra. onCreate binds the six text views and fills them only when that
 * extra is present; without it they keep whatever the layout sets.
 */
package com.fennotro.reports;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

import java.util.HashMap;
import androidx.core.content.ContextCompat;

public class MemberCreditDebitDetails extends AppCompatActivity {
    public TextView status, amount, memberId, memberName, remark, date;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_credit_debit_details);

        getSupportActionBar().setTitle(R.string.member_credit_debit_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        memberId = findViewById(R.id.tvMemberID);
        remark = findViewById(R.id.tvRemark);
        memberName = findViewById(R.id.tvMemberName);
        amount = findViewById(R.id.tvAmount);
        date = findViewById(R.id.tvDate);
        status = findViewById(R.id.tvStatus);

        Intent intent = getIntent();
        // The map is read by the keys member_name, date, amount, status, member_id and remark.
        if (intent.hasExtra("Details")){
            HashMap<String, String> Details = (HashMap<String, String>) intent.getSerializableExtra("Details");
            memberName.setText(Details.get("member_name"));
            date.setText(Details.get("date"));
            // Shows the rupee string, a space, then the raw value, so "250" appears as the symbol
            // followed by " 250".
            amount.setText(getResources().getString(R.string.rupee) + " " + Details.get("amount"));

            // Only the exact string "1" counts as a credit and is shown in green; "0", "2" or any
            // other value is shown as a debit in red.
            if (Details.get("status").equals("1")) {
                status.setText(R.string.credit);
                status.setTextColor(ContextCompat.getColor(this, R.color.green));
            } else {
                status.setText(R.string.debit);
                status.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
            }

            memberId.setText(Details.get("member_id"));
            remark.setText(Details.get("remark"));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts like the back button and leaves this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
