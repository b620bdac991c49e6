/*
 * Turns the server's reply to a product return request into feedback for the user. A success code
 * shows a "submitted" message, closes the bottom sheet held in the dialog field and reloads the
 * owning screen's order details. Each of the other known codes shows its own error toast instead.
 * The product and view fields are set by the constructor or by the caller.
 */
package app.shop.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.ecommerce.OrdersDetailsActivity;
import com.fennotro.patil_recharge.R;

import app.common.AppUtils;
import app.common.MessageType;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.ui.text.FormUtils;

public class ReturnSubmitHandler implements ResponseListener {

    public Context context;
    public String orderId, productId, imageUrl, productName, productVariant, quantity, itemPrice;
    public Activity activity;
    public RoundRectView submitView;
    public EditText reasonInput;
    public ImageView productImageView;
    public TextView productNameView, productVariantView, quantityView, amountView;
    public ImageView statusImage;
    public TextView titleText, statusText, messageText, dateText;
    public com.google.android.material.bottomsheet.BottomSheetDialog dialog;

    public ReturnSubmitHandler(Context context, Activity activity, String orderId, String productId, String imageUrl, String productName, String productVariant, String quantity, String itemPrice) {
        this.context = context;
        this.activity = activity;
        this.orderId = orderId;
        this.productId = productId;
        this.imageUrl = imageUrl;
        this.productName = productName;
        this.productVariant = productVariant;
        this.quantity = quantity;
        this.itemPrice = itemPrice;
    }

    @Override
    public void onResponse(String result, boolean isError) {
        // Transport errors (isError true) and any result not listed below are ignored, so nothing
        // is shown and the dialog stays open.
        if (!isError)
        {
            if(result.equals(ResponseCode.responseCode27.toString()))
            {
                FormUtils.showMessage(context, R.string.submitted, context, MessageType.SUCCESS);
                // Before a success reply arrives, dialog must already be assigned, and activity
                // must be an OrdersDetailsActivity, because it is cast for the reload on the next
                // line.
                dialog.dismiss();
                ((OrdersDetailsActivity)activity).loadOrderDetails();
            }
            else if(result.equals(ResponseCode.responseCode35.toString()))
            {
                // A failure leaves the dialog open, so the user can submit again without reopening
                // it.
                AppUtils.showToast(context, MessageType.ERROR, context.getResources().getString(R.string.failed_to_submit));
            }
            else if (result.equals("3"))
            {
                // The codes "3", "4" and "5" are compared as plain string literals, not
                // ResponseCode values. Each one picks its own message resource, so a new code
                // needs both a branch and a string.
                AppUtils.showToast(context, MessageType.ERROR, context.getResources().getString(R.string.product_is_already_returned));
            }
            else if (result.equals("4"))
            {
                AppUtils.showToast(context, MessageType.ERROR, context.getResources().getString(R.string.product_should_be_returned_within_7_days_after_delivery));
            }
            else if (result.equals("5"))
            {
                AppUtils.showToast(context, MessageType.ERROR, context.getResources().getString(R.string.product_is_not_delivered));
            }
        }
    }
}
