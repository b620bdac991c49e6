/*
 * Drives the home screen: it shows the wallet figures, a news ticker, an image slider, an optional
 * popup image and grids of service tiles, and it sends each tap to the matching screen. Data
 * arrives through one chain of requests whose replies all land in onResponse, and only
 * currentState tells them apart. Each resume asks for the balance, a balance reply that comes
 * while initialLoad is still set asks for the dashboard, and the dashboard reply asks for the
 * authorised services. The dashboard reply rebuilds the shared HomeActivity.serviceStatuses list,
 * which populateGrids and the money-transfer tap then read. Payment-gateway status and
 * money-transfer eligibility come back through their own callbacks, and a context field cleared on
 * detach lets onResponse, the image tasks and onServiceStatus drop replies that arrive too late.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AlertDialog;

import com.facebook.shimmer.ShimmerFrameLayout;
import io.github.florent37.shapeofview.shapes.CircleView;
import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.fennotro.HomeActivity;
import com.fennotro.NewsList;
import com.fennotro.ecommerce.EcommerceActivity;
import com.fennotro.other_services.uti_services.UTIServices;
import com.fennotro.patil_recharge.R;
import com.fennotro.recharge.Electricity;
import com.fennotro.recharge.Gas;
import com.fennotro.recharge.Fastag;
import com.fennotro.recharge.Insurance;
import com.fennotro.recharge.Landline;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.recharge.SelectOperator;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.AddMoneyMenu;
import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.QRActivity;
import com.fennotro.wallet.TransactionHistory;
import com.fennotro.wallet.WalletSummary;
import com.fennotro.wallet.money_transfer.MoneyTransferAEPS;
import com.fennotro.wallet.money_transfer.MoneyTransferInstructions;
import com.fennotro.wallet.money_transfer.MoneyTransferRequest;

import app.ui.listeners.AppConstants;
import app.common.AppUtils;
import app.common.ResponseCode;
import app.common.StatusCode;
import app.common.ModeConstants;
import app.common.ApiRequest;
import app.common.ResponseListener;
import app.common.CodeLabel;
import app.common.FlagEntry;
import app.common.MessageType;
import app.common.RequestType;
import app.common.ViewUtils;
import app.common.CartItem;
import app.common.ApiUrls;
import app.common.CustomerDetails;
import app.common.ServiceStatusListener;
import app.common.KycResponseHandler;
import app.common.SaveCallback;
import app.common.ServiceCheckRequest;
import app.ecommerce.product.HtmlImageGetter;
import app.payment.callback.PgwStatusCallback;
import app.payment.callback.PgwStatusListener;
import app.listeners.home.AddMoneyClickListener2;
import app.listeners.home.FundRequestClickListener2;
import app.listeners.home.SelectUpiAppClickListener2;
import app.listeners.home.AddMoneyPgClickListener2;
import app.listeners.home.AddMoneyIciciClickListener;
import app.listeners.home.CollectPayRequestClickListener;
import app.listeners.home.SliderImageBinder;
import app.listeners.home.ProfileQrClickListener;
import app.listeners.home.QrKycCancelListener;
import app.listeners.home.ProfileQrListener;
import app.listeners.home.UtiKycCancelListener;
import app.listeners.home.DismissDialogListener;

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
import dev.shreyaspatil.MaterialDialog.MaterialDialog;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;

/**
 * Acts as the listener for every request it starts. ApiRequest replies come to onResponse,
 * payment-gateway status comes to onPgwStatus and the service check comes to onServiceStatus, so
 * the fragment itself is the single place where network results turn into view changes.
 */
public class HomeFragment extends Fragment implements ResponseListener, SaveCallback, ServiceStatusListener, PgwStatusListener {

    public static final int zeroIndex = 0;

    public ImageView profileImage;
    public TextView memberName, newsText, walletBalance, todaysSale, commission;
    public LinearLayout addMoneyLayout, transactionHistoryLayout, walletSummaryLayout, moneyTransferLayout, requestLayout,
            qrLayout, transactionReportLayout, whatsappSupportLayout, ecommerceLayout, utiServicesLayout;
    public GridLayout rechargeGrid, billPaymentGrid, bookingGrid, othersGrid;
    public CarouselView carousel;
    /**
     * Selects which branch of onResponse handles the next reply. It must be set before its request
     * is sent, and because it is one shared field, a reply that comes back after another request
     * has changed it is parsed by the newer request's branch.
     */
    public Integer currentState = 0;
    /**
     * The values currentState can take; onResponse matches them with compareTo, so the numbers
     * only need to differ from one another.
     */
    public final Integer stateDashboard = 1, stateBalance = 2, statePan = 3, stateInsurance = 4, stateWhatsapp = 5,
            stateServices = 6;
    /**
     * initialLoad is true from onCreateView until the dashboard reply has been handled, which
     * makes the next balance reply also fetch the dashboard. pendingRefresh marks the
     * payment-gateway status reply that fetchPaymentOptions asked for, so that reply only updates
     * the QR tile instead of opening the add-money dialog.
     */
    public Boolean initialLoad = false, pendingRefresh = false;
    /**
     * Holds the host context only between onAttach and onDetach. The null checks on it in the
     * callbacks below are how replies that arrive after the fragment has left its activity are
     * ignored.
     */
    public Context context;
    public ShimmerFrameLayout rechargeShimmer, billPaymentShimmer, bookingShimmer, othersShimmer;
    public CardView rechargeCard, billPaymentCard, bookingCard, othersCard;
    /**
     * Text notifications from the last dashboard reply; the news ticker tap hands this list to
     * NewsList.
     */
    public ArrayList<CartItem> notifications = new ArrayList<>();
    /**
     * Set from the authorised-services reply. They only ever change from false to true in this
     * class, so once set they stay set for the life of this fragment instance, and the UTI tap
     * forwards the first two as extras.
     */
    public Boolean utiRegistration = false, utiCoupon = false, utiServicesEnabled = false;

    /**
     * Builds the recharge and bill-payment tile grids from the flags in
     * HomeActivity.serviceStatuses, so it has to run after the dashboard reply has filled that
     * list. Each section pads its tiles to full rows, replaces the grid's children, and then sizes
     * the cells once after layout. If a section ends up with no tiles, its card is hidden instead.
     * Any exception, including requireContext failing after detach, is caught and printed, which
     * leaves the grids as they were at that point.
     */
    public final void populateGrids() {
        try {

            // The padding below assumes the grids lay out four columns; the sizing step later
            // reads the real column count from the GridLayout, and the two must agree.
            final int COLUMN_COUNT = 4;

            ArrayList<CodeLabel> recharge = new ArrayList<>();
            // The order of these checks is the order of the tiles. A service gets a tile only when
            // findFlag reports its name from the status list.
            if (FlagEntry.findFlag("Prepaid-Mobile", HomeActivity.serviceStatuses))
                recharge.add(new CodeLabel(R.drawable.ic_baseline_phone_iphone_24, getResources().getString(R.string.prepaid)));
            if (FlagEntry.findFlag("Postpaid-Mobile", HomeActivity.serviceStatuses))
                recharge.add(new CodeLabel(R.drawable.ic_postpaid, getResources().getString(R.string.postpaid)));
            if (FlagEntry.findFlag("DTH", HomeActivity.serviceStatuses))
                recharge.add(new CodeLabel(R.drawable.ic_dth, getResources().getString(R.string.dth)));
            if (FlagEntry.findFlag("Landline", HomeActivity.serviceStatuses))
                recharge.add(new CodeLabel(R.drawable.ic_landline, getResources().getString(R.string.landline)));

            // pad the list with empty cells so every grid row is full
            if (recharge.size() % COLUMN_COUNT != 0) {
                // For example, three enabled recharge services give 3 % 4 = 3, so 4 - 3 = 1 blank
                // cell is added and the list holds exactly one full row of four.
                int blankSpace = COLUMN_COUNT - recharge.size() % COLUMN_COUNT;
                for (int i = 0; i < blankSpace; i++) {
                    recharge.add(new CodeLabel(0, ""));
                }
            }
            // Clearing first makes repeated calls, one per dashboard reply, replace the tiles
            // instead of appending a second set.
            rechargeGrid.removeAllViews();
            // An empty list skips padding, because 0 % 4 is 0, and reaches the else branch.
            // Nothing in this class makes the card visible again afterwards.
            if (recharge.size() > 0) {
                for (int i = 0; i < recharge.size(); i++) {

                    // Inflating with a null parent drops the layout params of the item's root
                    // view, which is why explicit GridLayout params are built and passed to
                    // addView below.
                    View view = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);

                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);
                    CircleView circleView = view.findViewById(R.id.circle_view);
                    CodeLabel item = recharge.get(i);
                    imageView.setImageResource(item.code);
                    textView.setText(item.label);

                    // Padding cells carry resource code 0; hiding their circle background keeps
                    // them as empty spacers that still take up a grid slot.
                    if (item.code == 0) {
                        circleView.setVisibility(View.INVISIBLE);
                    }

                    // The tile's visible label is the routing key: a tap compares it with the
                    // localised strings and starts the matching screen. Prepaid and postpaid share
                    // MobileActivity and differ only in the ServiceType extra.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent;
                            if (item.label.equals(getResources().getString(R.string.prepaid))) {
                                intent = new Intent(requireContext(), MobileActivity.class);
                                intent.putExtra("ServiceType", "Prepaid-Mobile");
                                startActivity(intent);
                            } else if (item.label.equals(getResources().getString(R.string.postpaid))) {
                                intent = new Intent(requireContext(), MobileActivity.class);
                                intent.putExtra("ServiceType", "Postpaid-Mobile");
                                startActivity(intent);
                            } else if (item.label.equals(getResources().getString(R.string.dth))) {
                                intent = new Intent(requireContext(), SelectOperator.class);
                                intent.putExtra("ServiceType", "DTH");
                                startActivity(intent);
                            } else if (item.label.equals(getResources().getString(R.string.landline))) {
                                intent = new Intent(requireContext(), Landline.class);
                                startActivity(intent);
                            }
                        }
                    });
                    // Gives the tile the same touch feedback as the other clickable layouts on
                    // this screen.
                    ViewUtils.applyClickEffect(view);

                    GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                    // Integer.MIN_VALUE is GridLayout.UNDEFINED, so each cell is placed in the
                    // next free slot automatically, and the weight of 1 makes the columns share
                    // the grid's width evenly.
                    layoutParams.columnSpec = GridLayout.spec(Integer.MIN_VALUE, 1f);
                    rechargeGrid.addView(view, layoutParams);
                }
                // The grid's width and height are only known after a layout pass, so the cells are
                // sized from inside a global-layout callback rather than right after they are
                // added.
                rechargeGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Sizes the cells once; setting their params again on every pass would lay the grid out without end.
                        rechargeGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int gridWidth = rechargeGrid.getWidth();
                        int gridHeight = rechargeGrid.getHeight();
                        int columns = rechargeGrid.getColumnCount();
                        int rows = rechargeGrid.getRowCount();
                        // For example, a grid 1000 px wide with 4 columns gives 250 px per cell.
                        // Each child then gets 240 px plus 5 px margins on both sides, so four
                        // cells fill the row exactly; the height is split across the rows the same
                        // way.
                        int childWidth = gridWidth / columns;
                        int childHeight = gridHeight / rows;

                        for (int row = 0; row < rows; row++) {
                            for (int col = 0; col < columns; col++) {
                                // row * columns + col walks the children in the order they were
                                // added. It reaches each child only because the padding above made
                                // the child count exactly rows times columns.
                                GridLayout.LayoutParams params = (GridLayout.LayoutParams) rechargeGrid.getChildAt(row * columns + col).getLayoutParams();
                                params.width = childWidth - 10;
                                params.height = childHeight - 10;
                                params.setMargins(5, 5, 5, 5);
                                rechargeGrid.getChildAt(row * columns + col).setLayoutParams(params);
                            }
                        }
                    }
                });
            } else {
                rechargeCard.setVisibility(View.GONE);
            }

            // Bill-payment tiles use the same pad, fill and size steps as the recharge grid above,
            // but they are driven by their own set of service flags.
            ArrayList<CodeLabel> electricity = new ArrayList<>();
            if (FlagEntry.findFlag("Electricity", HomeActivity.serviceStatuses))
                electricity.add(new CodeLabel(R.drawable.ic_electricity, getResources().getString(R.string.electricity)));
            if (FlagEntry.findFlag("GAS", HomeActivity.serviceStatuses))
                electricity.add(new CodeLabel(R.drawable.gas, getResources().getString(R.string.gas)));
            if (FlagEntry.findFlag("Insurance", HomeActivity.serviceStatuses))
                electricity.add(new CodeLabel(R.drawable.insurance, getResources().getString(R.string.insurance)));
            if (FlagEntry.findFlag("BroadBand", HomeActivity.serviceStatuses))
                electricity.add(new CodeLabel(R.drawable.brodband, getResources().getString(R.string.broadband)));
            if (FlagEntry.findFlag("Fastag", HomeActivity.serviceStatuses))
                electricity.add(new CodeLabel(R.drawable.ic_fastag_1, getResources().getString(R.string.fastag)));
            if (electricity.size() % COLUMN_COUNT != 0) {
                // For example, five enabled bill services give 5 % 4 = 1, so three blanks are
                // added and the grid holds eight cells in two rows of four.
                int blankSpace = COLUMN_COUNT - electricity.size() % COLUMN_COUNT;
                for (int i = 0; i < blankSpace; i++) {
                    electricity.add(new CodeLabel(0, ""));
                }
            }
            // Cleared for the same reason as the recharge grid, so that a later dashboard reply
            // rebuilds the tiles instead of doubling them.
            billPaymentGrid.removeAllViews();
            if (electricity.size() > 0) {
                for (int i = 0; i < electricity.size(); i++) {
                    View view = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);

                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);
                    CircleView circleView = view.findViewById(R.id.circle_view);
                    CodeLabel item = electricity.get(i);
                    imageView.setImageResource(item.code);
                    textView.setText(item.label);

                    if (item.code == 0) {
                        circleView.setVisibility(View.INVISIBLE);
                    }

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent;
                            if (item.label.equals(getResources().getString(R.string.electricity))) {
                                intent = new Intent(requireContext(), Electricity.class);
                                startActivity(intent);
                            } else if (item.label.equals(getResources().getString(R.string.gas))) {
                                intent = new Intent(requireContext(), Gas.class);
                                startActivity(intent);
                            } else if (item.label.equals(getResources().getString(R.string.insurance))) {
                                intent = new Intent(requireContext(), Insurance.class);
                                startActivity(intent);
                            } else if (item.label.equals(getResources().getString(R.string.broadband))) {
                                // Broadband gets a tile when its flag is on, but tapping it only
                                // shows the coming-soon toast rather than opening a screen.
                                AppUtils.showToast(requireContext(), MessageType.info, getResources().getString(R.string.coming_soon));
                            } else if (item.label.equals(getResources().getString(R.string.fastag))) {
                                intent = new Intent(requireContext(), Fastag.class);
                                startActivity(intent);
                            } else if (item.label.equals(getResources().getString(R.string.more))){
                                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                                View dialogLayout = LayoutInflater.from(requireContext()).inflate(R.layout.more_services_layout, null);
                                GridView gvServices = dialogLayout.findViewById(R.id.gvServices);
                                ArrayList<CodeLabel> services = new ArrayList<>();
                                if (FlagEntry.findFlag("BroadBand", HomeActivity.serviceStatuses))
                                    services.add(new CodeLabel(R.drawable.brodband, getResources().getString(R.string.broadband)));
                                services.add(new CodeLabel(R.drawable.ic_vip_number, getResources().getString(R.string.vip_number)));
                                services.add(new CodeLabel(R.drawable.ic_dth_connection, getResources().getString(R.string.new_dth_connection)));
                                services.add(new CodeLabel(R.drawable.water, getResources().getString(R.string.water)));
                                services.add(new CodeLabel(R.drawable.ic_utilities_payments, getResources().getString(R.string.utilities_payments)));
                                services.add(new CodeLabel(R.drawable.ic_phone, getResources().getString(R.string.jio_phone_booking)));
                                services.add(new CodeLabel(R.drawable.ic_baseline_shopping_cart_24, getResources().getString(R.string.shopping_mall)));
                                services.add(new CodeLabel(R.drawable.ic_baseline_directions_bus_24, getResources().getString(R.string.bus_ticket)));
                                services.add(new CodeLabel(R.drawable.ic_baseline_credit_card_40, getResources().getString(R.string.credit_card)));
                                services.add(new CodeLabel(R.drawable.ic_insurance, getResources().getString(R.string.life_insurance_corporation)));
                                services.add(new CodeLabel(R.drawable.ic_google_play_store, getResources().getString(R.string.google_play_store)));
                                services.add(new CodeLabel(R.drawable.ic_instant_loan, getResources().getString(R.string.apply_instant_loan)));
                                services.add(new CodeLabel(R.drawable.ic_baseline_card_giftcard_24, getResources().getString(R.string.gift_vouchers)));
                                services.add(new CodeLabel(R.drawable.ic_baseline_traffic_24, getResources().getString(R.string.traffic_challan)));
                                services.add(new CodeLabel(R.drawable.ic_baseline_account_balance_wallet_24, getResources().getString(R.string.wallet_recharge)));
                                services.add(new CodeLabel(R.drawable.ic_fastag_1, getResources().getString(R.string.fastag)));
                                services.add(new CodeLabel(R.drawable.ic_loan, getResources().getString(R.string.loan)));
                                services.add(new CodeLabel(R.drawable.ic_baseline_train_24, getResources().getString(R.string.metro)));
                                services.add(new CodeLabel(R.drawable.ic_baseline_flight_24, getResources().getString(R.string.flights_tickets)));
                                services.add(new CodeLabel(R.drawable.ic_baseline_directions_railway_24, getResources().getString(R.string.railway_ticket)));
                                services.add(new CodeLabel(R.drawable.ic_baseline_videocam_24, getResources().getString(R.string.movie_ticket)));
                                services.add(new CodeLabel(R.drawable.ic_baseline_hotel_24, getResources().getString(R.string.hotel)));
                                gvServices.setAdapter(new ServiceAdapter(requireContext(), R.layout.more_services_view, services));
                                builder.setView(dialogLayout);
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }
                        }
                    });

                    ViewUtils.applyClickEffect(view);

                    GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                    layoutParams.columnSpec = GridLayout.spec(Integer.MIN_VALUE, 1f);
                    billPaymentGrid.addView(view, layoutParams);
                }
                // Sizes the bill-payment cells once, after layout, with the same width and height
                // split as the recharge grid.
                billPaymentGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Sizes the cells once; setting their params again on every pass would lay the grid out without end.
                        billPaymentGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int gridWidth = billPaymentGrid.getWidth();
                        int gridHeight = billPaymentGrid.getHeight();
                        int columns = billPaymentGrid.getColumnCount();
                        int rows = billPaymentGrid.getRowCount();
                        int childWidth = gridWidth / columns;
                        int childHeight = gridHeight / rows;

                        for (int row = 0; row < rows; row++) {
                            for (int col = 0; col < columns; col++) {
                                GridLayout.LayoutParams params = (GridLayout.LayoutParams) billPaymentGrid.getChildAt(row * columns + col).getLayoutParams();
                                params.width = childWidth - 10;
                                params.height = childHeight - 10;
                                params.setMargins(5, 5, 5, 5);
                                billPaymentGrid.getChildAt(row * columns + col).setLayoutParams(params);
                            }
                        }
                    }
                });
            } else {
                // With no enabled bill services, the whole card is hidden instead of showing an
                // empty grid.
                billPaymentCard.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the view, wires every tile and shortcut, and starts the payment-gateway status
        // check. The balance and dashboard data arrive later, through onResume and onResponse.
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Marks this view as fresh so that the first balance reply also requests the dashboard;
        // onResponse clears the flag once the dashboard reply has been handled.
        initialLoad = true;

        profileImage = view.findViewById(R.id.ivPhoto);
        memberName = view.findViewById(R.id.tvMemberName);
        addMoneyLayout = view.findViewById(R.id.add_money_layout);
        transactionHistoryLayout = view.findViewById(R.id.transaction_history_layout);
        walletSummaryLayout = view.findViewById(R.id.wallet_summary_layout);
        moneyTransferLayout = view.findViewById(R.id.money_transfer_layout);
        rechargeGrid = view.findViewById(R.id.glRecharge);
        carousel = view.findViewById(R.id.carouselView);
        newsText = view.findViewById(R.id.tvNews);
        walletBalance = view.findViewById(R.id.tvWalletBalance);
        rechargeShimmer = view.findViewById(R.id.shimmer_layout);
        billPaymentGrid = view.findViewById(R.id.glBillPayment);
        billPaymentShimmer = view.findViewById(R.id.shimmer_layout_1);
        bookingCard = view.findViewById(R.id.cvBooking);
        bookingGrid = view.findViewById(R.id.glBooking);
        bookingShimmer = view.findViewById(R.id.shimmer_layout_2);
        othersCard = view.findViewById(R.id.cvOthers);
        othersGrid = view.findViewById(R.id.glOthers);
        othersShimmer = view.findViewById(R.id.shimmer_layout_3);
        requestLayout = view.findViewById(R.id.request_layout);
        qrLayout = view.findViewById(R.id.qr_layout);
        transactionReportLayout = view.findViewById(R.id.transaction_report_layout);
        todaysSale = view.findViewById(R.id.tvTodaysSale);
        commission = view.findViewById(R.id.tvCommission);
        rechargeCard = view.findViewById(R.id.cvRecharge);
        billPaymentCard = view.findViewById(R.id.cvBillPayment);
        whatsappSupportLayout = view.findViewById(R.id.whatsapp_support_layout);
        ecommerceLayout = view.findViewById(R.id.ecommerce_layout);
        utiServicesLayout = view.findViewById(R.id.uti_services_layout);

        // These sections start hidden. QR visibility is decided later by onPgwStatus and the UTI
        // tile by the authorised-services reply; nothing in this class makes the booking, others,
        // money-transfer, request, report, history, summary or WhatsApp sections visible again.
        bookingCard.setVisibility(View.GONE);
        othersCard.setVisibility(View.GONE);
        qrLayout.setVisibility(View.GONE);
        moneyTransferLayout.setVisibility(View.GONE);
        requestLayout.setVisibility(View.GONE);
        transactionReportLayout.setVisibility(View.GONE);
        whatsappSupportLayout.setVisibility(View.GONE);
        ecommerceLayout.setVisibility(View.GONE);
        utiServicesLayout.setVisibility(View.GONE);

        transactionHistoryLayout.setVisibility(View.GONE);

        walletSummaryLayout.setVisibility(View.GONE);

        ecommerceLayout.setVisibility(View.VISIBLE);

        // Must run after qrLayout has been looked up, because the reply it starts sets that view's
        // visibility.
        fetchPaymentOptions();

        addMoneyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the add-money menu screen directly; the add-money dialog built in
                // showAddMoneyDialog is reached through onPgwStatus instead.
                startActivity(new Intent(requireContext(), AddMoneyMenu.class));
            }
        });

        transactionHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), TransactionHistory.class);
                startActivity(intent);
            }
        });

        transactionReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), TransactionReport.class);
                startActivity(intent);
            }
        });

        walletSummaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), WalletSummary.class);
                startActivity(intent);
            }
        });

        moneyTransferLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the DMT and AePS flags that the dashboard reply built from the profile's
                // status fields. If either is on, the banking screen opens at once; otherwise a
                // service check asks the server which of the two is available.
                if (FlagEntry.findFlag("DMT", HomeActivity.serviceStatuses) || FlagEntry.findFlag("AePS", HomeActivity.serviceStatuses)) {
                    startActivity(new Intent(requireContext(), MoneyTransferAEPS.class));
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    // HomeFragment.this is passed as the ServiceStatusListener here, and
                    // onServiceStatus below is the method that interface requires, where the next
                    // screen is chosen from the two results.
                    new ServiceCheckRequest(requireContext(), requireActivity(), params, HomeFragment.this,
                            true).submitServiceCheck();
                }
            }
        });

        requestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), FundRequest.class);
                startActivity(intent);
            }
        });

        newsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), NewsList.class);
                // An ArrayList passed to putExtra goes through the Serializable overload, so the
                // list of notification items travels to NewsList inside the intent.
                intent.putExtra("NewsList", notifications);
                startActivity(intent);
            }
        });

        qrLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The QR screen needs a verified KYC status on the session built from the
                // dashboard reply; any other status gets a blocking dialog that offers a KYC
                // upload or a cancel.
                if (AppUtils.userSession.kycStatus.equals(ModeConstants.kycVerified.toString())) {
                    Intent intent = new Intent(requireContext(), QRActivity.class);
                    startActivity(intent);
                } else {
                    // setCancelable(false) means the dialog can only be closed through one of its
                    // two buttons, whose listeners receive this fragment.
                    MaterialDialog confirmationDialog = new MaterialDialog.Builder(requireActivity()).setTitle(getResources().getString(R.string.kyc_not_verified)).setMessage(getResources().getString(R.string.qr_kyc_not_verified_msg)).setCancelable(false).setPositiveButton(getResources().getString(R.string.upload_kyc), R.drawable.ic_baseline_check_30, new ProfileQrClickListener(HomeFragment.this)).setNegativeButton(getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new QrKycCancelListener(HomeFragment.this)).build();
                    confirmationDialog.show();
                }
            }
        });

        whatsappSupportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state is set before the request is sent so that the reply is routed to the
                // WhatsApp branch of onResponse.
                currentState = stateWhatsapp;
                new ApiRequest(requireContext(), requireActivity(), ApiUrls.whatsappSupport, new HashMap<>(), HomeFragment.this,
                        true).send();
            }
        });

        ecommerceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), EcommerceActivity.class);
                startActivity(intent);
            }
        });

        utiServicesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gated on the same verified-KYC check as the QR tile. When it passes, the two UTI
                // flags from the services reply go along as extras so the next screen knows what
                // the user may use.
                if (AppUtils.userSession.kycStatus.equals(ModeConstants.kycVerified.toString())) {
                    Intent intent = new Intent(requireContext(), UTIServices.class);
                    intent.putExtra("uti_registration", utiRegistration);
                    intent.putExtra("uti_coupon", utiCoupon);
                    startActivity(intent);
                } else {
                    MaterialDialog confirmationDialog = new MaterialDialog.Builder(requireActivity()).setTitle(getResources().getString(R.string.kyc_not_verified)).setMessage(getResources().getString(R.string.uti_kyc_not_verified_msg)).setCancelable(false).setPositiveButton(getResources().getString(R.string.upload_kyc), R.drawable.ic_baseline_check_30, new ProfileQrListener(HomeFragment.this)).setNegativeButton(getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new UtiKycCancelListener(HomeFragment.this)).build();
                    confirmationDialog.show();
                }
            }
        });

        // A TextView only scrolls its marquee text while it is selected, so this keeps the news
        // line moving without needing focus.
        newsText.setSelected(true);

        ViewUtils.applyClickEffect(newsText, addMoneyLayout, transactionHistoryLayout, walletSummaryLayout,
                moneyTransferLayout, requestLayout, qrLayout, ecommerceLayout);

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        // Clearing the context here is what makes pending callbacks ignore their replies after the
        // fragment has left its activity.
        super.onDetach();
        context = null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((HomeActivity) getActivity()).lockDrawer();
    }

    @Override
    public void onResume() {
        super.onResume();

        HashMap<String, String> params = new HashMap<>();
        currentState = stateBalance;
        new ApiRequest(requireContext(), requireActivity(), ApiUrls.balance, params, this, false)
                .send();
    }

    @Override
    public void onResponse(String response, boolean error) {

        if (!error && context != null) {
            if (currentState.compareTo(stateDashboard) == 0) {
                // The shimmers are swapped back to the grids before any parsing, so the loading
                // placeholders disappear even if the JSON below turns out to be malformed.
                rechargeGrid.setVisibility(View.VISIBLE);
                billPaymentGrid.setVisibility(View.VISIBLE);
                bookingGrid.setVisibility(View.VISIBLE);
                othersGrid.setVisibility(View.VISIBLE);
                rechargeShimmer.setVisibility(View.GONE);
                billPaymentShimmer.setVisibility(View.GONE);
                bookingShimmer.setVisibility(View.GONE);
                othersShimmer.setVisibility(View.GONE);

                try {
                    // The shared status list is replaced rather than cleared. Everything added
                    // below, including the profile flags, the server's services, Fastag and Refer
                    // & Earn, describes only this reply.
                    HomeActivity.serviceStatuses = new ArrayList<>();

                    JSONObject jsonObject = new JSONObject(response);

                    // The profile and its five mandatory fields are read with getJSONObject and
                    // getString, which throw JSONException when a key is missing. That skips the
                    // rest of this try block, but the KYC and services requests after it still
                    // run.
                    JSONObject profile = jsonObject.getJSONObject("customer_details");
                    CustomerDetails customerDetails = new CustomerDetails();
                    customerDetails.firstName = profile.getString("first_name");
                    customerDetails.lastName = profile.getString("last_name");
                    customerDetails.customerDisplayId = profile.getString("customer_display_id");
                    customerDetails.mobile = profile.getString("mobile");
                    customerDetails.customerType = profile.getString("customer_type");
                    // Email is optional, so it is read only when the key is present and otherwise
                    // stays at whatever CustomerDetails starts with.
                    if (profile.has("email")) {
                        customerDetails.email = profile.getString("email");
                    }

                    // Replacing the global session here is what the QR and UTI KYC checks read
                    // later.
                    AppUtils.userSession = customerDetails;

                    // Tags crash reports with the customer's display id and full name so that a
                    // report can be matched to the signed-in user.
                    FirebaseCrashlytics.getInstance().setUserId(AppUtils.userSession.customerDisplayId);
                    FirebaseCrashlytics.getInstance().setCustomKey("user_name", AppUtils.userSession.firstName + " " + AppUtils.userSession.lastName);

                    memberName.setText(AppUtils.userSession.firstName + " " + AppUtils.userSession.lastName);

                    if (profile.has("money_transfer_status")) {
                        // A status string of exactly "1" means enabled; any other value becomes a
                        // false flag. These DMT and AePS entries are the ones the money-transfer
                        // tap checks.
                        FlagEntry flag = new FlagEntry("DMT", profile.getString("money_transfer_status").equals("1"));
                        HomeActivity.serviceStatuses.add(flag);
                    }

                    if (profile.has("aeps_status")) {
                        FlagEntry flag = new FlagEntry("AePS", profile.getString("aeps_status").equals("1"));
                        HomeActivity.serviceStatuses.add(flag);
                    }

                    // Alerts of type "1" become ticker items; every other type is treated as the
                    // popup image path.
                    JSONArray alerts = jsonObject.getJSONArray("notifications");
                    String imageUrl = "";
                    notifications = new ArrayList<>();
                    for (int i = 0; i < alerts.length(); i++) {
                        JSONObject item = alerts.getJSONObject(i);

                        if (item.getString("alert_type").equals("1")) {
                            CartItem c = new CartItem();
                            c.htmlCode = item.getString("html_code");
                            notifications.add(c);
                        } else {
                            // When several non-text alerts arrive, each one overwrites the last,
                            // so only the final image path in the array is used for the popup.
                            imageUrl = item.getString("html_code");
                        }
                    }

                    // Also published globally through AppUtils.itemList; the ticker text below is
                    // built from that same list.
                    AppUtils.itemList = notifications;

                    // Joins the HTML snippets with five tabs between neighbours. For example, two
                    // items A and B give A followed by five tabs and then B, and an empty list
                    // leaves the ticker blank.
                    String txt = "";
                    for (int i = 0; i < AppUtils.itemList.size(); i++) {
                        if (!txt.equals("")) {
                            txt = txt + "\t\t\t\t\t";
                            txt = txt + AppUtils.itemList.get(i).htmlCode;
                        }
                        else {
                            txt = txt + AppUtils.itemList.get(i).htmlCode;
                        }
                    }
                    // From Android N onward the flag-taking fromHtml overload is used; older
                    // versions fall back to the two-argument form. Both use HtmlImageGetter so
                    // that inline images in the snippets can be loaded into the ticker.
                    newsText.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(txt, Html.FROM_HTML_MODE_COMPACT, new HtmlImageGetter(requireContext(), newsText), null) : Html.fromHtml(txt, new HtmlImageGetter(requireContext(), newsText), null));

                    // The popup is considered only while HomeActivity.isActive is set.
                    // AlertImageTask clears that flag once the popup is shown, so later dashboard
                    // replies do not repeat it.
                    if (HomeActivity.isActive) {

                        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("image_pref", Context.MODE_PRIVATE);
                        // With no saved show_image preference the popup is shown by default; once
                        // the preference exists, only a stored true lets it appear. In both cases
                        // an image path must have been sent.
                        if (sharedPreferences.contains("show_image")) {
                            Boolean showPopup = sharedPreferences.getBoolean("show_image", false);
                            if (showPopup) {
                                if (!imageUrl.equals("")) {
                                    new AlertImageTask().execute(AppConstants.imageBaseUrl + imageUrl);
                                }
                            }
                        }
                        else {
                            if (!imageUrl.equals("")) {
                                new AlertImageTask().execute(AppConstants.imageBaseUrl + imageUrl);
                            }
                        }

                    }

                    // Each server service adds a named flag that is enabled only when its status
                    // string is "1". populateGrids reads these flags, so they have to be added
                    // before it runs.
                    JSONArray services = jsonObject.getJSONArray("services");
                    for (int i = 0; i < services.length(); i++) {
                        JSONObject moveToHome = services.getJSONObject(i);

                        String service = moveToHome.getString("service");
                        Boolean status = moveToHome.getString("status").equals("1");

                        FlagEntry entry = new FlagEntry(service, status);
                        HomeActivity.serviceStatuses.add(entry);
                    }

                    // The banking tab is the third bottom-navigation item, index 2. It and the
                    // banking button are shown when the services list enables Money Transfer or
                    // AEPS; these names differ from the profile-based DMT and AePS flags that the
                    // money-transfer tap checks.
                    if (FlagEntry.findFlag("Money Transfer", HomeActivity.serviceStatuses) || FlagEntry.findFlag("AEPS", HomeActivity.serviceStatuses)) {
                        HomeActivity.customBottomNav.getMenu().getItem(2).setVisible(true);
                        HomeActivity.bankingFab.setVisibility(View.VISIBLE);
                    } else {
                        HomeActivity.customBottomNav.getMenu().getItem(2).setVisible(false);
                        HomeActivity.bankingFab.setVisibility(View.GONE);
                    }

                    // Fastag is always added as enabled after the server's entries, whatever the
                    // services array said about it.
                    FlagEntry flagEntry = new FlagEntry("Fastag", true);
                    HomeActivity.serviceStatuses.add(flagEntry);

                    // Runs only after every service flag above has been added, because the tiles
                    // are chosen from that list.
                    populateGrids();

                    JSONObject refer_earn = jsonObject.getJSONObject("refer_earn");
                    Boolean show_refer_earn = refer_earn.getString("status").equals("1");

                    // Added after populateGrids, which is fine because no grid tile here depends
                    // on it; it is left in the shared list for other readers.
                    FlagEntry entry = new FlagEntry("Refer & Earn", show_refer_earn);
                    HomeActivity.serviceStatuses.add(entry);

                    JSONArray sliders = jsonObject.getJSONArray("sliders");
                    ArrayList<String> sliderImgs = new ArrayList<>();
                    for (int i = 0; i < sliders.length(); i++) {
                        sliderImgs.add(sliders.getJSONObject(i).getString("slider_image"));
                    }

                    // With no slider images the carousel is left untouched rather than being given
                    // a size of zero.
                    if (sliderImgs.size() > 0) {
                        carousel.setSize(sliderImgs.size());
                        carousel.setCarouselViewListener(new SliderImageBinder(HomeFragment.this, sliderImgs));
                        carousel.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new KycResponseHandler(requireContext(), requireActivity(), this, false).fetchKycDetails();

                // Moves the state on before the next request so that its reply is parsed as the
                // services list.
                currentState = stateServices;
                new ApiRequest(requireContext(), requireActivity(), ApiUrls.authServices, new HashMap<>(),
                        this, true).send();

                // Cleared only here, after a successful dashboard reply, so a failed dashboard
                // request leaves the flag set and the next balance reply asks for the dashboard
                // again.
                initialLoad = false;

            } else if (currentState.compareTo(stateBalance) == 0) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    String balance = jsonObject.getString("balance");

                    BigDecimal b;
                    try {
                        // An unparsable amount falls back to zero instead of aborting the update.
                        // For example, a balance of "abc" is shown as 0.00.
                        b = new BigDecimal(balance);
                    } catch (Exception e) {
                        b = BigDecimal.ZERO;
                    }

                    // Rounds to two decimals, half up, so "12.345" shows as 12.35; toPlainString
                    // keeps exponent notation out of the view, so "1E+3" shows as 1000.00.
                    walletBalance.setText(b.setScale(2, RoundingMode.HALF_UP)
                            .toPlainString());

                    // Sale and commission are optional in the reply; when a key is missing, its
                    // view keeps the previous value.
                    if (jsonObject.has("sale")) {
                        String sale = jsonObject.getString("sale");

                        try {
                            b = new BigDecimal(sale);
                        } catch (Exception e) {
                            b = BigDecimal.ZERO;
                        }

                        todaysSale.setText(b.setScale(2, RoundingMode.HALF_UP)
                                .toPlainString());
                    }

                    if (jsonObject.has("commission")) {
                        String cmn = jsonObject.getString("commission");

                        try {
                            b = new BigDecimal(cmn);
                        } catch (Exception e) {
                            b = BigDecimal.ZERO;
                        }

                        commission.setText(b.setScale(2, RoundingMode.HALF_UP)
                                .toPlainString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only the first balance reply after the view is built goes on to fetch the
                // dashboard; later resumes refresh just the wallet figures.
                if (initialLoad) {
                    HashMap<String, String> params = new HashMap<>();
                    currentState = stateDashboard;

                    // The grids are swapped for their shimmer placeholders until the dashboard
                    // reply swaps them back at the top of this method.
                    rechargeGrid.setVisibility(View.GONE);
                    billPaymentGrid.setVisibility(View.GONE);
                    bookingGrid.setVisibility(View.GONE);
                    othersGrid.setVisibility(View.GONE);
                    rechargeShimmer.setVisibility(View.VISIBLE);
                    billPaymentShimmer.setVisibility(View.VISIBLE);
                    bookingShimmer.setVisibility(View.VISIBLE);
                    othersShimmer.setVisibility(View.VISIBLE);

                    new ApiRequest(requireContext(), requireActivity(), ApiUrls.dashboard, params, this,
                            false).send();
                }
            } else if (currentState.compareTo(statePan) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Uri uri = Uri.parse(jsonObject.getString("pan"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (currentState.compareTo(stateInsurance) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Uri uri = Uri.parse(jsonObject.getString("insurance"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (currentState.compareTo(stateWhatsapp) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The support number from the reply is appended to a fixed prefix and opened
                    // through a chooser, so the user can pick which installed app handles the
                    // link.
                    Uri uri = Uri.parse("https://api.whatsapp.com/send?phone=91" + jsonObject.getString("whatsapp_support"));
                    startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW,uri), ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (currentState.compareTo(stateServices) == 0) {
                // Collects both the auth and the services arrays into one list of strings. A parse
                // error keeps whatever was already added, so the checks below work on a partial
                // list.
                ArrayList<String> services = new ArrayList<>();

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    JSONArray authJsonArray = jsonObject.getJSONArray("auth");
                    for (int i = 0; i < authJsonArray.length(); i++) {
                        services.add(authJsonArray.get(i).toString());
                    }

                    JSONArray serviceJsonArray = jsonObject.getJSONArray("services");
                    for (int i = 0; i < serviceJsonArray.length(); i++) {
                        services.add(serviceJsonArray.get(i).toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The UTI tile needs both codes in the combined list; either one missing leaves
                // utiServicesEnabled as it was.
                if (services.contains(StatusCode.utiServices.toString()) && services.contains(String.valueOf(17)))
                    utiServicesEnabled = true;

                if (services.contains(StatusCode.utiRegistration.toString()))
                    utiRegistration = true;

                if (services.contains(StatusCode.utiCoupon.toString()))
                    utiCoupon = true;

                // Visibility is reset on every services reply, but because the flag never goes
                // back to false, once the tile is shown it stays shown for this fragment instance.
                if (utiServicesEnabled)
                    utiServicesLayout.setVisibility(View.VISIBLE);
                else
                    utiServicesLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSaved(Boolean status) {
        if (status) {
            Context context = this.context;
        }
    }

    /**
     * Builds the add-money dialog from payment-gateway status. Each show flag controls one
     * option's visibility, while the bank option is always shown. The four strings become the
     * option captions, and every option listener receives the dialog so that a choice can act on
     * it.
     */
    public final void showAddMoneyDialog(Boolean showUpi, Boolean showUpiApps, Boolean showPaymentGateway,
                                    Boolean showICICI, Boolean showCollectPayRequest, String upi,
                                    String upiApp, String paymentGateway, String ICICI) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.add_money_dialog, null);
        RoundRectView upiLayout = dialogView.findViewById(R.id.upi_layout);
        RoundRectView bankLayout = dialogView.findViewById(R.id.bank_layout);
        RoundRectView upiAppsLayout = dialogView.findViewById(R.id.upi_apps_layout);
        RoundRectView paymentGatewayLayout = dialogView.findViewById(R.id.payment_gateway_layout);
        RoundRectView iciciLayout = dialogView.findViewById(R.id.icici_layout);
        RoundRectView collectPayRequestLayout = dialogView.findViewById(R.id.collect_pay_request_layout);
        TextView tvUPIMsg = dialogView.findViewById(R.id.tvUPIMsg);
        TextView tvBankMsg = dialogView.findViewById(R.id.tvBankMsg);
        TextView tvUPIAppMsg = dialogView.findViewById(R.id.tvUPIAppMsg);
        TextView tvPaymentGatewayMsg = dialogView.findViewById(R.id.tvPaymentGatewayMsg);
        TextView tvICICIMsg = dialogView.findViewById(R.id.tvICICIMsg);

        // The captions are set even for options that are hidden; the collect-pay option has no
        // caption argument.
        tvUPIMsg.setText(upi);
        tvUPIAppMsg.setText(upiApp);
        tvPaymentGatewayMsg.setText(paymentGateway);
        tvICICIMsg.setText(ICICI);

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
            paymentGatewayLayout.setVisibility(View.VISIBLE);
        } else {
            paymentGatewayLayout.setVisibility(View.GONE);
        }

        if (showICICI) {
            iciciLayout.setVisibility(View.VISIBLE);
        } else {
            iciciLayout.setVisibility(View.GONE);
        }

        if (showCollectPayRequest) {
            collectPayRequestLayout.setVisibility(View.VISIBLE);
        } else {
            collectPayRequestLayout.setVisibility(View.GONE);
        }

        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        // A transparent window background leaves only the inflated layout visible, without the
        // dialog's default frame around it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // The listeners are attached after show, and each one receives both this fragment and the
        // dialog it belongs to.
        upiLayout.setOnClickListener(new AddMoneyClickListener2(HomeFragment.this, dialog));

        bankLayout.setOnClickListener(new FundRequestClickListener2(HomeFragment.this, dialog));

        upiAppsLayout.setOnClickListener(new SelectUpiAppClickListener2(HomeFragment.this, dialog));

        paymentGatewayLayout.setOnClickListener(new AddMoneyPgClickListener2(HomeFragment.this, dialog));

        iciciLayout.setOnClickListener(new AddMoneyIciciClickListener(HomeFragment.this, dialog));

        collectPayRequestLayout.setOnClickListener(new CollectPayRequestClickListener(HomeFragment.this, dialog));

        ViewUtils.applyClickEffect(upiLayout, bankLayout, upiAppsLayout, paymentGatewayLayout, iciciLayout, collectPayRequestLayout);
    }

    /**
     * Downloads one image on a background thread and puts it into the given ImageView. A failed
     * download or decode leaves a null bitmap, and the result is applied only while the fragment
     * is attached.
     */
    public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        public ImageView imageView;

        public ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            // Only the first URL passed to execute is used; any further arguments are ignored.
            String url = strings[0];
            Bitmap bitmap = null;
            try {
                URL urlConnection = new URL(url);
                // Opens the stream through Firebase Performance's wrapper, so the download is
                // recorded as a network request by that library.
                InputStream inputStream = FirebasePerfUrlConnection.openStream(urlConnection);
                // decodeStream returns null for data it cannot decode; like a thrown exception,
                // that yields a null result.
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // The bitmap is applied only while the fragment is attached. A null bitmap reaching
            // setImageBitmap clears the view.
            if (context != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Adapter for the tile list shown in a GridView. Each row shows the item's icon and label, and
     * every tap gives only the coming-soon toast.
     */
    public class ServiceAdapter extends ArrayAdapter<CodeLabel> {

        public Context context;
        public int layoutResourceId;
        public ArrayList<CodeLabel> data;

        public ServiceAdapter(@NonNull Context context, int resource, @NonNull ArrayList<CodeLabel> servicesList) {
            super(context, resource, servicesList);

            this.context = context;
            this.layoutResourceId = resource;
            this.data = servicesList;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A fresh view is inflated for every position, with the recycled convertView left
            // unused, so each row gets its own click listener.
            View view = LayoutInflater.from(context).inflate(layoutResourceId, null);
            ImageView ivIcon = view.findViewById(R.id.imageView);
            TextView tvName = view.findViewById(R.id.textView);

            CodeLabel item = data.get(position);
            ivIcon.setImageResource(item.code);
            tvName.setText(item.label);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.showToast(requireContext(), MessageType.info,
                            getResources().getString(R.string.coming_soon));
                }
            });

            return view;
        }
    }

    /**
     * Downloads the popup image in the background the same way ImageLoadTask does, then shows it
     * in a dialog that only its close icon can dismiss.
     */
    public class AlertImageTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strings) {
            String url = strings[0];
            Bitmap bitmap = null;
            try {
                URL urlConnection = new URL(url);
                InputStream inputStream = FirebasePerfUrlConnection.openStream(urlConnection);
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // Skipped once the fragment has detached; in that case isActive is also left set, so a
            // later dashboard reply can try the popup again.
            if (context != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.alert_image, null);
                ImageView ivClose = dialogView.findViewById(R.id.ivClose);
                ImageView imageView = dialogView.findViewById(R.id.imageView);

                // A failed download gives a null bitmap, so the dialog still opens, just with an
                // empty image.
                imageView.setImageBitmap(bitmap);

                builder.setView(dialogView);
                // With cancelling turned off, back presses and outside taps do nothing; the close
                // icon's listener is the way out.
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();

                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialog.show();

                ivClose.setOnClickListener(new DismissDialogListener(AlertImageTask.this, dialog));

                // Clearing the activity's flag stops the dashboard handler from starting the popup
                // again.
                HomeActivity.isActive = false;
            }
        }
    }

    @Override
    public void onPgwStatus(Boolean UPI, Boolean UPI_Apps, Boolean paymentGateway, Boolean ICICI, Boolean collectPay, Boolean QR, String UPI_Message, String UPI_Apps_Message, String paymentGateway_Message, String ICICI_Message) {
        if (pendingRefresh) {
            if (QR) {
                qrLayout.setVisibility(View.VISIBLE);
            } else {
                qrLayout.setVisibility(View.GONE);
            }
            // Cleared after the first reply, so that the next status reply, with the flag still
            // false, opens the dialog.
            pendingRefresh = false;
        } else {
            // The payment-gateway option is passed as hidden here whatever the reply reported, and
            // the QR flag is not used on this path.
            showAddMoneyDialog(UPI, UPI_Apps, false, ICICI, collectPay, UPI_Message, UPI_Apps_Message, paymentGateway_Message, ICICI_Message);
        }
    }

    @Override
    public void onServiceStatus(boolean dmt, boolean aeps) {
        if (context != null) {
            Intent intent;
            if (!dmt && !aeps) {
                intent = new Intent(requireContext(), MoneyTransferInstructions.class);
            } else {
                // Stays 0 only when neither service is available, and that case never reaches this
                // branch. For example, dmt true with aeps false selects RequestType.dmt.
                Integer requestType = 0;
                if (dmt && aeps) {
                    requestType = RequestType.dmtAndAeps;
                } else if (dmt) {
                    requestType = RequestType.dmt;
                } else if (aeps) {
                    requestType = RequestType.aeps;
                }
                intent = new Intent(requireContext(), MoneyTransferRequest.class);
                // Both extras tell the request screen why it was opened and which of the two
                // services to request.
                intent.putExtra("Response", ResponseCode.moneyTransferRequest.toString());
                intent.putExtra("RequestType", requestType);
            }
            startActivity(intent);
        }
    }

    /**
     * Starts the payment-gateway status check that decides QR tile visibility. The flag is set
     * before the check starts, so its reply is taken as a refresh and not as a request for the
     * dialog.
     */
    public final void fetchPaymentOptions() {
        pendingRefresh = true;
        new PgwStatusCallback(requireContext(), requireActivity(), ApiUrls.paymentGatewayStatus, new HashMap<>(), this, true).start();
    }
}
