/*
 * Tracks whether the app is in the foreground and keeps the login session in step with the server.
 * onCreate registers this object for every activity's lifecycle callbacks and installs the crash
 * handler. When the last started activity stops, a logged-in user on a non-exempt screen triggers
 * a SESSION_STOPPED request and sets lockRequired. The next first start then sends
 * IS_SESSION_ACTIVE and clears lockRequired, with replies going to onResponse. Session fields in
 * AppUtils are saved into and restored from each activity's state bundle, and recharge and payment
 * broadcasts are shown as dialogs over the resumed activity.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.CustomerVerifyEmailOTP;
import com.fennotro.CustomerVerifyMobileOTP;
import com.fennotro.CustomerVerifyOTP;
import com.fennotro.EnterPIN;
import com.fennotro.VerifyLoginOTP;
import com.fennotro.VerifyOTP;
import com.fennotro.other_services.EditMember;
import com.fennotro.other_services.RetailerQRScanner;
import com.fennotro.other_services.VerifyEmailOTP;
import com.fennotro.other_services.VerifyFirebaseMobileOTP;
import com.fennotro.other_services.VerifyMobileOTP;
import com.fennotro.patil_recharge.R;
import com.fennotro.profile.Profile;
import com.fennotro.profile.ProfileNew;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.recharge.adisrecharge.AdisMobileActivity;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.money_transfer.InternalPaymentTransfer;
import com.fennotro.wallet.money_transfer.MoneyTransfer;
import com.fennotro.wallet.money_transfer.MoneyTransferInstructions;
import com.fennotro.wallet.money_transfer.MoneyTransferRequest;
import com.fennotro.wallet.money_transfer.aeps.AEPSAddBeneficiary;
import com.fennotro.wallet.money_transfer.aeps.AEPSBeneficiaries;
import com.fennotro.wallet.money_transfer.aeps.AEPSFundTransfer;
import com.fennotro.wallet.money_transfer.aeps.AEPSReceipt;
import com.fennotro.wallet.money_transfer.aeps.AEPSTransactionHistory;
import com.fennotro.wallet.money_transfer.aeps.AEPSTransactionHistoryDetails;
import com.fennotro.wallet.money_transfer.aeps.AEPSWalletSummary;
import com.fennotro.wallet.money_transfer.aeps.SettlementTransfer;
import com.fennotro.wallet.money_transfer.aeps.eko.EkoAEPSAddBeneficiary;
import com.fennotro.wallet.money_transfer.aeps.instant_pay.AEPSActivity;
import com.fennotro.wallet.money_transfer.aeps.instant_pay.AEPSMenu;
import com.fennotro.wallet.money_transfer.aeps.instant_pay.AEPSSettlement;
import com.fennotro.wallet.money_transfer.aeps.instant_pay.BarcodeScanner;
import com.fennotro.wallet.money_transfer.aeps.instant_pay.SelectBank;
import com.fennotro.wallet.money_transfer.aeps.instant_pay.ViewStatement;
import com.fennotro.wallet.money_transfer.dmt.DMTAddBeneficiary;
import com.fennotro.wallet.money_transfer.dmt.DMTBeneficiaries;
import com.fennotro.wallet.money_transfer.dmt.DMTCharges;
import com.fennotro.wallet.money_transfer.dmt.DMTMobileVerification;
import com.fennotro.wallet.money_transfer.dmt.DMTMoneyTransfer;
import com.fennotro.wallet.money_transfer.dmt.DMTMyEarning;
import com.fennotro.wallet.money_transfer.dmt.DMTReceipt;
import com.fennotro.wallet.money_transfer.dmt.DMTSenderRegistration;
import com.fennotro.wallet.money_transfer.dmt.DMTTransactionHistory;
import com.fennotro.wallet.money_transfer.dmt.DMTTransactionHistoryDetails;
import com.fennotro.wallet.money_transfer.dmt.DMTVerificationCode;
import com.fennotro.wallet.money_transfer.dmt.DMTWalletSummary;
import com.fennotro.wallet.money_transfer.dmt.eko.EkoAddRecipient;
import com.fennotro.wallet.money_transfer.dmt.eko.EkoCustomerRegistration;
import com.fennotro.wallet.money_transfer.dmt.eko.EkoMobileVerification;
import com.fennotro.wallet.money_transfer.dmt.eko.EkoMoneyTransfer;
import com.fennotro.wallet.money_transfer.dmt.eko.EkoRecipients;
import com.fennotro.wallet.money_transfer.dmt.eko.EkoVerifyOTP;
import com.fennotro.wallet.money_transfer.dmt.go_processing.GPAddBeneficiary;
import com.fennotro.wallet.money_transfer.dmt.go_processing.GPAddBeneficiaryVerificationCode;
import com.fennotro.wallet.money_transfer.dmt.go_processing.GPBeneficiaries;
import com.fennotro.wallet.money_transfer.dmt.go_processing.GPBeneficiaryVerificationCode;
import com.fennotro.wallet.money_transfer.dmt.go_processing.GPMobileVerification;
import com.fennotro.wallet.money_transfer.dmt.go_processing.GPMoneyTransfer;
import com.fennotro.wallet.money_transfer.dmt.go_processing.GPSenderRegistration;
import com.fennotro.wallet.money_transfer.dmt.go_processing.GPTransferVerificationCode;
import com.fennotro.wallet.money_transfer.dmt.go_processing.GPVerificationCode;
import com.fennotro.wallet.money_transfer.dmt.go_processing.GPVerifyBeneficiaryVerificationCode;
import com.fennotro.wallet.money_transfer.dmt.instant_pay.INSTPayAddBeneficiary;
import com.fennotro.wallet.money_transfer.dmt.instant_pay.INSTPayBeneficiaries;
import com.fennotro.wallet.money_transfer.dmt.instant_pay.INSTPayMobileVerification;
import com.fennotro.wallet.money_transfer.dmt.instant_pay.INSTPayMoneyTransfer;
import com.fennotro.wallet.money_transfer.dmt.instant_pay.INSTPayRemitterRegistration;
import com.fennotro.wallet.money_transfer.dmt.instant_pay.INSTPayRemitterVerificationCode;

import app.common.AppUtils;
import app.common.ResponseCode;
import app.common.ApiRequest;
import app.common.DismissClickListener;
import app.common.ResponseListener;
import app.common.CloseCountdownListener;
import app.common.ViewUtils;
import app.common.ApiEndpoints;
import app.common.CustomerDetails;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements ResponseListener so that it can pass itself as the callback for the session requests
 * it sends, and the replies arrive in onResponse.
 */
public class Application extends android.app.Application implements android.app.Application.ActivityLifecycleCallbacks, ResponseListener {

    /**
     * Filled in onCreate with whatever handler was installed before crashHandler replaced it, so
     * that crashHandler has somewhere to forward to.
     */
    public Thread.UncaughtExceptionHandler defaultExceptionHandler;
    /**
     * Set on every resume and not cleared on pause, so it holds the last resumed activity. The
     * notification receiver uses it as the host window for its dialogs.
     */
    public Activity currentActivity;

    /**
     * Raised in onActivityStarted and lowered in onActivityStopped. When activity A opens B, B
     * starts before A stops, so the count goes 1, 2, 1 and never hits the 0 or 1 edges that mean
     * background or foreground.
     */
    public int startedActivityCount = 0;
    /**
     * Written only in onActivityStopped from the stopping activity and read at the next start. A
     * rotation takes the count to 0 and back to 1 while this is true, so neither session request
     * fires.
     */
    public boolean changingConfigurations = false;
    /**
     * Set true when the app goes to the background with a logged-in user on a non-exempt screen.
     * Cleared once the foreground check has been sent.
     */
    public Boolean lockRequired = false;

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // A non-null bundle means the activity is being recreated, possibly in a new process where
        // the static AppUtils fields start out reset. The keys match the ones written in
        // onActivitySaveInstanceState.
        if (savedInstanceState != null) {
            AppUtils.customerId = savedInstanceState.getString("USER_ID");
            AppUtils.commonToken = savedInstanceState.getString("TOKEN");
            AppUtils.userSession = (CustomerDetails) savedInstanceState.getSerializable("USER");

            // Raw cast: the bundle holds whatever list was stored under "NEWS", and the element
            // type is not checked here.
            AppUtils.itemList = (ArrayList) savedInstanceState.getSerializable("NEWS");
        }

        // The instanceof checks also match subclasses of these screens. The flag is set once at
        // creation and stays on the window for the activity's life.
        if (activity instanceof MoneyTransfer || activity instanceof MoneyTransferInstructions ||
                activity instanceof MoneyTransferRequest || activity instanceof DMTAddBeneficiary || activity instanceof DMTBeneficiaries ||
                activity instanceof DMTCharges || activity instanceof DMTMobileVerification || activity instanceof DMTMoneyTransfer ||
                activity instanceof DMTMyEarning || activity instanceof DMTReceipt || activity instanceof DMTSenderRegistration ||
                activity instanceof DMTTransactionHistory || activity instanceof DMTTransactionHistoryDetails ||
                activity instanceof DMTVerificationCode || activity instanceof DMTWalletSummary || activity instanceof GPAddBeneficiary ||
                activity instanceof GPAddBeneficiaryVerificationCode || activity instanceof GPBeneficiaries ||
                activity instanceof GPBeneficiaryVerificationCode || activity instanceof GPMobileVerification ||
                activity instanceof GPMoneyTransfer || activity instanceof GPSenderRegistration ||
                activity instanceof GPTransferVerificationCode || activity instanceof GPVerificationCode ||
                activity instanceof GPVerifyBeneficiaryVerificationCode || activity instanceof AEPSAddBeneficiary ||
                activity instanceof AEPSBeneficiaries || activity instanceof AEPSFundTransfer ||
                activity instanceof AEPSTransactionHistory || activity instanceof AEPSTransactionHistoryDetails ||
                activity instanceof AEPSWalletSummary || activity instanceof SettlementTransfer ||
                activity instanceof InternalPaymentTransfer || activity instanceof AEPSActivity ||
                activity instanceof AEPSMenu || activity instanceof AEPSSettlement ||
                activity instanceof BarcodeScanner || activity instanceof SelectBank ||
                activity instanceof ViewStatement || activity instanceof INSTPayAddBeneficiary ||
                activity instanceof INSTPayBeneficiaries || activity instanceof INSTPayMobileVerification ||
                activity instanceof INSTPayMoneyTransfer || activity instanceof INSTPayRemitterRegistration ||
                activity instanceof INSTPayRemitterVerificationCode || activity instanceof AEPSReceipt ||
                activity instanceof EkoAddRecipient || activity instanceof EkoCustomerRegistration ||
                activity instanceof EkoMobileVerification || activity instanceof EkoMoneyTransfer ||
                activity instanceof EkoRecipients || activity instanceof EkoVerifyOTP ||
                activity instanceof EkoAEPSAddBeneficiary) { // If current activity is Money Transfer Activity
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE); // Prevent from taking screenshots of activity
        }

        // Null when the activity has no view with this id, and then the title is left as it is.
        Toolbar toolbar = activity.findViewById(R.id.action_bar); // Get current activity title bar
        if (toolbar != null) {
            try {
                // Use Java Reflection to customize title bar
                Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
                f.setAccessible(true);
                // The field may still be null if no title has been set. The resulting
                // NullPointerException on the next line is also caught below.
                TextView titleTextView = (TextView) f.get(toolbar);
                // A marquee scrolls only when the text is single-line and the view is selected and
                // focused, which is why all of these calls are made together.
                titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                titleTextView.setFocusable(true);
                titleTextView.setFocusableInTouchMode(true);
                titleTextView.requestFocus();
                titleTextView.setSingleLine(true);
                titleTextView.setSelected(true);
                // -1 is the platform's value for repeating the marquee forever.
                titleTextView.setMarqueeRepeatLimit(-1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Pre-increment, so the check sees the new count. Only the 0 to 1 step counts as coming to
        // the foreground, and only when the last stop was not a configuration change.
        if (++startedActivityCount == 1 && !changingConfigurations) { // If application came to foreground
            // An empty customerId means nobody is logged in. This exempt list is the same one used
            // in onActivityStopped, so a screen that does not lock on leaving also does not check
            // on return.
            if (lockRequired && !AppUtils.customerId.equals("") && !(activity instanceof Profile) &&
                    !(activity instanceof AddMoney) && !(activity instanceof ProfileNew) &&
                    !(activity instanceof MobileActivity) && !(activity instanceof EnterPIN) &&
                    !(activity instanceof CustomerVerifyEmailOTP) && !(activity instanceof CustomerVerifyMobileOTP) &&
                    !(activity instanceof DMTVerificationCode) && !(activity instanceof VerifyEmailOTP) &&
                    !(activity instanceof VerifyLoginOTP) && !(activity instanceof VerifyMobileOTP) &&
                    !(activity instanceof VerifyOTP) && !(activity instanceof EditMember) &&
                    !(activity instanceof GPAddBeneficiaryVerificationCode) && !(activity instanceof GPBeneficiaryVerificationCode) &&
                    !(activity instanceof GPTransferVerificationCode) && !(activity instanceof GPVerificationCode) &&
                    !(activity instanceof GPVerifyBeneficiaryVerificationCode) && !(activity instanceof VerifyFirebaseMobileOTP) &&
                    !(activity instanceof CustomerVerifyOTP) && !(activity instanceof BarcodeScanner) &&
                    !(activity instanceof INSTPayRemitterVerificationCode) && !(activity instanceof RetailerQRScanner) &&
                    !(activity instanceof EkoVerifyOTP) && !(activity instanceof AdisMobileActivity)) { // If login is needed

                // Set before sending so that onResponse can tell this reply apart from a
                // SESSION_STOPPED reply.
                sessionState = stateStarted; // Update application state to started

                // Check if user is Logged In or Not
                HashMap<String, String> user = new HashMap<>();
                // The body is empty, and passing this makes the reply come back to onResponse.
                ApiRequest apiRequest = new ApiRequest(activity, activity, ApiEndpoints.IS_SESSION_ACTIVE, user, this, false);
                apiRequest.send(); // Send request to server

                // Cleared as soon as the request is sent, whatever the reply turns out to be, so
                // the check runs once per return to the foreground.
                lockRequired = false;
            }
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Re-applied on every resume, so a language change made on one screen shows up on the next
        // one resumed.
        AppUtils.setLocale(activity, AppUtils.getLanguageCode(activity));
        currentActivity = activity;

        // Register Recharge Notification Broadcast Receiver
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
        // Paired with the unregister in onActivityPaused, so the same receiver instance is
        // registered only while an activity is resumed. LocalBroadcastManager delivers only
        // broadcasts sent inside this process.
        manager.registerReceiver(notificationReceiver, new IntentFilter("RechargePopup"));
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        // Unregister Recharge Notification Broadcast Receiver
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
        // This must be the same instance that was registered in onActivityResumed.
        manager.unregisterReceiver(notificationReceiver);

        // Hide Keyboard
        View view = activity.getCurrentFocus();
        if (view != null) {
            // Hides the keyboard using the token of the focused view's window. Nothing is done
            // when no view has focus.
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // Read from the activity that is stopping, before the count is lowered, so the next
        // onActivityStarted knows whether this stop was a rotation or another configuration
        // change.
        changingConfigurations = activity.isChangingConfigurations();

        // Pre-decrement: 1 becomes 0 only when the last visible activity stops. Stops during
        // normal navigation leave the count above zero.
        if (--startedActivityCount == 0 && !changingConfigurations) { // If user is not navigating between activities

            // Check if user is not logged out and current activity is not any of the below
            if (!AppUtils.customerId.equals("") && !(activity instanceof Profile) && !(activity instanceof AddMoney) &&
                    !(activity instanceof ProfileNew) && !(activity instanceof MobileActivity) &&
                    !(activity instanceof EnterPIN) && !(activity instanceof CustomerVerifyEmailOTP) &&
                    !(activity instanceof CustomerVerifyMobileOTP) && !(activity instanceof DMTVerificationCode) &&
                    !(activity instanceof VerifyEmailOTP) && !(activity instanceof VerifyLoginOTP) &&
                    !(activity instanceof VerifyMobileOTP) && !(activity instanceof VerifyOTP) &&
                    !(activity instanceof EditMember) && !(activity instanceof GPAddBeneficiaryVerificationCode) &&
                    !(activity instanceof GPBeneficiaryVerificationCode) && !(activity instanceof GPTransferVerificationCode) &&
                    !(activity instanceof GPVerificationCode) && !(activity instanceof GPVerifyBeneficiaryVerificationCode) &&
                    !(activity instanceof VerifyFirebaseMobileOTP) && !(activity instanceof CustomerVerifyOTP) &&
                    !(activity instanceof BarcodeScanner) && !(activity instanceof INSTPayRemitterVerificationCode) &&
                    !(activity instanceof RetailerQRScanner) && !(activity instanceof EkoVerifyOTP) &&
                    !(activity instanceof AdisMobileActivity)) {
                // Makes the next foreground start send IS_SESSION_ACTIVE.
                lockRequired = true; // Lock the app
                // Set before sending so that onResponse attributes the reply to this request.
                sessionState = stateStopped; // Update application state to stopped

                HashMap<String, String> user = new HashMap<>();
                // The body is empty, and the reply goes to onResponse.
                ApiRequest apiRequest = new ApiRequest(activity, activity, ApiEndpoints.SESSION_STOPPED, user, this, false);
                apiRequest.send();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        // Save session data so it can be restored later
        outState.putString("USER_ID", AppUtils.customerId);
        outState.putString("TOKEN", AppUtils.commonToken);
        outState.putSerializable("USER", AppUtils.userSession);

        // The list must be Serializable at runtime for putSerializable to accept it.
        outState.putSerializable("NEWS", AppUtils.itemList);
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }

    // Delegates uncaught exceptions to the previous default handler
    public Thread.UncaughtExceptionHandler crashHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(@NonNull Thread thread, @NonNull Throwable throwable) {
            // Forwards the thread and the throwable unchanged, so the crash behaviour is whatever
            // the earlier handler does.
            defaultExceptionHandler.uncaughtException(thread, throwable); // Delegate crash details to default handler
        }
    };

    /**
     * 0 means neither request has been sent yet. stateStopped and stateStarted are the two values
     * compared by value with compareTo in onResponse.
     */
    public Integer sessionState = 0;
    public Integer stateStopped = 1;
    public Integer stateStarted = 2;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before the next line. Otherwise getDefaultUncaughtExceptionHandler would return
        // crashHandler itself, and delegating would call it again without end.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler(); // Get default exception handler

        Thread.setDefaultUncaughtExceptionHandler(crashHandler); // Assign crash handler as default exception handler

        // From here on, every activity's lifecycle events reach the callbacks in this class.
        registerActivityLifecycleCallbacks(this);
    }

    // Broadcast Receiver for receiving Recharge Popup notifications
    public BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The title extra must be present, because the branch test below calls equals on it
            // directly.
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            // The "id" extra defaults to 0 when absent, and it is used only for the cashback
            // dialog.
            int requestId = intent.getIntExtra("id", 0);

            // If Notification is Add Money Status
            if (title.equals("PAYMENT ADDED") && intent.hasExtra("payee_name") && intent.hasExtra("upi_id") &&
                    intent.hasExtra("amount")) {
                String payeeName = intent.getStringExtra("payee_name");
                String upiID = intent.getStringExtra("upi_id");
                String amount = intent.getStringExtra("amount");

                // Show message for Successfully Added Money to Wallet
                try {
                    // The dialog needs an activity window, so it uses the last resumed activity.
                    // The application context is used only for inflating the layout and for the
                    // sound.
                    Activity activity = currentActivity;
                    Context context2 = Application.this;

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    View dialog = LayoutInflater.from(context2).inflate(R.layout.add_money_status_dialog, null);

                    TextView tvMessage = dialog.findViewById(R.id.tvMessage);
                    TextView tvPayeeName = dialog.findViewById(R.id.tvPayeeName);
                    TextView tvUPIID = dialog.findViewById(R.id.tvUPIID);
                    TextView tvAmount = dialog.findViewById(R.id.tvAmount);
                    ImageView ivOperator = dialog.findViewById(R.id.ivOperator);
                    Button btnOk = dialog.findViewById(R.id.btnOk);

                    RoundRectView appLayout = dialog.findViewById(R.id.app_layout);
                    // Hides the app_layout section of the shared status layout, which this payment
                    // message does not show.
                    appLayout.setVisibility(View.GONE);
                    tvMessage.setText(R.string.money_added_to_wallet_successfully);
                    ivOperator.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                    tvPayeeName.setText(payeeName);
                    tvUPIID.setText(upiID);
                    tvAmount.setText(amount);

                    builder.setView(dialog);
                    // Not cancelable, so the dialog can be closed only through the OK button's
                    // listener.
                    builder.setCancelable(false);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                    // Play Notification Sound
                    Uri soundUri = AppUtils.getStatusImageUri(context2, title);
                    Ringtone ringtone = RingtoneManager.getRingtone(context2.getApplicationContext(), soundUri);
                    ringtone.play();

                    // Unlike the recharge popup's listener, this one is also given the activity.
                    btnOk.setOnClickListener(new CloseCountdownListener(Application.this, alertDialog, activity)); // Set Button OnClick Listener
                    ViewUtils.applyClickEffect(btnOk);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else { // If Notification is Recharge Status
                // Same host choice as the payment branch: the last resumed activity for the window
                // and the application for resources.
                Activity activity = currentActivity;
                Context context2 = Application.this;

                // show notifications based on title
                try {
                    // Cashback popups are built entirely by AppUtils, which is given the request
                    // id.
                    if (title.equals("CASHBACK")) { // If Notification is Cashback Status
                        AppUtils.showCashbackDialog(context2, activity, title, message, requestId);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setCancelable(false);
                        View dialog = LayoutInflater.from(context2).inflate(R.layout.popup_view, null);

                        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
                        ImageView ivImage = dialog.findViewById(R.id.ivImage);
                        TextView tvMessage = dialog.findViewById(R.id.tvMessage);
                        Button btnOk = dialog.findViewById(R.id.btnOk);
                        LinearLayout ll = dialog.findViewById(R.id.background);

                        tvTitle.setText(title);
                        // The message is parsed as HTML, so markup in the broadcast text is
                        // rendered.
                        tvMessage.setText(AppUtils.fromHtml(message));
                        // Only the exact title "RECHARGE SUCCESS" gets the green style. Any other
                        // title, for example "RECHARGE FAILED", gets the red error style.
                        if (title.equals("RECHARGE SUCCESS")) { // If Recharge is Successful
                            tvTitle.setTextColor(context2.getResources().getColor(R.color.green));
                            ivImage.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                        } else { // If Recharge Failed
                            tvTitle.setTextColor(context2.getResources().getColor(android.R.color.holo_red_dark));
                            ivImage.setImageResource(R.drawable.ic_baseline_error_red_24);
                        }

                        builder.setView(dialog);
                        AlertDialog alertDialog = builder.create();
                        // A transparent window background lets the popup layout's own background
                        // and shape show through.
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        alertDialog.show();

                        // Play Notification Sound
                        Uri soundUri = AppUtils.getStatusImageUri(context2, title);
                        Ringtone ringtone = RingtoneManager.getRingtone(context2.getApplicationContext(), soundUri);
                        ringtone.play();

                        // DismissClickListener closes the dialog when OK is pressed.
                        btnOk.setOnClickListener(new DismissClickListener(Application.this, alertDialog)); // Set Button OnClick Listener
                        ViewUtils.applyClickEffect(btnOk);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onResponse(String response, boolean isError) {
        // The response is only compared; no action is taken on it
        if (sessionState.compareTo(stateStopped) == 0) { // If application state is stopped
            response.equals(ResponseCode.INVALID_USER_RESPONSE.toString());
        } else if (sessionState.compareTo(stateStarted) == 0) { // If application state is started
            response.equals(ResponseCode.INVALID_USER_RESPONSE.toString());
        }
    }
}
