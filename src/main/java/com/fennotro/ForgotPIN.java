/*
 * Offers one button that sends a forgotPin request with no parameters. A SMS_SENT reply closes the
 * screen through onBackPressed, and a SMS_FAILED reply shows a toast. Any other reply, and any
 * error reply, is ignored.
 */
package com.fennotro;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.UiStyles;

import java.util.HashMap;

public class ForgotPIN extends AppCompatActivity implements ResponseListener {

    public Button continueButton;

    /**
     * Replies are compared as whole strings against the ResponseCode names. Anything else leaves
     * the screen unchanged.
     */
    @Override
    public void onResponse(String result, boolean isError) {
        if(!isError){
            if(result.equals(ResponseCode.SMS_SENT.toString())){
                onBackPressed();
            }else if(result.equals(ResponseCode.SMS_FAILED.toString())){
                AppUtils.showToast(ForgotPIN.this, UiStyles.ERROR, getResources().getString(R.string.failed_to_send_sms));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_p_i_n);

        continueButton = findViewById(R.id.btnContinue);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The map stays empty. The request carries nothing that identifies the user.
                HashMap<String, String> params = new HashMap<>();
                new ApiRequest(ForgotPIN.this, ForgotPIN.this, ApiEndpoints.forgotPin, params, ForgotPIN.this, Boolean.TRUE).send();
            }
        });
    }
}
