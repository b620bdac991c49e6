/*
 * Hosts the main screen: it wires the toolbar, drawer header, custom bottom navigation and two
 * floating buttons to one NavController, and keeps several of those views and the service-status
 * list in static fields so other classes can reach them. Overflow-menu picks and the support
 * button set pendingRequestType and send an ApiRequest whose reply returns through onResponse,
 * which then opens a WhatsApp chat, builds a referral link or shows a support popup. In-app
 * updates go through a Play Core AppUpdateManager: onCreate picks the mandatory or flexible path,
 * onResume checks again, and onPause unregisters the install listener. Unread notifications are
 * counted from shared preferences on each resume and shown as a badge on a toolbar action.
 */
package com.fennotro;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.android.play.core.install.InstallState;
import com.fennotro.patil_recharge.R;
import com.fennotro.views.CustomBottomNavigationView;
import com.fennotro.wallet.money_transfer.MoneyTransferAEPS;
import com.fennotro.wallet.money_transfer.MoneyTransferInstructions;
import com.fennotro.wallet.money_transfer.MoneyTransferRequest;

import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import app.common.AppUtils;
import app.common.UpdateChecker;
import app.common.ResponseCode;
import app.common.ApiRequest;
import app.common.ResponseListener;
import app.common.FlagEntry;
import app.common.MessageType;
import app.common.RequestType;
import app.common.ViewUtils;
import app.common.ApiUrls;
import app.common.ServiceCheckRequest;
import app.common.ServiceStatusListener;
import app.common.Marker;
import app.ui.listeners.AppConstants;
import app.ui.listeners.HomeMenuClickListener;
import app.ui.listeners.AppUpdateSuccessListener;
import app.ui.listeners.AppUpdateFailureListener;
import app.ui.listeners.AddMoneyClickListener;
import app.ui.listeners.FundRequestClickListener;
import app.ui.listeners.UpiAppClickListener;
import app.ui.listeners.AddMoneyPgClickListener;
import app.ui.listeners.AddMoneyIciciClickListener;
import app.ui.listeners.CollectPayRequestClickListener;
import app.ui.listeners.ShareImageListener;
import app.ui.listeners.TextCopyClickListener;
import app.ui.listeners.PopupDismissListener;
import app.ui.listeners.ExitDialogListener;
import app.ui.listeners.RateAppDialogListener;
import app.payment.callback.PgwStatusListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.TaskExecutors;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.squareup.picasso.Picasso;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.MaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;

/**
 * API replies arrive through onResponse, DMT/AePS availability through onServiceStatus, and
 * add-money method flags through onPgwStatus, each from the matching interface listed here.
 */
public class HomeActivity extends AppCompatActivity implements Marker, ResponseListener, ServiceStatusListener,
        PgwStatusListener {
    /**
     * Set to true at the end of onCreate; static, so outside code can read it without holding the
     * activity.
     */
    public static Boolean isActive = false;
    /**
     * Cached service flags; the banking button checks them before asking the server, and the
     * instance-state methods below carry them across recreation.
     */
    public static ArrayList<FlagEntry> serviceStatuses = new ArrayList<>();
    /**
     * These static view fields are reassigned on every onCreate, so they point at the views of the
     * most recently created instance.
     */
    public static DrawerLayout drawerLayout;
    public static NavigationView navigationView;
    public static BottomNavigationView bottomNav;
    public static CustomBottomNavigationView customBottomNav;
    public static TextView customerNameView;
    public static CircleImageView profileImage;
    public static FloatingActionButton bankingFab;
    public static FloatingActionButton supportFab;
    /**
     * Registered in checkAppUpdate just before a flexible flow starts and removed in onPause when
     * the update is not mandatory; only install status 11 leads to the restart snackbar.
     */
    public InstallStateUpdatedListener installStateListener = new InstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(InstallState state) {
            InstallState state2 = (InstallState) state;
            if(state2.installStatus() == 2) {
                state2.bytesDownloaded();
                state2.totalBytesToDownload();
            }
            else if(state2.installStatus() == 11) {
                // onResume tests the same status 11, so a download that finishes in the foreground
                // or while the listener was unregistered ends in the same snackbar.
                HomeActivity.this.showUpdateSnackbar(HomeActivity.this);
            }
        }
    };
    /**
     * Static, so callers pass the activity in; the snackbar hangs off its rootContainer, which
     * onCreate must already have set or Snackbar.make has no view to start from.
     */
    public static void showUpdateSnackbar(HomeActivity activity) {
        // Snackbar.make walks up from the container to a CoordinatorLayout or the content frame,
        // and throws when there is none.
        Snackbar snackbar = Snackbar.make(activity.rootContainer, "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE);
        // LENGTH_INDEFINITE keeps the snackbar up until it is dismissed, so the restart action
        // stays reachable.
        HomeMenuClickListener clickListener = new HomeMenuClickListener(activity);
        // The RESTART action is handled by a HomeMenuClickListener built around the same activity.
        snackbar.setAction("RESTART", clickListener);
        int color = activity.getResources().getColor(R.color.yellow);
        snackbar.setActionTextColor(color);
        // Hands the snackbar to the snackbar manager to be shown
        snackbar.show();
    }
    /**
     * Created in checkAppUpdate or on the mandatory path in onCreate; it stays null when the app
     * was not installed from the Play Store or creation threw, which onPause checks before
     * unregistering.
     */
    public AppUpdateManager appUpdateManager;
    /** Picasso holds its target weakly, so the referral share's target is kept here until its image has loaded. */
    public ShareImageListener shareTarget;
    public boolean pendingUpdateCheck = true;
    /**
     * Read from remote config in onCreate and also set to true when that read throws; it picks the
     * immediate or flexible branch in onResume and decides whether onPause unregisters the install
     * listener.
     */
    public boolean mandatoryUpdate = false;
    /**
     * The content container, used as the snackbar's parent and as the box whose screen corner
     * places the support popup.
     */
    public RelativeLayout rootContainer;
    public Boolean fromNotification = false;
    /**
     * Null until onCreateOptionsMenu inflates the menu, so code that runs earlier must check it
     * first.
     */
    public TextView notificationBadge;
    /**
     * Kept as text because it goes straight into the badge; loadNotifications writes it and
     * onCreateOptionsMenu copies it into the view.
     */
    public String notificationCount = "0";
    /**
     * Tells onResponse which reply to expect; set just before each ApiRequest. Only the latest
     * kind is remembered, so every reply is read as the kind sent last.
     */
    public Integer pendingRequestType = 0;
    /**
     * Codes stored in pendingRequestType; the starting value 0 matches none of them, so a reply
     * that arrives before any pick is ignored.
     */
    public final Integer whatsappRequest = 1;
    public final Integer shareRequest = 2;
    public final Integer supportRequest = 3;
    /**
     * Shows a non-cancelable progress dialog, asks Firebase Dynamic Links for a short link, then
     * loads the referral image through Picasso into a ShareImageListener that carries the message
     * and the link. Both result branches dismiss the dialog, because the user cannot close it any
     * other way.
     */
    public final void createReferralLink(final String refer_code, final String refer_image, final String refer_message) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.progress_dialog);
        dialog.setCancelable(false);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        final String url = "https://" + getResources().getString(R.string.website_url) + "/refer?referrer=" + refer_code;
        DynamicLink.Builder dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink();
        Uri uri = Uri.parse(url);
        dynamicLink.setLink(uri);
        dynamicLink.setDomainUriPrefix(AppConstants.dynamicLinkDomain);
        // The Android parameters name the target package and require at least version 8 of it when
        // the link is opened.
        DynamicLink.AndroidParameters.Builder params = new DynamicLink.AndroidParameters.Builder("com.example.mobileapp");
        params.setMinimumVersion(8);
        dynamicLink.setAndroidParameters(params.build());
        // Passing the activity scopes the listener to it; the Tasks library drops activity-scoped
        // listeners when the activity stops, so a result that arrives after that is not delivered
        // here.
        dynamicLink.buildShortDynamicLink().addOnCompleteListener(HomeActivity.this, new OnCompleteListener<ShortDynamicLink>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<ShortDynamicLink> task) {
                if (task.isSuccessful()) {
                    dialog.dismiss();
                    Uri link = task.getResult().getShortLink();
                    try {
                        // The image name from the server reply is appended to the shared image
                        // base URL.
                        String imageUrl = ApiUrls.imageBaseUrl + refer_image;
                        shareTarget = new ShareImageListener(HomeActivity.this, refer_message, link.toString());
                        // Picasso delivers the bitmap to shareTarget later, on its own schedule;
                        // the catch only covers errors thrown while the load is being started.
                        Picasso.get().load(imageUrl).into(shareTarget);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    dialog.dismiss();
                    AppUtils.showToast(HomeActivity.this, MessageType.ERROR,
                            getResources().getString(R.string.failed_to_create_referral_link));
                }
            }
        });
    }
    /**
     * Reached from onBackPressed on the home tab; the dialog cannot be dismissed by tapping
     * outside or pressing back, so the user must choose yes or no.
     */
    public final void showExitDialog() {
        String title = getResources().getString(R.string.exit);
        String subTitle = getResources().getString(R.string.are_you_sure_you_want_to_exit);

        String yesText = getResources().getString(R.string.yes);
        AbstractDialog.OnClickListener yesListener = new AbstractDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface item, int position) {
                ((AbstractDialog)item).dismiss();
                // Yes sends the user to the launcher with a HOME intent, finishes this activity,
                // and then System.exit(0) ends the whole process, so other activities and all
                // static state go with it.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                System.exit(0);
            }
        };
        DialogButton yesButton = new DialogButton(yesText, R.drawable.ic_baseline_exit_to_app_24, yesListener);

        String noText = getResources().getString(R.string.no);
        AbstractDialog.OnClickListener noListener = new AbstractDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface item, int position) {
                ((AbstractDialog)item).dismiss();
            }
        };
        DialogButton noButton = new DialogButton(noText, R.drawable.ic_baseline_close_24, noListener);

        MaterialDialog confirmationDialog = new MaterialDialog.Builder(this).setTitle(title).setMessage(subTitle).setCancelable(false).setPositiveButton(yesButton.getTitle(), yesButton.getIcon(), yesButton.getOnClickListener()).setNegativeButton(noButton.getTitle(), noButton.getIcon(), noButton.getOnClickListener()).build();
        confirmationDialog.show();
    }
    /**
     * Flexible path: asks Play for update info and, when availability is 2 and the flexible type
     * is allowed, registers installStateListener before starting the flow with request code 1, so
     * download events reach the listener. If setup throws synchronously, it falls back to
     * UpdateChecker built on the application context.
     */
    public final void checkAppUpdate() {
        try {
            appUpdateManager = AppUpdateManagerFactory.create(this);
            Task<AppUpdateInfo> addOnSuccessListener = appUpdateManager.getAppUpdateInfo();
            OnSuccessListener<AppUpdateInfo> successListener = new OnSuccessListener<AppUpdateInfo>() {
                @Override
                public void onSuccess(AppUpdateInfo appUpdateInfo) {
                    // Starts a flexible update when one is available
                    if (appUpdateInfo.updateAvailability() == 2
                            && appUpdateInfo.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(0))
                    ) {
                        try {
                            appUpdateManager.registerListener(installStateListener);
                            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 0, HomeActivity.this, 1);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            // Both callbacks run on the main thread, so the UI work they start happens on the UI
            // thread.
            addOnSuccessListener.addOnSuccessListener(TaskExecutors.MAIN_THREAD, successListener);
            addOnSuccessListener.addOnFailureListener(TaskExecutors.MAIN_THREAD,
                    new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            e.printStackTrace();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            UpdateChecker updateChecker = new UpdateChecker(getApplicationContext(), this);
            updateChecker.execute();
        }
    }

    /**
     * Does nothing when isMandatory is false. Otherwise it shows a non-cancelable dialog whose
     * positive and negative buttons are backed by a RateAppDialogListener and an
     * ExitDialogListener, both built on this activity.
     */
    public void showUpdateDialog(boolean isMandatory) {
        if (isMandatory) {
            String title = getResources().getString(com.fennotro.patil_recharge.R.string.app_name);
            String subTitle = getResources().getString(R.string.app_update_available);

            String yesText = getResources().getString(R.string.update_now);
            RateAppDialogListener yesListener = new RateAppDialogListener(this);
            DialogButton yesButton = new DialogButton(yesText, R.drawable.ic_baseline_exit_to_app_24, yesListener);

            String noText = getResources().getString(R.string.no);
            ExitDialogListener noListener = new ExitDialogListener(this);
            DialogButton noButton = new DialogButton(noText, R.drawable.ic_baseline_close_24, noListener);

            MaterialDialog confirmationDialog = new MaterialDialog.Builder(this).setTitle(title).setMessage(subTitle).setCancelable(false).setPositiveButton(yesButton.getTitle(), yesButton.getIcon(), yesButton.getOnClickListener()).setNegativeButton(noButton.getTitle(), noButton.getIcon(), noButton.getOnClickListener()).build();
            confirmationDialog.show();
        }
    }

    /**
     * Builds the add-money chooser from the add_money_dialog layout: each method's row is shown or
     * removed according to its flag and gets its message text. The bank-transfer row has no flag,
     * so it keeps the visibility the layout gives it. A null flag throws NullPointerException when
     * it is unboxed in its if.
     */
    public final void showAddMoneyDialog(Boolean isShowUPI, Boolean isShowUPIApps, Boolean isShowPaymentGateway,
                                    Boolean isShowICICI, Boolean isShowCollectAndPay, String upiMessage,
                                    String upiAppMessage, String pgMessage, String iciciMessage) {
        AlertDialog.Builder b = new AlertDialog.Builder(HomeActivity.this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.add_money_dialog, null);

        RoundRectView upiLayout = dialogView.findViewById(R.id.upi_layout);
        RoundRectView bankTransferLayout = dialogView.findViewById(R.id.bank_layout);
        RoundRectView upiAppsLayout = dialogView.findViewById(R.id.upi_apps_layout);
        RoundRectView paymentGatewayLayout = dialogView.findViewById(R.id.payment_gateway_layout);
        RoundRectView iciciLayout = dialogView.findViewById(R.id.icici_layout);
        RoundRectView collectAndPayLayout = dialogView.findViewById(R.id.collect_pay_request_layout);

        TextView tvUPIMsg = dialogView.findViewById(R.id.tvUPIMsg);
        TextView tvBankMsg = dialogView.findViewById(R.id.tvBankMsg);
        TextView tvUPIAppMsg = dialogView.findViewById(R.id.tvUPIAppMsg);
        TextView tvPaymentGatewayMsg = dialogView.findViewById(R.id.tvPaymentGatewayMsg);
        TextView tvICICIMsg = dialogView.findViewById(R.id.tvICICIMsg);

        tvUPIMsg.setText(upiMessage);
        tvUPIAppMsg.setText(upiAppMessage);
        tvPaymentGatewayMsg.setText(pgMessage);
        tvICICIMsg.setText(iciciMessage);

        if (isShowUPI) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        if (isShowUPIApps) {
            upiAppsLayout.setVisibility(View.VISIBLE);
        } else {
            upiAppsLayout.setVisibility(View.GONE);
        }

        if (isShowPaymentGateway) {
            paymentGatewayLayout.setVisibility(View.VISIBLE);
        } else {
            paymentGatewayLayout.setVisibility(View.GONE);
        }

        if (isShowICICI) {
            iciciLayout.setVisibility(View.VISIBLE);
        } else {
            iciciLayout.setVisibility(View.GONE);
        }

        if (isShowCollectAndPay) {
            collectAndPayLayout.setVisibility(View.VISIBLE);
        } else {
            collectAndPayLayout.setVisibility(View.GONE);
        }

        // The custom view is set before create so it becomes the dialog's content.
        b.setView(dialogView);
        final AlertDialog addMoneyDialog = b.create();
        // A transparent window background lets the layout's rounded row shapes show without the
        // default dialog frame.
        Objects.requireNonNull(addMoneyDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        addMoneyDialog.show();

        // Listeners are attached after show, and each receives the dialog along with the activity;
        // every row gets one, including rows hidden above.
        upiLayout.setOnClickListener(new AddMoneyClickListener(HomeActivity.this, addMoneyDialog));
        bankTransferLayout.setOnClickListener(new FundRequestClickListener(HomeActivity.this, addMoneyDialog));
        upiAppsLayout.setOnClickListener(new UpiAppClickListener(HomeActivity.this, addMoneyDialog));
        paymentGatewayLayout.setOnClickListener(new AddMoneyPgClickListener(HomeActivity.this, addMoneyDialog));
        iciciLayout.setOnClickListener(new AddMoneyIciciClickListener(HomeActivity.this, addMoneyDialog));
        collectAndPayLayout.setOnClickListener(new CollectPayRequestClickListener(HomeActivity.this, addMoneyDialog));

        ViewUtils.applyClickEffect(upiLayout, bankTransferLayout, upiAppsLayout, paymentGatewayLayout, iciciLayout,
                collectAndPayLayout);
    }

    /**
     * Handles only successful replies, dispatching on pendingRequestType; error replies are
     * dropped without any message. compareTo compares the Integer values, whereas == on two boxed
     * Integers would compare object references.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (pendingRequestType.compareTo(whatsappRequest) == 0) {
               try {
                    // A reply without whatsapp_support throws JSONException, which is only logged,
                    // so no chat opens.
                    JSONObject jObject = new JSONObject(response);
                    String whatsAppSupport = jObject.getString("whatsapp_support");
                    openWhatsappChat(whatsAppSupport);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (pendingRequestType.compareTo(shareRequest) == 0) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    String refer_code = jObject.getString("refer_code");
                    // An empty referral code gives a warning toast and no link is built.
                    if (refer_code.equals("")) {
                        Integer messageType = MessageType.WARNING;
                        String message = getResources().getString(R.string.refer_code_not_generated_for_your_account);
                        AppUtils.showToast(this, messageType, message);
                    } else {
                        JSONObject jConditionObject = jObject.getJSONObject("conditions");
                        String refer_image = jConditionObject.getString("refer_image");
                        String refer_message = jConditionObject.getString("refer_message");

                        // Both numbers come as strings, and either one that cannot be parsed
                        // becomes 0. Example: max_refer "10" with refer_count "10" gives 10 < 10,
                        // false, so the limit toast shows; refer_count "abc" with max "10" gives 0
                        // < 10 and a link is built; an empty max gives 0, so no count passes.
                        String strMax = jConditionObject.getString("max_refer");
                        String strCount = jObject.getString("refer_count");

                        int max = 0;
                        int count = 0;

                        try {
                            max = Integer.parseInt(strMax);
                        } catch (Exception e) {
                            max = 0;
                        }

                        try {
                            count = Integer.parseInt(strCount);
                        } catch (Exception e) {
                            count = 0;
                        }

                        if (count < max) {
                            createReferralLink(refer_code, refer_image, refer_message);
                        } else {
                            Integer messageType = MessageType.ERROR;
                            String message = getResources().getString(R.string.you_have_exceeded_max_referrals);
                            AppUtils.showToast(this, messageType, message);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (pendingRequestType.compareTo(supportRequest) == 0) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    String customerSupport = jObject.getString("customer_support");
                    String whatsAppSupport = jObject.getString("whatsapp_support");
                    String supportEmail = jObject.getString("support_email");

                    // Keeps only the first of several comma-separated numbers: "1800 123, 1800
                    // 456" becomes "1800 123".
                    if (customerSupport.contains(","))
                        customerSupport = customerSupport.split(",")[0].trim();

                    LayoutInflater inflater = LayoutInflater.from(HomeActivity.this);
                    View popupView = inflater.inflate(R.layout.support_popup, null);

                    TextView tvCustomerSupport = popupView.findViewById(R.id.tvCustomerSupport);
                    TextView tvWhatsAppSupport = popupView.findViewById(R.id.tvWhatsAppSupport);
                    TextView tvSupportEmail = popupView.findViewById(R.id.tvSupportEmail);
                    ImageView ivClose = popupView.findViewById(R.id.ivClose);

                    tvCustomerSupport.setText(customerSupport);
                    tvWhatsAppSupport.setText(whatsAppSupport);
                    tvSupportEmail.setText(supportEmail);

                    // Only the WhatsApp field gets TextCopyClickListener; the phone and email
                    // fields are plain text.
                    tvWhatsAppSupport.setOnClickListener(new TextCopyClickListener(HomeActivity.this,
                            tvWhatsAppSupport));

                    // Screen bounds of the container, used to place the popup
                    Rect rect = null;
                    // Builds the container's on-screen box. Example: a container at screen
                    // position (0, 210) with size 1080×1650 gives a rect from (0, 210) to (1080,
                    // 1860).
                    if (rootContainer != null) {
                        try {
                            int[] location = new int[2];
                            rootContainer.getLocationOnScreen(location);

                            rect = new Rect();
                            rect.left = location[0];
                            rect.top = location[1];
                            rect.right = rect.left + rootContainer.getWidth();
                            rect.bottom = rect.top + rootContainer.getHeight();
                        } catch (NullPointerException ignored) {}
                    }

                    PopupWindow popupWindow = new PopupWindow(HomeActivity.this);
                    popupWindow.setContentView(popupView);
                    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // With TOP|LEFT gravity the two offsets are screen coordinates for the popup's
                    // top-left corner, here the container's bottom-right corner; supportFab only
                    // supplies the window token.
                    popupWindow.showAtLocation(supportFab, Gravity.TOP | Gravity.LEFT, rect.right, rect.bottom);

                    // The close icon dismisses the popup through PopupDismissListener.
                    ivClose.setOnClickListener(new PopupDismissListener(HomeActivity.this, popupWindow));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Setup order matters: the static views and rootContainer are assigned first, then navigation
     * is bound, then the update check runs, and the floating buttons get their listeners last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_drawer_view);

        // The header at index 0 of the drawer's NavigationView holds the customer name and profile
        // picture views.
        View header = navigationView.getHeaderView(0);
        customerNameView = header.findViewById(R.id.tvCustomerName);
        profileImage = header.findViewById(R.id.civProfile);

        bottomNav = findViewById(R.id.nav_view);
        customBottomNav = findViewById(R.id.custom_nav_view);

        rootContainer = findViewById(R.id.container);

        bankingFab = findViewById(R.id.fabBanking);
        ImageView dummyImageView = findViewById(R.id.imageView);
        supportFab = findViewById(R.id.fabSupport);

        dummyImageView.setVisibility(View.GONE);

        Intent intent = getIntent();
        // When the extra is present, the notifications screen is opened once navigation setup is
        // done.
        if (intent.hasExtra("IsNotification")) {
            fromNotification = intent.getBooleanExtra("IsNotification", false);
        }

        // The listed destinations are treated as top level, so the toolbar shows no Up arrow on
        // any of them.
        AppBarConfiguration.Builder appBarConfigurationBuilder =
                new AppBarConfiguration.Builder(
                        R.id.navigation_home, R.id.navigation_reports, R.id.navigation_profile,
                        R.id.navigation_settings, R.id.navigation_notifications, R.id.navigation_ecommerce,
                        R.id.navigation_ecommerce_new, R.id.navigation_home1, R.id.navigation_home_new);
        AppBarConfiguration appBarConfiguration = appBarConfigurationBuilder.build();

        // Looks up the nav host view and its NavController
        View navHostView;
        // On API 28 and later requireViewById throws if the id is missing; the older branch
        // repeats that check by hand, so both levels fail the same way before findNavController
        // runs.
        if (Build.VERSION.SDK_INT >= 28) {
            navHostView = requireViewById(R.id.nav_host_fragment);
        } else {
            navHostView = findViewById(R.id.nav_host_fragment);
            if (navHostView == null) {
                throw new IllegalArgumentException("ID does not reference a View inside this Activity");
            }
        }
        NavController navController = Navigation.findNavController(navHostView);
        if (navController == null) {
            throw new IllegalStateException("Activity " + this + " does not have a NavController set on 2131362669");
        }
        // The toolbar title and Up button now follow the controller's current destination.
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        // Only the custom bottom bar, a BottomNavigationView subtype, is bound to the controller;
        // bottomNav is looked up but not attached here.
        BottomNavigationView navigationSelectedListener = customBottomNav;
        NavigationUI.setupWithNavController(navigationSelectedListener, navController);

        if (fromNotification) {
            // Request code 678 matches onActivityResult, which clears the badge when that screen
            // returns RESULT_OK.
            startActivityForResult(new Intent(HomeActivity.this, NotificationsActivity.class), 678);
        }

        // Update checks run only for Play Store installs; otherwise no manager is created, and
        // onResume's calls on it throw into its catch.
        if (AppUtils.isInstalledFromPlayStore(this)) {
            try {
                mandatoryUpdate = FirebaseRemoteConfig.getInstance().getBoolean("mandatory_update_enabled");
            } catch (Exception e) {
                e.printStackTrace();
                mandatoryUpdate = true;
            }

            if (mandatoryUpdate) {
                try {
                    // The mandatory path hands the info result to AppUpdateSuccessListener and
                    // AppUpdateFailureListener; if this setup throws, the flexible checkAppUpdate
                    // is tried instead.
                    appUpdateManager = AppUpdateManagerFactory.create(this);
                    Task<AppUpdateInfo> addOnSuccessListener = appUpdateManager.getAppUpdateInfo();
                    AppUpdateSuccessListener successListener = new AppUpdateSuccessListener(this);
                    addOnSuccessListener.addOnSuccessListener(TaskExecutors.MAIN_THREAD, successListener);
                    addOnSuccessListener.addOnFailureListener(TaskExecutors.MAIN_THREAD, new AppUpdateFailureListener(this));
                } catch (Exception e) {
                    e.printStackTrace();
                    checkAppUpdate();
                }
            } else {
                checkAppUpdate();
            }
        }

        bankingFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cached flags let the money-transfer screen open without a round trip; otherwise
                // a ServiceCheckRequest with empty params reports back through onServiceStatus on
                // this activity.
                if (FlagEntry.findFlag("DMT", serviceStatuses) || FlagEntry.findFlag("AePS", serviceStatuses)) {
                    startActivity(new Intent(HomeActivity.this, MoneyTransferAEPS.class));
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    ServiceCheckRequest request = new ServiceCheckRequest(
                            HomeActivity.this,
                            HomeActivity.this, params, HomeActivity.this, true);
                    request.submitServiceCheck();
                }
            }
        });

        supportFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before sending so onResponse builds the support popup from the reply.
                pendingRequestType = supportRequest;
                new ApiRequest(HomeActivity.this, HomeActivity.this, ApiUrls.supportDetailsUrl, new HashMap<>(),
                        HomeActivity.this, true).send();
            }
        });

        // Set only after setup completes, so it remains false for a first instance whose onCreate
        // threw earlier.
        isActive = true;

        ViewUtils.applyClickEffect(bankingFab, supportFab);
    }

    /**
     * Runs when the menu is first built and again after each invalidateOptionsMenu in onResume, so
     * the badge field is rebound to the newly inflated action view every time.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        final MenuItem menuItem = menu.findItem(R.id.action_notification);

        View actionView = menuItem.getActionView();
        notificationBadge = actionView.findViewById(R.id.notification_badge);
        // The text is set first because updateNotificationBadge decides visibility from the text,
        // not from notificationCount.
        notificationBadge.setText(notificationCount);

        updateNotificationBadge();

        // A custom action view takes taps itself, so this forwards them to onOptionsItemSelected
        // to reach the notifications branch.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * loadNotifications refreshes the count before invalidateOptionsMenu rebuilds the menu that
     * copies it into the badge; swapping the two would show the previous count.
     */
    @Override
    public void onResume() {
        super.onResume();

        loadNotifications();

        invalidateOptionsMenu();

        try {
            // Uses the manager created in onCreate or checkAppUpdate; if none was created, the
            // call throws and the catch below absorbs it, so resume carries on.
            if (mandatoryUpdate) {
                Task<AppUpdateInfo> addOnSuccessListener = appUpdateManager.getAppUpdateInfo();
                OnSuccessListener<AppUpdateInfo> successListener = new OnSuccessListener<AppUpdateInfo>() {
                    @Override
                    public void onSuccess(AppUpdateInfo appUpdateInfo) {
                        // Resumes an immediate update that is already in progress
                        if (appUpdateInfo.updateAvailability() == 3) {
                            try {
                                // Reopens the flow as type 1 with request code 1, the same code
                                // the flexible path uses, which onActivityResult does not act on.
                                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1, HomeActivity.this, 1);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                addOnSuccessListener.addOnSuccessListener(TaskExecutors.MAIN_THREAD, successListener);
            } else {
                // The flexible branch finds a download that finished while onPause had removed
                // installStateListener.
                Task<AppUpdateInfo> addOnSuccessListener = appUpdateManager.getAppUpdateInfo();
                OnSuccessListener<AppUpdateInfo> successListener = new OnSuccessListener<AppUpdateInfo>() {
                    @Override
                    public void onSuccess(AppUpdateInfo appUpdateInfo) {
                        // An update was downloaded while the app was away
                        if (appUpdateInfo.installStatus() == 11) {
                            showUpdateSnackbar(HomeActivity.this);
                        }
                    }
                };
                addOnSuccessListener.addOnSuccessListener(TaskExecutors.MAIN_THREAD, successListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards to showAddMoneyDialog but passes false for the payment gateway, so that row is
     * hidden whatever the status says; isShowBharat is not passed on.
     */
    @Override
    public void onPgwStatus(Boolean isShowUPI, Boolean isShowUPIApps, Boolean isShowPaymentGateway, Boolean isShowICICI, Boolean isShowCollectAndPay, Boolean isShowBharat, String upiMessage, String upiAppMessage, String pgMessage, String iciciMessage) {
        showAddMoneyDialog(isShowUPI, isShowUPIApps, false, isShowICICI, isShowCollectAndPay, upiMessage, upiAppMessage, pgMessage, iciciMessage);
    }

    /**
     * Parses the JSON array stored under "notif" in notif_pref: it counts entries whose is_read is
     * false and opens a cashback dialog for each CASHBACK entry whose is_cashback_shown is false.
     * A missing key or any JSON error leaves the count at 0, because the count is only taken after
     * the loop. Example: three entries, two unread, one unshown cashback give "2" and one dialog.
     */
    public void loadNotifications() {
        int notifCount = 0;

        SharedPreferences sp = getSharedPreferences("notif_pref", Context.MODE_PRIVATE);
        if (sp.contains("notif")) {
            String notifications = sp.getString("notif", "0");

            try {
                JSONArray notifications_array = new JSONArray(notifications);
                JSONArray unread_array = new JSONArray();

                for (int i = 0; i < notifications_array.length(); i++) {
                    JSONObject obj = notifications_array.getJSONObject(i);

                    boolean isRead = obj.getBoolean("is_read");
                    if (!isRead) {
                        unread_array.put(obj);
                    }

                    String strTitle = obj.getString("notif_title");
                    if (strTitle.equals("CASHBACK")) {
                        Boolean isCashbackShown = obj.getBoolean("is_cashback_shown");
                        if (!isCashbackShown) {
                            int id = obj.getInt("id");
                            String strMessage = obj.getString("notif_body");

                            AppUtils.showCashbackDialog(this,this, strTitle,
                                    strMessage, id);
                        }
                    }
                }

                notifCount = unread_array.length();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        notificationCount = String.valueOf(notifCount);
    }
    /**
     * Prefixes 91 to the number: a mobile value of 9000000000 yields phone=919000000000. The
     * chooser has an empty title.
     */
    public final void openWhatsappChat(String mobile) {
        String uri = "https://api.whatsapp.com/send?phone=91" + mobile;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        startActivity(Intent.createChooser(intent, ""));
    }
    /**
     * Locks the drawer closed so a swipe cannot open it; no code in this class unlocks it again.
     */
    public void lockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
    /**
     * Reads the count back from the badge text; empty or non-numeric text counts as 0 and hides
     * the badge, while "3" shows it. Before the menu exists this does nothing.
     */
    public final void updateNotificationBadge() {
        if (notificationBadge != null) {
            int val = 0;
            try {
                val = Integer.parseInt(notificationBadge.getText().toString().trim());
            } catch (Exception e) {
                val = 0;
            }

            if (val == 0) {
                notificationBadge.setVisibility(View.GONE);
            } else {
                notificationBadge.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Both flags map to DMT_AND_AEPS, a single flag to its own type, and MoneyTransferRequest gets
     * that type plus the string form of responseCode76; with neither flag the instructions screen
     * opens instead.
     */
    @Override
    public void onServiceStatus(boolean isDMTActive, boolean isAePSActive) {
        Intent intent;

        if (isDMTActive || isAePSActive) {
            Integer requestType = 0;

            if (isDMTActive && isAePSActive) {
                requestType = RequestType.DMT_AND_AEPS;
            } else if (isDMTActive) {
                requestType = RequestType.DMT;
            } else if (isAePSActive) {
                requestType = RequestType.AePS;
            }

            intent = new Intent(HomeActivity.this, MoneyTransferRequest.class);
            intent.putExtra("Response", ResponseCode.responseCode76.toString());
            intent.putExtra("RequestType", requestType);
        } else {
            intent = new Intent(HomeActivity.this, MoneyTransferInstructions.class);
        }

        startActivity(intent);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on code 678 with RESULT_OK, zeroing and hiding the badge; results for update
        // flows, which use code 1, fall through with no action.
        if (requestCode != 1 && requestCode == 678 && resultCode == RESULT_OK) {
            notificationBadge.setText("0");
            updateNotificationBadge();
        }
    }

    /**
     * Back walks profile to reports to settings to home, and on home asks to exit; any other tab
     * ignores back, and super is never called, so the default finish does not happen.
     */
    @Override
    public void onBackPressed() {
        int resID = customBottomNav.getSelectedItemId();

        switch (resID) {
            case R.id.navigation_profile:
                customBottomNav.setSelectedItemId(R.id.navigation_reports);
                break;
            case R.id.navigation_reports:
                customBottomNav.setSelectedItemId(R.id.navigation_settings);
                break;
            case R.id.navigation_settings:
                customBottomNav.setSelectedItemId(R.id.navigation_home);
                break;
            case R.id.navigation_home:
                showExitDialog();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.miWhatsappSupport) {
            pendingRequestType = whatsappRequest;
            new ApiRequest(HomeActivity.this, HomeActivity.this, ApiUrls.supportDetailsUrl,
                    new HashMap<>(), HomeActivity.this, true).send();
        } else if (item.getItemId() == R.id.action_notification) {
            startActivityForResult(new Intent(HomeActivity.this, NotificationsActivity.class),
                    678);
        } else if (item.getItemId() == R.id.miShare) {
            pendingRequestType = shareRequest;

            new ApiRequest(HomeActivity.this, HomeActivity.this, ApiUrls.referDetailsUrl,
                    new HashMap<>(), HomeActivity.this, true).send();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (!mandatoryUpdate && appUpdateManager != null) {
            appUpdateManager.unregisterListener(installStateListener);
        }
    }

    /**
     * Restores the static session values saved below; the framework calls this only when a saved
     * bundle exists, after onStart.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        AppUtils.customerId = savedInstanceState.getString("USER_ID");
        AppUtils.commonToken = savedInstanceState.getString("TOKEN");
        serviceStatuses = (ArrayList<FlagEntry>) savedInstanceState.getSerializable("SERVICE_STATUS");
    }

    /**
     * The static session values go into the bundle before super, so they come back after the
     * process is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("USER_ID", AppUtils.customerId);
        outState.putString("TOKEN", AppUtils.commonToken);
        outState.putSerializable("SERVICE_STATUS", serviceStatuses);
        super.onSaveInstanceState(outState);
    }
}
