/*
 * Shows the home screen: wallet balance, profile, a notification ticker, a slider carousel and
 * tiles for recharge and bill-payment services. Each onResume asks for the balance. On the first
 * balance reply after onCreateView, a second request fetches customer details, notifications,
 * service flags and sliders, and populateServices then builds the grids from those flags.
 * currentRequest tells onResponse which reply it is parsing, and firstTime decides whether the
 * details request is chained. onAttach sets context and onDetach clears it, and the late callbacks
 * test it before touching views; image downloads run in the AsyncTask subclasses below.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AlertDialog;

import com.facebook.shimmer.ShimmerFrameLayout;
import io.github.florent37.shapeofview.shapes.CircleView;
import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.fennotro.HomeActivity;
import com.fennotro.NewsList;
import com.fennotro.patil_recharge.R;
import com.fennotro.recharge.DTHActivity;
import com.fennotro.recharge.Electricity;
import com.fennotro.recharge.Gas;
import com.fennotro.recharge.Insurance;
import com.fennotro.recharge.Landline;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.AddMoneyMenu;
import com.fennotro.wallet.QRActivity;
import com.fennotro.wallet.TransactionHistory;
import com.fennotro.wallet.WalletSummary;
import com.fennotro.wallet.money_transfer.MoneyTransferInstructions;
import com.fennotro.wallet.money_transfer.MoneyTransferRequest;

import app.ui.listeners.AppConstants;
import app.common.AppUtils;
import app.common.ApiRequest;
import app.common.ApiUrls;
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
import app.common.ServiceStatusListener;
import app.common.ViewUtils;
import app.ecommerce.product.HtmlImageGetter;
import app.payment.callback.PgwStatusCallback;
import app.payment.callback.PgwStatusListener;
import app.listeners.home.HomeNewSliderImageLoader;
import app.listeners.home.DialogDismissListener;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class HomeFragmentNew extends Fragment implements ResponseListener, SaveCallback, ServiceStatusListener, PgwStatusListener {

    /**
     * Set in onAttach and set back to null in onDetach. A null value means the fragment is
     * detached, so network and download callbacks that arrive late test it and skip their view
     * updates.
     */
    public Context context;

    /**
     * Holds the code of the last request sent. onResponse compares it with GET_APP_DATA or
     * GET_DETAILS to choose how to parse the reply, so it must be assigned before each send.
     * Because there is one field, a new request overwrites the code of one still in flight.
     */
    public Integer currentRequest = 0;
    /**
     * These codes are compared with compareTo, which checks the Integer values rather than object
     * identity.
     */
    public final Integer GET_APP_DATA = 2;
    public final Integer GET_DETAILS = 1;

    public TextView walletBalance, memberName, mobileNumber, email, news;
    public CarouselView carousel;
    public ImageView photo;
    public RoundRectView addMoneyLayout, transactionHistoryLayout, walletSummaryLayout, qrLayout, billPaymentView, rechargeView, transactionReportLayout;
    public RelativeLayout bankingLayout;
    public GridLayout rechargeGrid, billPaymentGrid;
    public ShimmerFrameLayout shimmerLayout, shimmerLayoutSecondary;
    /**
     * Holds the notifications whose alert_type is "1". Each details reply replaces it with a new
     * list, which is also copied into AppUtils.itemList and handed to NewsList when the ticker is
     * tapped.
     */
    public ArrayList<CartItem> itemList = new ArrayList<>();

    /**
     * onCreateView sets this to true and the details handler sets it back to false. While it is
     * true, a balance reply chains the details request, so details load once per created view
     * while the balance refreshes on every resume.
     */
    public Boolean firstTime = false;

    /**
     * Runs after a save reports back. When the save succeeded and the fragment is still attached,
     * it reloads the profile photo from IMAGE_URL plus the session's photo file name. A name that
     * is blank after trimming skips the download.
     */
    @Override
    public void onSaved(Boolean isSave) {
        if (isSave && context != null) {
            if (!AppUtils.userSession.photoFile.trim().equals(""))
            new ProfileImageTask().execute(new String[]{AppConstants.IMAGE_URL + AppUtils.userSession.photoFile});
        }
    }

    /**
     * Downloads the profile photo off the main thread and sets it on the photo view. If opening or
     * decoding fails, the bitmap stays null and null is passed to the view.
     */
    public class ProfileImageTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] objects) {
            String url = (String) objects[0];
            Bitmap profile_image = null;
            try {
                // The exception handler below catches any failure to open the URL or read the
                // stream, leaving profile_image as null.
                InputStream in = FirebasePerfUrlConnection.openStream(new URL(url));
                // decodeStream returns null when the bytes are not an image it can decode, so the
                // result can be null without an exception.
                profile_image = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return profile_image;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            Bitmap bitmap = (Bitmap) o;

            // The download can finish after the fragment has been detached, and then no view is
            // updated.
            if (context != null) {
                photo.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Rebuilds both service grids from HomeActivity.serviceStatuses and must run after the details
     * reply has filled that list. Each service for which findFlag returns true adds one tile. The
     * list is padded with blank tiles to a multiple of four, and a section with no tiles is
     * hidden. Any exception is printed, and the steps after the point of failure are skipped.
     */
    public final void populateServices() {
        try {
            ArrayList<CodeLabel> listRecharge = new ArrayList<>();
            // Tiles are added in a fixed order: prepaid, postpaid, DTH, then landline.
            if (FlagEntry.findFlag("Prepaid-Mobile", HomeActivity.serviceStatuses)) {
                listRecharge.add(new CodeLabel(R.drawable.ic_baseline_phone_iphone_24, getResources().getString(R.string.prepaid)));
            }

            if (FlagEntry.findFlag("Postpaid-Mobile", HomeActivity.serviceStatuses)) {
                listRecharge.add(new CodeLabel(R.drawable.ic_postpaid, getResources().getString(R.string.postpaid)));
            }

            if (FlagEntry.findFlag("DTH", HomeActivity.serviceStatuses)) {
                listRecharge.add(new CodeLabel(R.drawable.ic_dth, getResources().getString(R.string.dth)));
            }

            if (FlagEntry.findFlag("Landline", HomeActivity.serviceStatuses)) {
                listRecharge.add(new CodeLabel(R.drawable.ic_landline, getResources().getString(R.string.landline)));
            }

            // Padding example: three enabled services give 3 % 4 = 3, so rem is 1 and four tiles
            // result. Five give rem 3 and eight tiles. None give 0 % 4 = 0, so nothing is added
            // and the list stays empty.
            if (listRecharge.size() % 4 != 0) {
                int rem = 4 - (listRecharge.size() % 4);
                for (int i = 0; i < rem; i++) {
                    listRecharge.add(new CodeLabel(0, ""));
                }
            }

            // Clears the tiles from any earlier call, because each details reply calls
            // populateServices again and would otherwise add the same tiles twice.
            rechargeGrid.removeAllViews();
            if (listRecharge.size() > 0) {
                for (int i = 0; i < listRecharge.size(); i++) {
                    // Inflating with a null parent ignores the item layout's own root layout
                    // params, so the GridLayout params set below decide the cell's size.
                    View view = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);
                    CircleView circleView = view.findViewById(R.id.circle_view);

                    CodeLabel item = listRecharge.get(i);
                    imageView.setImageResource(item.code);
                    textView.setText(item.label);

                    // A filler tile has code 0. INVISIBLE rather than GONE keeps its circle's
                    // space, so the blank tile still fills its cell and the row stays aligned.
                    if(item.code == 0) {
                        circleView.setVisibility(View.INVISIBLE);
                    }

                    // The tile is matched by comparing its label with the resource strings.
                    // Prepaid and postpaid open the same MobileActivity and are told apart by the
                    // ServiceType extra. A filler's empty label matches nothing and returns
                    // without starting anything.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = null;
                            if(item.label.equals(getResources().getString(R.string.prepaid))) {
                                intent = new Intent(requireContext(), MobileActivity.class);
                                intent.putExtra("ServiceType", "Prepaid-Mobile");
                            } else if(item.label.equals(getResources().getString(R.string.postpaid))) {
                                intent = new Intent(requireContext(), MobileActivity.class);
                                intent.putExtra("ServiceType","Postpaid-Mobile");
                            } else if(item.label.equals(getResources().getString(R.string.dth))) {
                                intent = new Intent(requireContext(), DTHActivity.class);
                            } else if(item.label.equals(getResources().getString(R.string.landline))) {
                                intent = new Intent(requireContext(), Landline.class);
                            } else {
                                return;
                            }
                            startActivity(intent);
                        }
                    });

                    ViewUtils.applyClickEffect(view);

                    // An UNDEFINED start lets GridLayout put each tile in the next free cell, and
                    // weight 1 shares spare width equally between columns until the layout
                    // listener below sets fixed sizes.
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    rechargeGrid.addView(view, params);
                }

                // Each cell gets an equal share of the grid, minus 10 px taken up by its 5 px
                // margins on each side. For example, a grid 400 px wide with 4 columns gives cells
                // 90 px wide plus 10 px of margin, which is 100 px. The listener removes itself
                // on its first pass.
                rechargeGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Sizes the cells once; setting their params again on every pass would lay the grid out without end.
                        rechargeGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int totalWidth = rechargeGrid.getWidth();
                        int totalHeight = rechargeGrid.getHeight();

                        // The column count comes from the grid's own configuration. The row count
                        // follows from how many tiles were added.
                        int columnCount = rechargeGrid.getColumnCount();
                        int rowCount = rechargeGrid.getRowCount();

                        int cellWidth = totalWidth / columnCount;
                        // Integer division drops the remainder. For example, a grid 250 px tall
                        // with two rows gives 125 px cells, so each tile gets a height of 115 px
                        // inside 5 px margins.
                        int cellHeight = totalHeight / rowCount;

                        for (int row = 0; row < rowCount; row++) {
                            for (int col = 0; col < columnCount; col++) {
                                // Children are read in row-major order, which matches the order
                                // they were added. Padding to a multiple of four fills every row
                                // when the grid has four columns.
                                View cell = rechargeGrid.getChildAt(row * columnCount + col);
                                GridLayout.LayoutParams params = (GridLayout.LayoutParams) cell.getLayoutParams();
                                params.width = cellWidth - 10;
                                params.height = cellHeight - 10;
                                params.setMargins(5, 5, 5, 5);
                                rechargeGrid.getChildAt(row * columnCount + col).setLayoutParams(params);
                            }
                        }
                    }
                });
            } else {
                // Hides the whole recharge section, not just the grid, when no recharge service is
                // enabled.
                rechargeView.setVisibility(View.GONE);
            }

            // Bill-payment tiles follow the same steps as the recharge grid: collect the enabled
            // services, pad to a multiple of four, inflate the tiles and size the cells.
            ArrayList<CodeLabel> listBillPayment = new ArrayList<>();
            if (FlagEntry.findFlag("Electricity", HomeActivity.serviceStatuses)) {
                listBillPayment.add(new CodeLabel(R.drawable.ic_electricity, getResources().getString(R.string.electricity)));
            }

            if (FlagEntry.findFlag("GAS", HomeActivity.serviceStatuses)) {
                listBillPayment.add(new CodeLabel(R.drawable.gas, getResources().getString(R.string.gas)));
            }

            if (FlagEntry.findFlag("Insurance", HomeActivity.serviceStatuses)) {
                listBillPayment.add(new CodeLabel(R.drawable.insurance, getResources().getString(R.string.insurance)));
            }

            if (FlagEntry.findFlag("BroadBand", HomeActivity.serviceStatuses)) {
                listBillPayment.add(new CodeLabel(R.drawable.brodband, getResources().getString(R.string.broadband)));
            }

            if (listBillPayment.size() % 4 != 0) {
                int rem = 4 - (listBillPayment.size() % 4);
                for (int i = 0; i < rem; i++) {
                    listBillPayment.add(new CodeLabel(0, ""));
                }
            }

            billPaymentGrid.removeAllViews();
            if (listBillPayment.size() > 0) {
                for (int i = 0; i < listBillPayment.size(); i++) {
                    View view = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);
                    CircleView circleView = view.findViewById(R.id.circle_view);

                    CodeLabel item = listBillPayment.get(i);
                    imageView.setImageResource(item.code);
                    textView.setText(item.label);

                    if(item.code == 0) {
                        circleView.setVisibility(View.INVISIBLE);
                    }

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = null;
                            if(item.label.equals(getResources().getString(R.string.electricity))) {
                                intent = new Intent(requireContext(), Electricity.class);
                            } else if(item.label.equals(getResources().getString(R.string.gas))) {
                                intent = new Intent(requireContext(), Gas.class);
                            } else if(item.label.equals(getResources().getString(R.string.insurance))) {
                                intent = new Intent(requireContext(), Insurance.class);
                            } else if(item.label.equals(getResources().getString(R.string.broadband))) {
                                // Broadband shows a coming-soon toast instead of opening a screen.
                                AppUtils.showToast(requireContext(), MessageType.INFO, getResources().getString(R.string.coming_soon));
                                return;
                            } else if(item.label.equals(getResources().getString(R.string.more))) {
                                return;
                            } else {
                                return;
                            }
                            startActivity(intent);
                        }
                    });

                    ViewUtils.applyClickEffect(view);

                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    billPaymentGrid.addView(view, params);
                }

                // Sizes the bill-payment cells once, in the same way as the recharge grid above.
                billPaymentGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Sizes the cells once; setting their params again on every pass would lay the grid out without end.
                        billPaymentGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int totalWidth = billPaymentGrid.getWidth();
                        int totalHeight = billPaymentGrid.getHeight();

                        int columnCount = billPaymentGrid.getColumnCount();
                        int rowCount = billPaymentGrid.getRowCount();

                        int cellWidth = totalWidth / columnCount;
                        int cellHeight = totalHeight / rowCount;

                        for (int row = 0; row < rowCount; row++) {
                            for (int col = 0; col < columnCount; col++) {
                                View cell = billPaymentGrid.getChildAt(row * columnCount + col);
                                GridLayout.LayoutParams params = (GridLayout.LayoutParams) cell.getLayoutParams();
                                params.width = cellWidth - 10;
                                params.height = cellHeight - 10;
                                params.setMargins(5, 5, 5, 5);
                                billPaymentGrid.getChildAt(row * columnCount + col).setLayoutParams(params);
                            }
                        }
                    }
                });
            } else {
                billPaymentView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Error replies and replies that arrive after detach are ignored. Otherwise currentRequest
     * picks the parser: a balance reply may chain the details request, and a details reply fills
     * the session, notifications, service flags, grids and carousel.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if(!isError && context != null) {
            if(currentRequest.compareTo(GET_APP_DATA) == 0) {
                try {
                    // The balance is read as a string and parsed by BigDecimal, so text that is
                    // not a number shows as zero. For example, "125.5" shows "125.50", "12.345"
                    // rounds half-up to "12.35", and "abc" shows "0.00". A missing key throws a
                    // JSONException and leaves the old text, but the firstTime check below still
                    // runs.
                    String balance = new JSONObject(response).getString("balance");

                    BigDecimal amount;
                    try {
                        amount = new BigDecimal(balance);
                    } catch (Exception e) {
                        amount = BigDecimal.ZERO;
                    }

                    walletBalance.setText(amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The details request is sent only after the balance reply because the two share
                // currentRequest; switching it to GET_DETAILS first makes the next reply parse as
                // details. The grids are hidden and shimmer placeholders shown until that reply
                // arrives.
                if (firstTime) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    currentRequest = GET_DETAILS;

                    rechargeGrid.setVisibility(View.GONE);
                    billPaymentGrid.setVisibility(View.GONE);
                    shimmerLayout.setVisibility(View.VISIBLE);
                    shimmerLayoutSecondary.setVisibility(View.VISIBLE);

                    ApiRequest apiRequest = new ApiRequest(requireContext(), requireActivity(), ApiUrls.HOME_DETAILS, params, this, false);
                    apiRequest.send();
                }
            } else if(currentRequest.compareTo(GET_DETAILS) == 0) {
                // Placeholders are swapped back before parsing, so even a reply that fails to
                // parse removes the shimmer.
                rechargeGrid.setVisibility(View.VISIBLE);
                billPaymentGrid.setVisibility(View.VISIBLE);
                shimmerLayout.setVisibility(View.GONE);
                shimmerLayoutSecondary.setVisibility(View.GONE);
                try {
                    // Starts a new list so flags from an earlier load do not pile up. Entries are
                    // added in order: DMT and AePS from customer_details, then the services array,
                    // then Refer & Earn. populateServices runs after the services array is read,
                    // before Refer & Earn is added.
                    HomeActivity.serviceStatuses = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(response);
                    // The five name and id fields use getString, which throws if a key is missing
                    // and skips the rest of this parse. Email is read only when present.
                    JSONObject arr1 = jsonObject.getJSONObject("customer_details");

                    CustomerDetails uSession = new CustomerDetails();
                    uSession.firstName = arr1.getString("first_name");
                    uSession.lastName = arr1.getString("last_name");
                    uSession.customerDisplayId = arr1.getString("customer_display_id");
                    uSession.mobile = arr1.getString("mobile");
                    uSession.customerType = arr1.getString("customer_type");

                    if(arr1.has("email")) {
                        uSession.email = arr1.getString("email");
                    }

                    // Replaces the shared static session, which other code reads through AppUtils.
                    AppUtils.userSession = uSession;

                    // For ids not starting with "CT", the payment-gateway status is requested, and
                    // its callback onPgwStatus decides whether the QR tile shows. For "CT" ids the
                    // transaction report tile is shown instead, and the banking section is hidden
                    // further down.
                    if(!AppUtils.userSession.customerDisplayId.startsWith("CT")) {
                        HashMap<String, String> pgwParams = new HashMap<>();
                        PgwStatusCallback pgwStatusCallback = new PgwStatusCallback(requireContext(), requireActivity(), ApiUrls.PGW_STATUS, pgwParams, this, true);
                        pgwStatusCallback.start();
                    } else {
                        transactionReportLayout.setVisibility(View.VISIBLE);
                    }

                    FirebaseCrashlytics.getInstance().setUserId(AppUtils.userSession.customerDisplayId);
                    FirebaseCrashlytics.getInstance().setCustomKey("user_name", AppUtils.userSession.firstName + " " + AppUtils.userSession.lastName);

                    memberName.setText(AppUtils.userSession.firstName + " " + AppUtils.userSession.lastName);
                    mobileNumber.setText(AppUtils.userSession.mobile);
                    email.setText(AppUtils.userSession.email);

                    // Update Money Transfer Status
                    if(arr1.has("money_transfer_status")) {
                        // Only the string "1" counts as enabled; any other value records the
                        // service as off.
                        Boolean mtSatatus = arr1.getString("money_transfer_status").equals("1");
                        FlagEntry mte = new FlagEntry("DMT", mtSatatus);
                        HomeActivity.serviceStatuses.add(mte);
                    }

                    // Update AePS Status
                    if(arr1.has("aeps_status")) {
                        Boolean aepsStatus = arr1.getString("aeps_status").equals("1");
                        FlagEntry aepse = new FlagEntry("AePS", aepsStatus);
                        HomeActivity.serviceStatuses.add(aepse);
                    }

                    // Items with alert_type "1" go to the ticker. For any other type, html_code is
                    // kept as the popup image path, and because the loop overwrites closeIcon, the
                    // last such entry wins.
                    JSONArray jsonArrayNotification = jsonObject.getJSONArray("notifications");

                    itemList = new ArrayList<CartItem>();
                    String closeIcon = "";
                    for (int i = 0; i < jsonArrayNotification.length(); i++) {
                        JSONObject jsonObjectNotification = jsonArrayNotification.getJSONObject(i);
                        String alertType = jsonObjectNotification.getString("alert_type");
                        if (alertType.equals("1")) {
                            CartItem item = new CartItem();
                            item.htmlCode = jsonObjectNotification.getString("html_code");
                            itemList.add(item);
                        } else {
                            closeIcon = jsonObjectNotification.getString("html_code");
                        }
                    }

                    AppUtils.itemList = itemList;

                    // Joins the ticker items with five tabs between them. For example, items "A"
                    // and "B" give "A", five tabs, then "B". The separator is added only once the
                    // string is non-empty, so no tabs lead the text.
                    String notification_list = "";
                    for(int i = 0; i < AppUtils.itemList.size(); i++) {
                        if(!notification_list.equals("")) {
                            notification_list = notification_list + "\t\t\t\t\t";
                        }

                        notification_list = notification_list + AppUtils.itemList.get(i).htmlCode;
                    }

                    // API 24 and later use the overload with a mode flag, and older versions use
                    // the older overload. Both pass HtmlImageGetter so images embedded in the HTML
                    // are resolved for the news view.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        news.setText(Html.fromHtml(notification_list, Html.FROM_HTML_MODE_COMPACT, new HtmlImageGetter(requireContext(), news), null));
                    } else {
                        news.setText(Html.fromHtml(notification_list, new HtmlImageGetter(requireContext(), news), null));
                    }

                    // Pop Up Notification
                    if(HomeActivity.isActive) {
                        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("image_pref", Context.MODE_PRIVATE);
                        if(sharedPreferences.contains("show_image")) {
                            Boolean show = sharedPreferences.getBoolean("show_image", false);
                            if(show) {
                                if (!closeIcon.equals("")) {
                                    String url_1 = AppConstants.IMAGE_URL + closeIcon;
                                    new ImagePopupTask().execute(new String[]{url_1});
                                }
                            }
                        } else {
                            if (!closeIcon.equals("")) {
                                String url_1 = AppConstants.IMAGE_URL + closeIcon;
                                new ImagePopupTask().execute(new String[]{url_1});
                            }
                        }
                    }

                    // Each service entry becomes a flag, enabled only when its status is "1";
                    // populateServices reads these flags.
                    JSONArray jsonArray = jsonObject.getJSONArray("services");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        String service = jsonObj.getString("service");
                        Boolean serviceStatus = jsonObj.getString("status").equals("1");

                        FlagEntry se = new FlagEntry(service, serviceStatus);
                        HomeActivity.serviceStatuses.add(se);
                    }

                    // The banking section is hidden when neither the "Money Transfer" nor the
                    // "AEPS" flag is found, or when the customer id starts with "CT". The DMT and
                    // AePS entries added above use other names and do not take part in this test.
                    if((!FlagEntry.findFlag("Money Transfer", HomeActivity.serviceStatuses) && !FlagEntry.findFlag("AEPS", HomeActivity.serviceStatuses))
                            || AppUtils.userSession.customerDisplayId.startsWith("CT")
                    ) {
                        bankingLayout.setVisibility(View.GONE);
                    } else {
                        bankingLayout.setVisibility(View.VISIBLE);
                    }

                    populateServices();

                    // refer_earn is required. If it is missing, the JSONException skips the Refer
                    // & Earn flag and the slider carousel, but the grids are already built.
                    JSONObject jsonObject1 = jsonObject.getJSONObject("refer_earn");

                    Boolean referStatus = jsonObject1.getString("status").equals("1");
                    FlagEntry se = new FlagEntry("Refer & Earn", referStatus);
                    HomeActivity.serviceStatuses.add(se);

                    JSONArray jsonArraySliders = jsonObject.getJSONArray("sliders");
                    ArrayList<String> sliderList = new ArrayList<>();
                    for (int i = 0; i < jsonArraySliders.length(); i++) {
                        JSONObject jsonObjectSlider = jsonArraySliders.getJSONObject(i);
                        sliderList.add(jsonObjectSlider.getString("slider_image"));
                    }

                    // The carousel is set up only when at least one slider came back; otherwise it
                    // is left as it was.
                    if (sliderList.size() > 0) {
                        carousel.setSize(sliderList.size());
                        carousel.setCarouselViewListener(new HomeNewSliderImageLoader(this, sliderList));
                        carousel.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This call sits outside the try block, so KYC details are fetched, and firstTime
                // is cleared, even when parsing failed. As a result, a failed details load is not
                // retried on the next resume.
                KycResponseHandler kycResponseHandler = new KycResponseHandler(requireContext(), requireActivity(), this, false);
                kycResponseHandler.fetchKycDetails();

                firstTime = false;
            }
        }
    }

    /**
     * Of the gateway flags, only upiPg is used: it shows or hides the QR tile, which onCreateView
     * hides at the start.
     */
    @Override
    public void onPgwStatus(Boolean onlinePayment, Boolean upiPayment, Boolean instantPay, Boolean bankTransfer, Boolean bankPay, Boolean upiPg, String customerName, String mobileNo, String emailId, String upiId) {
        qrLayout.setVisibility(upiPg ? View.VISIBLE : View.GONE);
    }

    /**
     * Downloads a bitmap from the URL passed to execute and sets it on the ImageView given to the
     * constructor. A failed download passes null, and nothing is set once the fragment is
     * detached.
     */
    public class ImageViewLoadTask extends AsyncTask {
        public ImageView imageView;

        public ImageViewLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public Object doInBackground(Object[] objects) {
            String url = (String) objects[0];
            Bitmap slider_image = null;
            try {
                InputStream in = FirebasePerfUrlConnection.openStream(new URL(url));
                slider_image = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return slider_image;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);

            Bitmap bitmap = (Bitmap) o;

            if (context != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Downloads the popup image and shows it in a dialog with a transparent window, and only the
     * close icon can dismiss it. Clearing HomeActivity.isActive afterwards stops the details
     * handler from showing the popup again until that flag is set true elsewhere.
     */
    public class ImagePopupTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] objects) {
            String url = (String) objects[0];
            Bitmap popup_image = null;
            try {
                InputStream in = FirebasePerfUrlConnection.openStream(new URL(url));
                popup_image = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return popup_image;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            Bitmap bitmap = (Bitmap) o;

            if (context != null) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireContext());
                View v = LayoutInflater.from(requireContext()).inflate(R.layout.alert_image, null);
                ImageView close = v.findViewById(R.id.ivClose);

                ImageView popup = v.findViewById(R.id.imageView);
                popup.setImageBitmap(bitmap);

                dialogBuilder.setView(v);
                // With cancelable set to false, the back key and taps outside the dialog do not
                // dismiss it, so the close icon is the only way out.
                dialogBuilder.setCancelable(false);

                AlertDialog dialog = dialogBuilder.create();
                Window window = dialog.getWindow();
                // A transparent background lets only the shape drawn by the alert_image layout
                // show, without the default dialog frame.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                close.setOnClickListener(new DialogDismissListener(this, dialog));

                HomeActivity.isActive = false;
            }
        }
    }

    /**
     * Inflates the layout, binds views and wires click handlers. Setting firstTime to true makes
     * the next balance reply chain the details request. The transaction report and QR tiles start
     * hidden until the details reply and the gateway status show them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_new, container, false);

        firstTime = true;

        walletBalance = view.findViewById(R.id.tvWalletBalance);
        photo = view.findViewById(R.id.ivPhoto);
        memberName = view.findViewById(R.id.tvMemberName);
        mobileNumber = view.findViewById(R.id.tvMobileNumber);
        email = view.findViewById(R.id.tvEmail);
        news = view.findViewById(R.id.tvNews);
        carousel = view.findViewById(R.id.carouselView);
        addMoneyLayout = view.findViewById(R.id.add_money_layout);
        transactionHistoryLayout = view.findViewById(R.id.transaction_history_layout);
        walletSummaryLayout = view.findViewById(R.id.wallet_summary_layout);
        qrLayout = view.findViewById(R.id.qr_layout);
        rechargeGrid = view.findViewById(R.id.glRecharge);
        billPaymentGrid = view.findViewById(R.id.glBillPayment);
        shimmerLayout = view.findViewById(R.id.shimmer_layout);
        shimmerLayoutSecondary = view.findViewById(R.id.shimmer_layout_1);
        bankingLayout = view.findViewById(R.id.bankingLayout);
        rechargeView = view.findViewById(R.id.rechargeView);
        billPaymentView = view.findViewById(R.id.billPaymentView);
        transactionReportLayout = view.findViewById(R.id.transaction_report_layout);

        transactionReportLayout.setVisibility(View.GONE);

        addMoneyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(requireContext(), AddMoneyMenu.class));
            }
        });

        transactionHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), TransactionHistory.class);
                startActivity(intent);
            }
        });

        walletSummaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), WalletSummary.class);
                startActivity(intent);
            }
        });

        qrLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), QRActivity.class);
                startActivity(intent);
            }
        });

        bankingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showToast(requireContext(), MessageType.INFO, getResources().getString(R.string.coming_soon));
            }
        });

        news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), NewsList.class);
                // Sends the current list. Before the first details reply it is the empty list
                // created with the field.
                intent.putExtra("NewsList", itemList);
                startActivity(intent);
            }
        });

        // Selecting the TextView lets a marquee ellipsize, if the layout sets one, scroll the
        // ticker text.
        news.setSelected(true);

        transactionReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), TransactionReport.class);
                startActivity(intent);
            }
        });

        // The banking tile only shows a coming-soon toast, whatever its visibility.
        ViewUtils.applyClickEffect(addMoneyLayout, transactionHistoryLayout, walletSummaryLayout, qrLayout, news, bankingLayout, transactionReportLayout);

        qrLayout.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This is the value the context != null checks rely on to know the fragment is attached.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clearing context here makes late network replies and downloads skip their view updates.
        context = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast assumes HomeActivity hosts the fragment; any other host throws
        // ClassCastException here.
        HomeActivity homeActivity = (HomeActivity) getActivity();
        homeActivity.lockDrawer();
    }

    @Override
    public void onResume() {
        super.onResume();

        HashMap<String, String> params = new HashMap<String, String>();
        // The balance is requested on every resume, and currentRequest is set before the send so
        // onResponse parses the reply as a balance.
        currentRequest = GET_APP_DATA;

        ApiRequest apiRequest = new ApiRequest(requireContext(), requireActivity(), ApiUrls.WALLET_BALANCE, params, this, false);
        apiRequest.send();
    }

    @Override
    public void onServiceStatus(boolean isMTActive, boolean isAEPSActive) {
        // Maps the two flags to a request type: both true gives BOTH, only money transfer gives
        // MONEY_TRANSFER, and only AePS gives AEPS, so the initial 0 never reaches the intent.
        // When both flags are false, the instructions screen opens instead, and nothing opens if
        // the fragment is detached.
        if (context != null) {
            if(isMTActive || isAEPSActive) {
                Integer requestType = 0;

                if (isMTActive && isAEPSActive) {
                    requestType = RequestType.BOTH;
                } else if (isMTActive) {
                    requestType = RequestType.MONEY_TRANSFER;
                } else if (isAEPSActive) {
                    requestType = RequestType.AEPS;
                }

                Intent intent = new Intent(requireContext(), MoneyTransferRequest.class);
                intent.putExtra("Response", ResponseCode.responseCode76.toString());
                intent.putExtra("RequestType", requestType);
                startActivity(intent);
            } else {
                startActivity(new Intent(requireContext(), MoneyTransferInstructions.class));
            }
        }
    }
}
