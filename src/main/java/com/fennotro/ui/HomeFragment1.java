/*
 * Runs the home screen: wallet balance, profile, service tiles, news ticker, pop-up alert image,
 * slider, recharge totals and add-money and AePS settlement dialogs. Each resume asks for the
 * wallet balance. When the loaded flag is set, the balance reply triggers the home details
 * request. That reply fills the profile, rebuilds the shared HomeActivity.serviceStatuses flags,
 * builds the grid, then asks for the recharge summary and KYC details. Every reply comes into
 * onResponse, which picks its branch by the requestState each sender sets just before sending. Add
 * money goes through PgwStatusCallback to onPgwStatus, and the banking card may go through
 * ServiceCheckRequest to onServiceStatus.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.facebook.shimmer.ShimmerFrameLayout;
import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.fennotro.HomeActivity;
import com.fennotro.NewsList;
import com.fennotro.patil_recharge.R;
import com.fennotro.wallet.QRActivity;
import com.fennotro.wallet.money_transfer.MoneyTransferAEPS;
import com.fennotro.wallet.money_transfer.MoneyTransferInstructions;
import com.fennotro.wallet.money_transfer.MoneyTransferRequest;
import com.fennotro.wallet.money_transfer.aeps.AEPSBeneficiaries;
import com.fennotro.wallet.money_transfer.aeps.SettlementTransfer;

import app.ui.listeners.AppConstants;
import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.CartItem;
import app.common.CodeLabel;
import app.common.CustomerDetails;
import app.common.FlagEntry;
import app.common.KycResponseHandler;
import app.common.MessageType;
import app.common.RequestType;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.SaveCallback;
import app.common.ServiceCheckRequest;
import app.common.ServiceStatusListener;
import app.common.SettlementType;
import app.common.ViewUtils;
import app.ecommerce.product.HtmlImageGetter;
import app.listeners.home.AddMoneyClickListener;
import app.listeners.home.AddMoneyIciciFragmentListener;
import app.listeners.home.AddMoneyPgClickListener;
import app.listeners.home.DismissAndCollectPayListener;
import app.listeners.home.DismissDialogClickListener;
import app.listeners.home.FundRequestClickListener;
import app.listeners.home.HomeGridZLayoutListener;
import app.listeners.home.HomeSliderImageLoader;
import app.listeners.home.SelectUpiAppClickListener;
import app.listeners.home.ServiceClickListener;
import app.payment.callback.PgwStatusCallback;
import app.payment.callback.PgwStatusListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Implements four callback interfaces so that ApiRequest, KycResponseHandler, ServiceCheckRequest
 * and PgwStatusCallback can all report back to the same instance, which holds the views they
 * update.
 */
public class HomeFragment1 extends Fragment implements ResponseListener, SaveCallback, ServiceStatusListener, PgwStatusListener {

    public ImageView photo;
    public TextView walletBalance, memberName, mobileNumber, email, successTotal, pendingTotal, failedTotal, earning, news;
    public LinearLayout addMoneyLayout, aepsSettlementLayout, qrLayout;
    public CardView bankingCard;
    public ShimmerFrameLayout shimmerView;
    public GridLayout servicesGrid;
    public CarouselView carousel;

    /**
     * Holds the code of the request whose reply onResponse expects next. A reply is routed by
     * whatever value this holds when it arrives, so it must be set before each send. The starting
     * 0 matches no branch, so a reply that comes before anything is set is ignored.
     */
    public Integer requestState = 0;
    /**
     * Distinct codes 1 to 7 stored in requestState and compared with compareTo in onResponse.
     * REQUEST_PAN and REQUEST_INSURANCE are handled there but are not set anywhere in this class.
     */
    public final Integer
        REQUEST_PROFILE = 1, REQUEST_BALANCE = 2, REQUEST_PAN = 3, REQUEST_INSURANCE = 4, REQUEST_RECHARGE_SUMMARY = 5,
        REQUEST_AEPS_SETTLEMENT = 6, REQUEST_AEPS_REGISTER = 7;

    // loaded: the next balance response also requests the profile details
    public Boolean loaded = false, pendingFlag = false;

    /**
     * Set in onAttach and cleared in onDetach. The async tasks and callbacks check it for null, so
     * they do not touch views or call requireContext once the fragment has left its activity.
     */
    public Context context;

    /**
     * Ticker entries whose alert_type is "1". The list is replaced on every home details reply and
     * is handed whole to the news list screen when the ticker is tapped.
     */
    public ArrayList<CartItem> notifications = new ArrayList<CartItem>();

    /**
     * Compared with the result of Integer.compareTo, which returns 0 only when both codes are
     * equal.
     */
    public static final int ZERO = 0;

    /**
     * On a true status, and only while attached and when the session has a non-blank photo file
     * name, downloads that file from the image base URL into the profile photo view.
     */
    @Override
    public void onSaved(Boolean status) {
        if(status && context != null && !AppUtils.userSession.photoFile.trim().equals("")) {
            new BalanceImageTask().execute(AppConstants.IMAGE_BASE_URL + AppUtils.userSession.photoFile);
        }
    }

    /**
     * Downloads an image URL off the main thread and puts the result into the ImageView it was
     * built with.
     */
    public class ImageViewTask extends AsyncTask<String, Void, Bitmap> {

        public ImageView imageView;

        public ImageViewTask(ImageView imageView) {
            this.imageView = imageView;
        }

        /**
         * Opens the URL through the Firebase Performance wrapper so the download is traced, and
         * decodes the stream. Any failure, including a bad URL or an undecodable body, is printed
         * and gives a null bitmap.
         */
        @Override
        protected Bitmap doInBackground(String... args) {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(new URL(args[0])));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The download can finish after the fragment has detached, so the view is only touched
            // while a context is held. A null bitmap from a failed download clears the image.
            if (context != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Downloads the server's alert image and shows it in a dialog that only its close icon can
     * dismiss.
     */
    public class AlertImageTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... args) {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(new URL(args[0])));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (context != null) {
                // requireContext is safe to call here only because context was checked non-null on
                // the line above.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireContext());
                View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.alert_image, null);

                ImageView closeIV = dialogView.findViewById(R.id.ivClose);
                ImageView alert = dialogView.findViewById(R.id.imageView);

                dialogBuilder.setView(dialogView);
                // Back presses and outside taps do not close the dialog, so the close icon handler
                // is the only way out.
                dialogBuilder.setCancelable(false);
                AlertDialog alertDialog = dialogBuilder.create();
                // A transparent window background lets the layout's own shape show instead of the
                // default dialog panel.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();

                alert.setImageBitmap(bitmap);

                closeIV.setOnClickListener(new DismissDialogClickListener(this, alertDialog));

                // The home details branch only starts this task while HomeActivity.isActive is
                // true. Clearing it once the alert is shown keeps later home details replies, for
                // example after the next resume, from showing the alert again.
                HomeActivity.isActive = false;
            }
        }
    }

    /**
     * Downloads the profile photo and sets it on the photo view, skipping the view if the fragment
     * has detached.
     */
    public class BalanceImageTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... args) {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(new URL(args[0])));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (context != null) {
                photo.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Carries the context and tile list that loadServices builds, plus a reference back to this
     * fragment, to ServiceClickListener and HomeGridZLayoutListener. The resource argument is
     * accepted but not kept.
     */
    public class ServiceAdapter {
        public final HomeFragment1 fragment = HomeFragment1.this;

        public Context context;
        public ArrayList<CodeLabel> items;

        public ServiceAdapter(Context context, int resource, ArrayList<CodeLabel> items) {
            this.context = context;
            this.items = items;
        }

    }

    /**
     * Inflates the home layout, binds every view field and wires the click handlers. No network
     * call is made here; loading starts in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_home1, container, false);

        // onCreateView runs before onResume, so the balance request sent on resume finds loaded
        // true and follows up with the home details request. Each new view therefore gets its
        // profile and grid loaded once.
        loaded = true;

        photo = root.findViewById(R.id.ivPhoto);
        walletBalance = root.findViewById(R.id.tvWalletBalance);
        memberName = root.findViewById(R.id.tvMemberName);
        mobileNumber = root.findViewById(R.id.tvMobileNumber);
        email = root.findViewById(R.id.tvEmail);
        addMoneyLayout = root.findViewById(R.id.add_money_layout);
        aepsSettlementLayout = root.findViewById(R.id.aeps_settlement_layout);

        servicesGrid = root.findViewById(R.id.gvServices);

        shimmerView = root.findViewById(R.id.shimmer_view);

        successTotal = root.findViewById(R.id.tvSuccess);
        earning = root.findViewById(R.id.tvEarning);
        pendingTotal = root.findViewById(R.id.tvPending);
        failedTotal = root.findViewById(R.id.tvFailed);

        RoundRectView newsCV = root.findViewById(R.id.newsView);
        news = root.findViewById(R.id.tvNews);

        LinearLayout bannerLayout = root.findViewById(R.id.bannerLayout);

        bankingCard = root.findViewById(R.id.cvBanking);

        carousel = root.findViewById(R.id.carouselView);
        qrLayout = root.findViewById(R.id.qr_layout);

        // Hidden until loadServices finds a Money Transfer or AEPS service flag in the home
        // details reply.
        bankingCard.setVisibility(View.GONE);

        addMoneyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // PgwStatusCallback fetches the enabled add-money options and passes them to
                // onPgwStatus, which opens the dialog.
                new PgwStatusCallback(requireContext(), requireActivity(), ApiUrls.ADD_MONEY_OPTIONS, new HashMap<String, String>(), HomeFragment1.this, true).start();
            }
        });

        aepsSettlementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the AePS flag that the home details branch builds from aeps_status. If the
                // flag is off, only a toast is shown and no request is sent.
                if (FlagEntry.findFlag("AePS", HomeActivity.serviceStatuses)) {
                    // Must be set before send so the reply reaches the settlement branch of
                    // onResponse.
                    requestState = REQUEST_AEPS_SETTLEMENT;
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("mobile_number", AppUtils.encrypt(AppUtils.userSession.mobile));
                    new ApiRequest(requireContext(), requireActivity(), ApiUrls.AEPS_SETTLEMENT_STATUS, data, HomeFragment1.this, true).send();
                } else {
                    AppUtils.showToast(requireContext(), MessageType.DEFAULT, getResources().getString(R.string.service_not_active));
                }
            }
        });

        news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), NewsList.class);
                // Passes the ticker list from the last home details reply; it stays empty until
                // that reply has been parsed.
                intent.putExtra("NewsList", notifications);
                startActivity(intent);
            }
        });

        // A TextView that ellipsizes with a marquee only scrolls while it is selected.
        news.setSelected(true);

        bankingCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes straight to the money transfer screen when the DMT or AePS flag from the
                // customer details is on. Otherwise it asks the server, and the answer comes back
                // through onServiceStatus. The card's visibility is decided by different keys, the
                // Money Transfer and AEPS service codes.
                if (FlagEntry.findFlag("DMT", HomeActivity.serviceStatuses) || FlagEntry.findFlag("AePS", HomeActivity.serviceStatuses)) {
                    startActivity(new Intent(requireContext(), MoneyTransferAEPS.class));
                } else {
                    HashMap<String, String> params = new HashMap<String, String>();
                    new ServiceCheckRequest(requireContext(), requireActivity(), params, HomeFragment1.this, true).submitServiceCheck();
                }
            }
        });

        qrLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), QRActivity.class);
                startActivity(intent);
            }
        });

        // Applies the shared press feedback to all five clickable views in one call.
        ViewUtils.applyClickEffect(addMoneyLayout, aepsSettlementLayout, news, bankingCard, qrLayout);

        return root;
    }

    /**
     * Keeps the host context for the attachment checks made by the tasks and callbacks.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Casts the host to HomeActivity, so this fragment can only be hosted by that activity; any
     * other host throws ClassCastException here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((HomeActivity) getActivity()).lockDrawer();
    }

    /**
     * Clearing the context makes late replies and downloads skip their UI work.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    /**
     * Refreshes the balance on every resume. After the first home details reply has cleared
     * loaded, the balance is the only thing refreshed.
     */
    @Override
    public void onResume() {
        super.onResume();
        HashMap<String, String> data = new HashMap<String, String>();
        requestState = REQUEST_BALANCE;
        new ApiRequest(requireContext(), requireActivity(), ApiUrls.WALLET_BALANCE, data, this, false).send();
    }

    /**
     * Builds one tile for each active bill or recharge service, in the fixed order of the checks
     * below, and adds the tiles to the grid. It reads HomeActivity.serviceStatuses, so it must run
     * after the home details reply has filled that list.
     */
    public final void loadServices() {
        ArrayList<CodeLabel> serviceItems = new ArrayList<CodeLabel>();
        try {
            if (FlagEntry.findFlag("Prepaid-Mobile", HomeActivity.serviceStatuses)) {
                serviceItems.add(new CodeLabel(R.drawable.ic_baseline_phone_iphone_24, getResources().getString(R.string.prepaid)));
            }
            if (FlagEntry.findFlag("Postpaid-Mobile", HomeActivity.serviceStatuses)) {
                serviceItems.add(new CodeLabel(R.drawable.ic_postpaid, getResources().getString(R.string.postpaid)));
            }
            if (FlagEntry.findFlag("DTH", HomeActivity.serviceStatuses)) {
                serviceItems.add(new CodeLabel(R.drawable.ic_dth, getResources().getString(R.string.dth)));
            }
            if (FlagEntry.findFlag("Landline", HomeActivity.serviceStatuses)) {
                serviceItems.add(new CodeLabel(R.drawable.ic_landline, getResources().getString(R.string.landline)));
            }
            if (FlagEntry.findFlag("Electricity", HomeActivity.serviceStatuses)) {
                serviceItems.add(new CodeLabel(R.drawable.ic_electricity, getResources().getString(R.string.electricity)));
            }
            if (FlagEntry.findFlag("GAS", HomeActivity.serviceStatuses)) {
                serviceItems.add(new CodeLabel(R.drawable.gas, getResources().getString(R.string.gas)));
            }
            if (FlagEntry.findFlag("Insurance", HomeActivity.serviceStatuses)) {
                serviceItems.add(new CodeLabel(R.drawable.insurance, getResources().getString(R.string.insurance)));
            }
            if (FlagEntry.findFlag("BroadBand", HomeActivity.serviceStatuses)) {
                serviceItems.add(new CodeLabel(R.drawable.brodband, getResources().getString(R.string.broadband)));
            }
            // Shows the banking card when either code is active. These are service codes from the
            // services array, not the DMT and AePS flags built from the customer details.
            if (FlagEntry.findFlag("Money Transfer", HomeActivity.serviceStatuses) || FlagEntry.findFlag("AEPS", HomeActivity.serviceStatuses)) {
                bankingCard.setVisibility(View.VISIBLE);
            }
        } catch(Exception e) { e.printStackTrace(); }

        ServiceAdapter servicesAdapter = new ServiceAdapter(requireContext(), R.layout.service_view, serviceItems);

        // pad the grid with empty cells up to a full row of four
        if (serviceItems.size() % 4 != 0) {
            // Example: six tiles give 6 % 4 = 2, so lst = 4 - 2 = 2 empty cells and eight in all.
            // Eight tiles skip this block through the check above, which stops a full extra row of
            // four blanks.
            int lst = 4 - servicesAdapter.items.size() % 4, i;
            for (i = 0; i < lst; ++i) {
                servicesAdapter.items.add(new CodeLabel(0, ""));
            }
        }

        // With no tiles and no padding, nothing is inflated and no layout listener is attached.
        if (servicesAdapter.items.size() > 0) {
            for (int i = 0; i < servicesAdapter.items.size(); i++) {
                View view = LayoutInflater.from(servicesAdapter.context).inflate(R.layout.service_view, null);
                ImageView icon = view.findViewById(R.id.imageView);
                TextView tv = view.findViewById(R.id.tvService);

                final CodeLabel entry = servicesAdapter.items.get(i);
                icon.setImageResource(entry.code);
                tv.setText(entry.label);

                // Padding cells have code 0. INVISIBLE, unlike GONE, keeps their grid space so the
                // last row lines up with the full rows.
                if (entry.code == 0) {
                    view.setVisibility(View.INVISIBLE);
                }

                // Blank cells get a listener too, but an invisible view does not receive touches.
                view.setOnClickListener(new ServiceClickListener(servicesAdapter, entry));

                ViewUtils.applyClickEffect(view);

                servicesGrid.addView(view);
            }

            // The global layout listener runs after the grid has laid out its new children, and
            // receives the same adapter that holds the tile list.
            ViewTreeObserver vto = servicesGrid.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new HomeGridZLayoutListener(servicesAdapter));
        }
    }

    /**
     * Opens the add-money chooser. Each Boolean shows its row when true and removes it with GONE
     * when false. The bank row is always shown and has no message set.
     */
    public final void showAddMoneyDialog(Boolean showUpi, Boolean showUpiApps, Boolean showPaymentGateway, Boolean showICICI, Boolean showCollectPay, String upiCms, String upiAppsCms, String pgwCms, String iciciCms) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireContext());

        View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.add_money_dialog, null);

        RoundRectView upiLayout = dialogView.findViewById(R.id.upi_layout);
        RoundRectView bankLayout = dialogView.findViewById(R.id.bank_layout);
        RoundRectView upiAppsLayout = dialogView.findViewById(R.id.upi_apps_layout);
        RoundRectView pgwLayout = dialogView.findViewById(R.id.payment_gateway_layout);
        RoundRectView iciciLayout = dialogView.findViewById(R.id.icici_layout);
        RoundRectView collectPayLayout = dialogView.findViewById(R.id.collect_pay_request_layout);

        TextView tvUPIMsg = dialogView.findViewById(R.id.tvUPIMsg);
        TextView tvBankMsg = dialogView.findViewById(R.id.tvBankMsg);
        TextView tvUPIAppMsg = dialogView.findViewById(R.id.tvUPIAppMsg);
        TextView tvPaymentGatewayMsg = dialogView.findViewById(R.id.tvPaymentGatewayMsg);
        TextView tvICICIMsg = dialogView.findViewById(R.id.tvICICIMsg);

        // The messages are set even on rows that are hidden.
        tvUPIMsg.setText(upiCms);
        tvUPIAppMsg.setText(upiAppsCms);
        tvPaymentGatewayMsg.setText(pgwCms);
        tvICICIMsg.setText(iciciCms);

        if (showUpi) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        if (showUpiApps) {
            upiAppsLayout.setVisibility(View.VISIBLE);
        } else {
            upiAppsLayout.setVisibility(View.GONE);
        }

        if (showPaymentGateway) {
            pgwLayout.setVisibility(View.VISIBLE);
        } else {
            pgwLayout.setVisibility(View.GONE);
        }

        if (showICICI) {
            iciciLayout.setVisibility(View.VISIBLE);
        } else {
            iciciLayout.setVisibility(View.GONE);
        }

        if (showCollectPay) {
            collectPayLayout.setVisibility(View.VISIBLE);
        } else {
            collectPayLayout.setVisibility(View.GONE);
        }

        dialogBuilder.setView(dialogView);
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog is shown before the row handlers are attached. Each handler receives both
        // this fragment and the dialog.
        alertDialog.show();

        upiLayout.setOnClickListener(new AddMoneyClickListener(this, alertDialog));

        bankLayout.setOnClickListener(new FundRequestClickListener(this, alertDialog));

        upiAppsLayout.setOnClickListener(new SelectUpiAppClickListener(this, alertDialog));

        pgwLayout.setOnClickListener(new AddMoneyPgClickListener(this, alertDialog));

        iciciLayout.setOnClickListener(new AddMoneyIciciFragmentListener(this, alertDialog));

        collectPayLayout.setOnClickListener(new DismissAndCollectPayListener(this, alertDialog));

        ViewUtils.applyClickEffect(upiLayout, bankLayout, upiAppsLayout, pgwLayout, iciciLayout, collectPayLayout);
    }

    /**
     * Ignores failed requests and replies that arrive after detaching, then picks the branch that
     * matches requestState. Each branch catches its own parse errors, so a bad reply never crashes
     * the screen.
     */
    @Override
    public void onResponse(String response, boolean error) {
        if(!error && context != null) {
            if (requestState.compareTo(REQUEST_PROFILE) == ZERO) {
                // The shimmer shown while home details load is swapped back for the grid before
                // parsing, so a parse failure still leaves the grid visible.
                shimmerView.setVisibility(View.GONE);
                servicesGrid.setVisibility(View.VISIBLE);

                try {
                    // The flags are rebuilt only from this reply. DMT and AePS from the customer
                    // details come first, then the services array, then Refer & Earn. Screens that
                    // read the shared list see whatever has been added so far.
                    HomeActivity.serviceStatuses = new ArrayList<FlagEntry>();

                    JSONObject jsonObject = new JSONObject(response);
                    // getJSONObject and getString throw when a key is missing. That skips the rest
                    // of the parsing, but the summary and KYC requests after the catch still run.
                    JSONObject obj = jsonObject.getJSONObject("customer_details");

                    CustomerDetails customerDetails = new CustomerDetails();
                    customerDetails.firstName = obj.getString("first_name");
                    customerDetails.lastName = obj.getString("last_name");
                    customerDetails.customerDisplayId = obj.getString("customer_display_id");
                    customerDetails.mobile = obj.getString("mobile");
                    customerDetails.customerType = obj.getString("customer_type");

                    // The email is optional. Without it the session's email keeps its default from
                    // CustomerDetails.
                    if (obj.has("email")) {
                        customerDetails.email = obj.getString("email");
                    }

                    // Replaces the session object that other screens and the settlement requests
                    // read the mobile number and name from.
                    AppUtils.userSession = customerDetails;
                    // Tags crash reports with the customer display id and full name.
                    FirebaseCrashlytics.getInstance().setUserId(AppUtils.userSession.customerDisplayId);
                    FirebaseCrashlytics.getInstance().setCustomKey("user_name", AppUtils.userSession.firstName + " " + AppUtils.userSession.lastName);

                    memberName.setText(AppUtils.userSession.firstName + " " + AppUtils.userSession.lastName);
                    mobileNumber.setText(AppUtils.userSession.mobile);
                    email.setText(AppUtils.userSession.email);

                    if (obj.has("money_transfer_status")) {
                        // A status of "1" means enabled; any other value stores a false flag, not
                        // no flag.
                        FlagEntry serviceFlag = new FlagEntry("DMT", obj.getString("money_transfer_status").equals("1"));
                        HomeActivity.serviceStatuses.add(serviceFlag);
                    }
                    if (obj.has("aeps_status")) {
                        FlagEntry serviceFlag = new FlagEntry("AePS", obj.getString("aeps_status").equals("1"));
                        HomeActivity.serviceStatuses.add(serviceFlag);
                    }

                    JSONArray messages = jsonObject.getJSONArray("notifications");
                    notifications = new ArrayList<CartItem>();

                    String alertCms = "";

                    // An alert_type of "1" goes to the ticker. Any other type is treated as the
                    // pop-up alert image path, and when there are several the last one wins.
                    for (int i = 0; i < messages.length(); ++i) {
                        JSONObject notification = messages.getJSONObject(i);
                        if (notification.getString("alert_type").equals("1")) {
                            CartItem notificationEntry = new CartItem();
                            notificationEntry.htmlCode = notification.getString("html_code");
                            notifications.add(notificationEntry);
                        } else {
                            alertCms = notification.getString("html_code");
                        }
                    }

                    AppUtils.itemList = notifications;

                    // Joins the ticker entries with five tab characters between them; for example,
                    // entries A and B give "A", five tabs, then "B". No separator comes before the
                    // first entry.
                    String itemsText = "";
                    for (int i = 0; i < AppUtils.itemList.size(); ++i) {
                        if (!itemsText.equals("")) {
                            itemsText += "\t\t\t\t\t";
                        }
                        itemsText += AppUtils.itemList.get(i).htmlCode;
                    }
                    HtmlImageGetter imageGetter = new HtmlImageGetter(requireContext(), news);
                    Spanned newsText;
                    // API 24 added the flags argument; older versions use the older overload with
                    // the same image getter.
                    if (Build.VERSION.SDK_INT >= 24) {
                        newsText = Html.fromHtml(itemsText, Html.FROM_HTML_MODE_COMPACT, imageGetter, null);
                    } else {
                        newsText = Html.fromHtml(itemsText, imageGetter, null);
                    }
                    news.setText(newsText);

                    // isActive must be true for the alert to show; AlertImageTask clears it once
                    // the image is displayed.
                    if (HomeActivity.isActive) {
                        SharedPreferences preferences = requireContext().getSharedPreferences("image_pref", Context.MODE_PRIVATE);

                        // The alert shows when show_image is stored as true, or when the key has
                        // never been stored. It is skipped only when the key is stored as false,
                        // and always when there is no alert path.
                        if (preferences.contains("show_image") && Boolean.valueOf(preferences.getBoolean("show_image", false)) && !alertCms.equals("")) {
                            String alertImagePath = AppConstants.IMAGE_BASE_URL + alertCms;

                            new AlertImageTask().execute(alertImagePath);
                        } else if (!preferences.contains("show_image") && !alertCms.equals("")) {
                            String alertImagePath = AppConstants.IMAGE_BASE_URL + alertCms;

                            new AlertImageTask().execute(alertImagePath);
                        }
                    }

                    // Each service code becomes a flag that is true only when its status is "1".
                    JSONArray services = jsonObject.getJSONArray("services");
                    for (int i = 0; i < services.length(); ++i) {
                        JSONObject jsonService = services.getJSONObject(i);

                        String serviceCode = jsonService.getString("service");
                        Boolean flag = jsonService.getString("status").equals("1");
                        FlagEntry serviceFlag = new FlagEntry(serviceCode, flag);
                        HomeActivity.serviceStatuses.add(serviceFlag);
                    }

                    // Called only after the services array has been added to the flags it reads.
                    loadServices();

                    // Added after loadServices, so it is not among the tiles but is in the shared
                    // list for other screens.
                    JSONObject refObj = jsonObject.getJSONObject("refer_earn");
                    Boolean referStatus = refObj.getString("status").equals("1");
                    FlagEntry serviceFlag = new FlagEntry("Refer & Earn", referStatus);
                    HomeActivity.serviceStatuses.add(serviceFlag);

                    JSONArray sliders = jsonObject.getJSONArray("sliders");

                    ArrayList<String> images = new ArrayList<String>();
                    for (int i = 0; i < sliders.length(); ++i) {
                        JSONObject sliderObj = sliders.getJSONObject(i);
                        String imagePath = sliderObj.getString("slider_image");
                        images.add(imagePath);
                    }

                    // The carousel is only sized, given its loader and shown when at least one
                    // slider path came back.
                    if (images.size() > 0) {
                        carousel.setSize(images.size());

                        HomeSliderImageLoader imageLoader = new HomeSliderImageLoader(this, images);

                        carousel.setCarouselViewListener(imageLoader);

                        carousel.show();
                    }
                } catch(JSONException e) {
                    // Only JSON errors are caught here; other exceptions from the steps above
                    // reach the caller.
                    e.printStackTrace();
                }

                // Changing requestState here makes the next reply route to the summary branch. It
                // runs whether or not the parse above succeeded.
                requestState = REQUEST_RECHARGE_SUMMARY;
                new ApiRequest(requireContext(), requireActivity(), ApiUrls.RECHARGE_SUMMARY, new HashMap<String, String>(), this, false).send();

                // The KYC handler also receives this fragment as a callback.
                new KycResponseHandler(requireContext(), requireActivity(), this, false).fetchKycDetails();

                // From here on, balance replies on later resumes do not refetch the home details.
                loaded = false;
            } else if(requestState.compareTo(REQUEST_BALANCE) == ZERO) {
                // Shows the balance with two decimals, rounded half up. For example, "1234.5"
                // shows as 1234.50 and "12.345" as 12.35, and an unparsable value shows 0.00.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String balance = jsonObject.getString("balance");

                    BigDecimal number;
                    try {
                        number = new BigDecimal(balance);
                    } catch(Exception e) {
                        number = BigDecimal.ZERO;
                    }

                    walletBalance.setText(number.setScale(2, RoundingMode.HALF_UP).toPlainString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The home details request is chained off the balance reply, not sent alongside
                // it. This is because one requestState can route only one awaited reply.
                if (loaded) {
                    HashMap<String, String> data = new HashMap<String, String>();
                    requestState = REQUEST_PROFILE;

                    // The shimmer covers the grid until the home details branch hides it again.
                    shimmerView.setVisibility(View.VISIBLE);
                    servicesGrid.setVisibility(View.GONE);

                    new ApiRequest(requireContext(), requireActivity(), ApiUrls.HOME_DETAILS, data, this, false).send();
                }
            } else if (requestState.compareTo(REQUEST_PAN) == ZERO) {
                // Opens the URL from the pan field in whatever app handles ACTION_VIEW. A missing
                // field or no matching app is caught and printed.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Uri uri = Uri.parse(jsonObject.getString("pan"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestState.compareTo(REQUEST_INSURANCE) == ZERO) {
                // Same as the PAN branch, but reads the insurance field.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Uri uri = Uri.parse(jsonObject.getString("insurance"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestState.compareTo(REQUEST_RECHARGE_SUMMARY) == ZERO) {
                // Fills the success, failed and pending labels as the rupee string, the total and
                // then the count in brackets. The earnings label gets the commission total only.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject object = jsonObject.getJSONObject("success_recharge");

                    String count = object.getString("count");
                    String total = object.getString("total");

                    BigDecimal n1, n2;
                    try {
                        n1 = new BigDecimal(count);
                    } catch(Exception e) {
                        n1 = BigDecimal.ZERO;
                    }

                    try {
                        n2 = new BigDecimal(total);
                    } catch(Exception e) {
                        n2 = BigDecimal.ZERO;
                    }

                    // Example: total "1500" becomes 1500.00 after setScale, then 1.5E+3 after
                    // stripTrailingZeros, and toPlainString prints 1500, so with count "3" the
                    // label reads rupee, "1500 (3)". A total of "99.50" prints 99.5.
                    successTotal.setText(getResources().getString(R.string.rupee) + " " + n2.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + " (" + n1.stripTrailingZeros().toPlainString() + ")");

                    object = jsonObject.getJSONObject("failed_recharge");

                    count = object.getString("count");
                    total = object.getString("total");

                    try {
                        n1 = new BigDecimal(count);
                    } catch(Exception e) {
                        n1 = BigDecimal.ZERO;
                    }

                    try {
                        n2 = new BigDecimal(total);
                    } catch(Exception e) {
                        n2 = BigDecimal.ZERO;
                    }

                    failedTotal.setText(getResources().getString(R.string.rupee) + " " + n2.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + " (" + n1.stripTrailingZeros().toPlainString() + ")");

                    object = jsonObject.getJSONObject("pending_recharge");

                    count = object.getString("count");
                    total = object.getString("total");

                    try {
                        n1 = new BigDecimal(count);
                    } catch(Exception e) {
                        n1 = BigDecimal.ZERO;
                    }

                    try {
                        n2 = new BigDecimal(total);
                    } catch(Exception e) {
                        n2 = BigDecimal.ZERO;
                    }

                    pendingTotal.setText(getResources().getString(R.string.rupee) + " " + n2.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + " (" + n1.stripTrailingZeros().toPlainString() + ")");

                    // The commission object has only a total, so no count is shown for earnings.
                    object = jsonObject.getJSONObject("commission");

                    total = object.getString("total");
                    try {
                        n2 = new BigDecimal(total);
                    } catch(Exception e) {
                        n2 = BigDecimal.ZERO;
                    }

                    earning.setText(getResources().getString(R.string.rupee) + " " + n2.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());

                } catch (Exception e) {
                    // A missing object stops the parse, so the labels after it keep their previous
                    // text.
                    e.printStackTrace();
                }
            } else if (requestState.compareTo(REQUEST_AEPS_SETTLEMENT) == ZERO) {
                try {
                    // This reply is compared as a raw string; "1" means the user is registered for
                    // settlement, and anything else offers registration.
                    if (response.equals("1")) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireContext());

                        View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.settlement_menu, null);

                        RoundRectView rechargeLayout = dialogView.findViewById(R.id.recharge_layout);
                        RoundRectView dmtLayout = dialogView.findViewById(R.id.dmt_layout);
                        RoundRectView bankLayout = dialogView.findViewById(R.id.bank_layout);

                        // The settlement menu is shown without its DMT row.
                        dmtLayout.setVisibility(View.GONE);

                        dialogBuilder.setView(dialogView);
                        AlertDialog alertDialog = dialogBuilder.create();
                        // Each row dismisses the dialog before starting its screen. The settlement
                        // type extra tells SettlementTransfer which flow to run.
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        alertDialog.show();

                        rechargeLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                                Intent intent = new Intent(requireContext(), SettlementTransfer.class);
                                intent.putExtra("SettlementType", SettlementType.RECHARGE);
                                startActivity(intent);
                            }
                        });

                        dmtLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                                Intent intent = new Intent(requireContext(), SettlementTransfer.class);
                                intent.putExtra("SettlementType", SettlementType.DMT);
                                startActivity(intent);
                            }
                        });

                        bankLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                                startActivity(new Intent(requireContext(), AEPSBeneficiaries.class));
                            }
                        });

                        ViewUtils.applyClickEffect(rechargeLayout, dmtLayout, bankLayout);
                    } else {
                        // This status dialog keeps the default window background, unlike the menu.
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireContext());
                        View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.aeps_settlement_status, null);

                        Button registerBtn = dialogView.findViewById(R.id.btnRegister);

                        dialogBuilder.setView(dialogView);
                        AlertDialog alertDialog = dialogBuilder.create();
                        alertDialog.show();

                        registerBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();

                                // Set inside the click, immediately before the send, so the reply
                                // reaches the register branch. The name is the session's first and
                                // last names joined by a space, and it is encrypted like the
                                // mobile number.
                                requestState = REQUEST_AEPS_REGISTER;
                                HashMap<String, String> aepsDetails = new HashMap<String, String>();
                                aepsDetails.put("mobile_number", AppUtils.encrypt(AppUtils.userSession.mobile));
                                aepsDetails.put("name", AppUtils.encrypt(AppUtils.userSession.firstName + " " + AppUtils.userSession.lastName));
                                new ApiRequest(requireContext(), requireActivity(), ApiUrls.AEPS_SETTLEMENT_REGISTER, aepsDetails, HomeFragment1.this, true).send();
                            }
                        });

                        ViewUtils.applyClickEffect(registerBtn);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestState.compareTo(REQUEST_AEPS_REGISTER) == ZERO) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Both fields are required. The message is shown whatever the status, and only
                    // status "1" continues to the beneficiaries screen.
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    AppUtils.showToast(requireContext(), MessageType.DEFAULT, message);

                    if(status.equals("1")) {
                        startActivity(new Intent(requireContext(), AEPSBeneficiaries.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called by PgwStatusCallback with the server's add-money options. The upiIntent and
     * collect-pay values are ignored, and the gateway and ICICI messages are passed for rows that
     * stay hidden.
     */
    @Override
    public void onPgwStatus(Boolean upi, Boolean upiApps, Boolean pgw, Boolean icici, Boolean collectPay, Boolean upiIntent, String upiCms, String upiAppsCms, String pgwCms, String iciciCms) {
        // only the UPI and UPI app modes are offered from this screen
        Boolean hidden = false;
        showAddMoneyDialog(upi, upiApps, hidden, hidden, hidden, upiCms, upiAppsCms, pgwCms, iciciCms);
    }

    /**
     * Receives the ServiceCheckRequest answer from the banking card and does nothing after
     * detaching.
     */
    @Override
    public void onServiceStatus(boolean dmtStatus, boolean aepsStatus) {
        if (context != null) {
            Intent intent;
            if (dmtStatus || aepsStatus) {
                // Both active gives DMT_AEPS, and one active gives its own type. This block only
                // runs when at least one is true, so the starting 0 is always replaced.
                Integer productCode = 0;
                if (dmtStatus && aepsStatus) {
                    productCode = RequestType.DMT_AEPS;
                } else if (dmtStatus) {
                    productCode = RequestType.DMT;
                } else if (aepsStatus) {
                    productCode = RequestType.AEPS;
                }
                intent = new Intent(requireContext(), MoneyTransferRequest.class);
                // The request screen receives response code 76 as a string along with the product
                // type.
                intent.putExtra("Response", ResponseCode.responseCode76.toString());
                intent.putExtra("RequestType", productCode);
            } else {
                // When neither service is active, the instructions screen opens instead.
                intent = new Intent(requireContext(), MoneyTransferInstructions.class);
            }
            startActivity(intent);
        }
    }
}
