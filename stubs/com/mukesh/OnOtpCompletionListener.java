// Stand-in for the OtpView library (com.github.mukeshsolanki:android-otpview-pinview)
// com.mukesh.OnOtpCompletionListener, which is not served here. Told the code once every box is filled.
package com.mukesh;

public interface OnOtpCompletionListener {

    void onOtpCompleted(String otp);
}
