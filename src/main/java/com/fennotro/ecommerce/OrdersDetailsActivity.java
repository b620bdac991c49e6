/*
 * Shows one order's details, lets the user cancel or track it, and opens a review dialog for a
 * delivered product. On start the order id from the launching intent is sent to the order-details
 * endpoint, and the reply fills the header fields and adds one inflated row per product. This
 * activity is the response listener for both the details and the tracking requests, so the shared
 * requestType field tells onResponse how to parse the reply. Cancelling is a two-step flow: a
 * charges request goes out first, and showCancelConfirmation takes a charges string and asks the
 * user before the cancel request is sent.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import androidx.appcompat.app.AppCompatActivity;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.patil_recharge.R;

import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.ApiUrls;
import app.common.ResponseListener;
import app.shop.ui.OrderActionListener;
import app.shop.ui.ReturnDialogListener;
import app.shop.ui.ProductOpenListener;
import app.shop.ui.ReviewDialog;
import app.shop.ui.TrackOrderDialog;
import app.ecommerce.product.ActionKinds;
import app.ecommerce.product.ChargesListener;
import app.ecommerce.product.ChargesLoader;
import app.ecommerce.product.FlagCodes;
import app.ecommerce.product.OrderCancelHandler;
import app.ecommerce.product.OrderDetailsHost;
import app.ecommerce.product.OrderStatus;
import app.ecommerce.product.RatingCallback;
import app.common.HashUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.MaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;

/**
 * Besides ResponseListener, it implements RatingCallback (review dialogs), OrderDetailsHost and
 * ChargesListener, so helper objects can be built with this activity as their host or callback.
 */
public class OrdersDetailsActivity extends AppCompatActivity implements ResponseListener, RatingCallback, OrderDetailsHost, ChargesListener {

    /**
     * View references are looked up once in onCreate and then filled by onResponse; the header
     * amounts show the server's strings as they arrive.
     */
    public TextView statusText, orderIdText, orderDateText, nameText, addressText, mobileText, orderAmountText, deliveryChargesText, discountText,
            paymentModeText, paymentStatusText, totalPayableText;
    public LinearLayout productsLayout;
    public AppCompatButton cancelButton, trackButton;
    /**
     * These start as empty strings, and onResponse fills all but orderId from the details reply;
     * the tracking dialog reads them, so before details arrive it gets empty strings.
     */
    public String orderId = "", orderStatus = "", orderDate = "", expectedDeliveryDate = "";
    // Tells which request the next response belongs to
    public Integer requestType = -1;

    /**
     * Request codes compared against requestType; the value set last decides which parser handles
     * the next successful response.
     */
    public final Integer
            DETAILS_REQUEST = 1,
            TRACK_REQUEST = 2;

    /**
     * Formats the charges text into the confirmation message, so the string resource must hold one
     * format placeholder for it.
     */
    public void showCancelConfirmation(String charges) {
        String message = String.format(getResources().getString(R.string.are_you_sure_you_want_to_cancel_order), charges);
        String title = getResources().getString(R.string.cancel_order);
        DialogButton yes = new DialogButton(
                getResources().getString(R.string.yes),
                R.drawable.ic_baseline_check_24,
                new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int result) {
                        ((AbstractDialog) dialogInterface).dismiss();
                        // The cancel request sends the same encrypted order id as the details and
                        // tracking requests.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("order_id", AppUtils.encrypt(orderId));
                        // The handler is given the same URL and params as the request it listens
                        // to, and it, rather than this activity, receives the reply.
                        OrderCancelHandler cancelHandler = new OrderCancelHandler(
                                OrdersDetailsActivity.this, OrdersDetailsActivity.this,
                                ApiUrls.CANCEL_ORDER, params, OrdersDetailsActivity.this, true);
                        // The cancel request is sent only after the dialog has been dismissed;
                        // requestType is left unchanged because this reply goes to the handler.
                        new ApiRequest(OrdersDetailsActivity.this, OrdersDetailsActivity.this,
                                ApiUrls.CANCEL_ORDER, params, cancelHandler, true).send();
                    }
                });

        DialogButton no = new DialogButton(
                getResources().getString(R.string.no),
                R.drawable.ic_baseline_close_24,
                new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int result) {
                        ((AbstractDialog) dialogInterface).dismiss();
                    }
                }
        );

        // The dialog cannot be dismissed by tapping outside (setCancelable false), so the user
        // must choose yes or no; the builder is fed the title, icon and listener of each prebuilt
        // button.
        MaterialDialog o = new MaterialDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(yes.getTitle(), yes.getIcon(), yes.getOnClickListener()).setNegativeButton(no.getTitle(), no.getIcon(), no.getOnClickListener()).build();
        o.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_details);

        // Assumes the activity theme supplies an action bar, since getSupportActionBar() is used
        // without a null check.
        getSupportActionBar().setTitle(R.string.order_details);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        statusText = findViewById(R.id.tvStatus);
        orderIdText = findViewById(R.id.tvOrderID);
        orderDateText = findViewById(R.id.tvOrderDate);
        nameText = findViewById(R.id.tvName);
        addressText = findViewById(R.id.tvAddress);
        mobileText = findViewById(R.id.tvMobileNumber);
        orderAmountText = findViewById(R.id.tvOrderAmount);
        deliveryChargesText = findViewById(R.id.tvDeliveryCharges);
        discountText = findViewById(R.id.tvDiscount);
        paymentModeText = findViewById(R.id.tvPaymentMode);
        paymentStatusText = findViewById(R.id.tvPaymentStatus);
        productsLayout = findViewById(R.id.products_layout);
        totalPayableText = findViewById(R.id.tvTotalPayable);

        cancelButton = findViewById(R.id.btnCancelOrder);
        trackButton = findViewById(R.id.btnTrackOrder);

        // Details load only when the intent carries an OrderID extra; without it orderId stays
        // empty and the screen keeps its layout defaults.
        Intent currentIntent = getIntent();
        if (currentIntent.hasExtra("OrderID")) {
            orderId = currentIntent.getStringExtra("OrderID");
            loadOrderDetails();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Button click handler from the layout: first asks the server for cancellation charges through
     * a ChargesLoader, with this activity as its host and charges listener.
     */
    public void onCancelOrderClick(View view) {
        ChargesLoader chargesLoader = new ChargesLoader(this, this, this, true);
        HashMap<String, String> params = new HashMap<>();
        // The params map is sent empty, so this request carries no order id, and the loader's own
        // context and activity fields are passed to ApiRequest.
        new ApiRequest(chargesLoader.context, chargesLoader.activity, ApiUrls.CANCELLATION_CHARGES, params, chargesLoader, true).send();
    }

    /**
     * requestType must be set before send() so the reply is parsed as order details; the order id
     * is encrypted with AppUtils.encrypt before it is sent.
     */
    public void loadOrderDetails() {
        requestType = DETAILS_REQUEST;
        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", AppUtils.encrypt(orderId));
        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.ORDER_DETAILS, params, this, true);
        apiRequest.send();
    }

    /**
     * Error responses are ignored, so the screen keeps whatever it showed before.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (requestType.compareTo(DETAILS_REQUEST) == 0) {
                // Every key is read with getString, so one missing key throws, the outer catch
                // logs it, and the views filled before that point keep their new values.
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    JSONObject orderObject = jsonObject.getJSONObject("order");
                    // This local order_id shadows the orderId field for the rest of the block, so
                    // the return listener below receives the server's value, not the intent extra.
                    String orderId = orderObject.getString("order_id");
                    String orderNumber = orderObject.getString("order_number");
                    orderDate = orderObject.getString("order_date");
                    expectedDeliveryDate = orderObject.getString("expected_delivery_date");
                    String paymentType = orderObject.getString("payment_type");
                    String orderType = orderObject.getString("order_type");
                    orderStatus = orderObject.getString("order_status");
                    String totalProductAmount = orderObject.getString("total_product_amount");
                    String deliveryCharges = orderObject.getString("delivery_charges");
                    String totalAmount = orderObject.getString("total_amount");
                    String paymentStatus = orderObject.getString("payment_status");
                    String totalDiscount = orderObject.getString("total_discount");
                    String name = orderObject.getString("name");
                    String mobileNumber = orderObject.getString("mobile_number");
                    String address = orderObject.getString("address");
                    String city = orderObject.getString("city");
                    String district = orderObject.getString("district");
                    String state = orderObject.getString("state");
                    String pincode = orderObject.getString("pincode");

                    // Cancel is offered only while the order is processing; it is hidden for every
                    // other status.
                    if (orderStatus.equals(OrderStatus.STATUS_PROCESSING.toString())) {
                        cancelButton.setVisibility(View.VISIBLE);
                    } else {
                        cancelButton.setVisibility(View.GONE);
                    }

                    // Tracking stays visible for any status except delivered, cancelled and
                    // returned.
                    if (orderStatus.equals(OrderStatus.STATUS_DELIVERED.toString()) ||
                            orderStatus.equals(OrderStatus.STATUS_CANCELLED.toString()) ||
                            orderStatus.equals(OrderStatus.STATUS_RETURNED.toString())) {
                        trackButton.setVisibility(View.GONE);
                    } else {
                        trackButton.setVisibility(View.VISIBLE);
                    }

                    statusText.setText(OrderStatus.getStatusText(this, orderStatus));

                    orderIdText.setText(orderNumber);

                    // Converts the server's year-month-day date to day-month-year; if parsing
                    // fails the date view is set to an empty string.
                    String dateText = "";
                    try {
                        Date d = new SimpleDateFormat("yyyy-MM-dd").parse(orderDate);
                        dateText = new SimpleDateFormat("dd-MM-yyyy").format(d);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    orderDateText.setText(dateText);
                    nameText.setText(name);
                    // Joins the parts as "address, city, district - pincode"; the state value is
                    // read but not shown.
                    addressText.setText(address + ", " + city + ", " + district + " - " + pincode);
                    mobileText.setText(mobileNumber);
                    deliveryChargesText.setText(deliveryCharges);
                    discountText.setText(totalDiscount);

                    // These locals shadow the two TextView fields of the same name, which is why
                    // the views are reached through this. below.
                    int paymentModeText = -1, paymentStatusText = -1;
                    // Maps the payment type to a label: primary kind is online, secondary is
                    // wallet, tertiary is cash on delivery.
                    if (paymentType.equals(ActionKinds.KIND_PRIMARY.toString())) {
                        paymentModeText = R.string.online;
                    } else if (paymentType.equals(ActionKinds.KIND_SECONDARY.toString())) {
                        paymentModeText = R.string.wallet;
                    } else if (paymentType.equals(ActionKinds.KIND_TERTIARY.toString())) {
                        paymentModeText = R.string.cod;
                    }
                    this.paymentModeText.setText(getResources().getString(paymentModeText));
                    // Only the CODE_ONE flag counts as paid; any other payment status value shows
                    // as pending.
                    if (paymentStatus.equals(FlagCodes.CODE_ONE.toString())) {
                        paymentStatusText = R.string.paid;
                    } else {
                        paymentStatusText = R.string.pending;
                    }
                    this.paymentStatusText.setText(getResources().getString(paymentStatusText));
                    totalPayableText.setText(totalAmount);

                    // The order amount is rebuilt on the client as the sum of unit price times
                    // quantity, not taken from the server; e.g. 2 × 49.5 plus 1 × 10 gives 109.0,
                    // shown as 109.00.
                    BigDecimal orderAmountTotal = BigDecimal.ZERO;
                    // Clears earlier rows so reloading the details does not duplicate products.
                    productsLayout.removeAllViews();
                    JSONArray orderDetailsArray = jsonObject.getJSONArray("order_details");
                    for (int i = 0; i < orderDetailsArray.length(); i++) {
                        JSONObject object = orderDetailsArray.getJSONObject(i);

                        String productName = object.getString("product_name");
                        String orderDetailsId = object.getString("order_details_id");
                        String productDetailsId = object.getString("product_details_id");
                        String quantity = object.getString("quantity");
                        String unitPrice = object.getString("unit_price");
                        String discountRate = object.getString("discount_rate");
                        String discountAmount = object.getString("discount_amount");
                        String cgstRate = object.getString("cgst_rate");
                        String cgstAmount = object.getString("cgst_amount");
                        String sgstRate = object.getString("sgst_rate");
                        String sgstAmount = object.getString("sgst_amount");
                        String igstRate = object.getString("igst_rate");
                        String igstAmount = object.getString("igst_amount");
                        String productTotal = object.getString("total_amount");
                        String size = object.getString("size");
                        String measurementUnit = object.getString("measurement_unit");
                        String unitName = object.getString("unit_name");
                        String pid = object.getString("product_id");
                        String image = object.getString("image");

                        String isProductReturnable = object.getString("is_product_returnable");
                        String isReturned = object.getString("is_returned");

                        // A unit price, quantity or discount that does not parse falls back to
                        // zero, so that product adds nothing to the order amount and shows no
                        // discount badge.
                        BigDecimal price = BigDecimal.ZERO;
                        try {
                            price = new BigDecimal(unitPrice);
                        } catch (Exception ignored) {
                        }

                        BigDecimal qty = BigDecimal.ZERO;
                        try {
                            qty = new BigDecimal(quantity);
                        } catch (Exception ignored) {
                        }

                        BigDecimal ratePerUnit = price;
                        BigDecimal totalQuantity = qty;

                        BigDecimal discountAmountValue = BigDecimal.ZERO;
                        try {
                            discountAmountValue = new BigDecimal(discountAmount);
                        } catch (Exception ignored) {
                        }

                        BigDecimal itemTotal = ratePerUnit.multiply(totalQuantity);
                        orderAmountTotal = orderAmountTotal.add(itemTotal);

                        // The size is cleaned for display: "500.00" becomes "500" and "0.50"
                        // becomes "0.5"; an unparsable size shows as "0".
                        BigDecimal productSize = BigDecimal.ZERO;
                        try {
                            productSize = new BigDecimal(size);
                        } catch (Exception ignored) {}

                        String sizeText = productSize.stripTrailingZeros().toPlainString();

                        // Inflated without a parent, so the row's root layout params come from
                        // addView below.
                        View view = LayoutInflater.from(this).inflate(R.layout.order_product_view, null);
                        RoundRectView returnView = view.findViewById(R.id.return_view);
                        RoundRectView reviewView = view.findViewById(R.id.review_view);
                        RoundRectView discountView = view.findViewById(R.id.discount_view);
                        TextView discountAmountText = view.findViewById(R.id.tvDiscountAmount);
                        ImageView productImage = view.findViewById(R.id.ivProductImage);
                        TextView productNameText = view.findViewById(R.id.tvProductName);
                        TextView productVariantText = view.findViewById(R.id.tvProductVariant);
                        TextView unitPriceText = view.findViewById(R.id.tvUnitPrice);
                        TextView quantityText = view.findViewById(R.id.tvQuantity);

                        // Review and return are only offered once the order is delivered
                        if (orderStatus.equals(OrderStatus.STATUS_DELIVERED.toString())) {
                            reviewView.setVisibility(View.VISIBLE);
                            if (isProductReturnable.equals("1") && !isReturned.equals("1")) {
                                returnView.setVisibility(View.VISIBLE);
                            } else {
                                returnView.setVisibility(View.GONE);
                            }
                        } else {
                            reviewView.setVisibility(View.GONE);
                            returnView.setVisibility(View.GONE);
                        }

                        // The discount badge appears only for a positive amount, e.g. 20.00 is
                        // shown as the rupee sign followed by "20 OFF".
                        if (discountAmountValue.compareTo(BigDecimal.ZERO) == 1) {
                            discountView.setVisibility(View.VISIBLE);
                            String amountViewText = getResources().getString(R.string.rupee) + discountAmountValue.stripTrailingZeros().toPlainString() + " OFF";
                            discountAmountText.setText(amountViewText);
                        } else {
                            discountView.setVisibility(View.GONE);
                        }

                        AppUtils.loadThumbnail(this, productImage, image);
                        productNameText.setText(productName);
                        productVariantText.setText(sizeText + " " + HashUtils.formatUnitName(unitName));
                        // The unit price is shown as the raw server string, while quantity is
                        // shown with trailing zeros stripped, e.g. "2.00" becomes "2".
                        unitPriceText.setText(unitPrice);
                        String quantityValue = totalQuantity.stripTrailingZeros().toPlainString();
                        quantityText.setText(quantityValue);

                        // Review opens with the product id; the return listener receives the
                        // variant and quantity TextViews themselves plus the product total string.
                        reviewView.setOnClickListener(new OrderActionListener(this, pid));
                        returnView.setOnClickListener(new ReturnDialogListener(
                                this, orderId, productDetailsId, image, productName, productVariantText, quantityText, productTotal
                        ));

                        // Tapping anywhere else on the row opens the product by its id.
                        view.setOnClickListener(new ProductOpenListener(this, pid));
                        productsLayout.addView(view);
                    }

                    // Rounded half-up to two places only at the end, so the per-item products are
                    // summed at full precision.
                    orderAmountText.setText(orderAmountTotal.setScale(2, RoundingMode.HALF_UP).toPlainString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestType.compareTo(TRACK_REQUEST) == 0) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    new TrackOrderDialog(
                            this, orderDate, expectedDeliveryDate, orderStatus, jsonArray
                    ).showTrackOrder();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets requestType before sending, so the next successful reply is read as tracking data
     * rather than order details.
     */
    public void onTrackOrderClick(View view) {
        requestType = TRACK_REQUEST;
        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", AppUtils.encrypt(orderId));
        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.TRACK_ORDER, params, this, true);
        apiRequest.send();
    }

    @Override
    public void onRatingResult(String ratingId, String orderId, String productId, String rating) {
        Boolean isEdit = !ratingId.equals("");

        new ReviewDialog(
                this, this, isEdit, orderId, productId, rating, ratingId
        ).showReviewDialog();
    }
}
