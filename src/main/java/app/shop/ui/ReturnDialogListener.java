/*
 * Opens a bottom-sheet return form for one order item. On each click it builds a
 * ReturnSubmitHandler from the stored order and product values and from the price and quantity
 * text shown at that moment. It then inflates return_layout and stores the form's views on the
 * handler. It fills those views from the handler's fields, shows the dialog and wires the submit
 * button to ReturnSubmitListener, which reads the same handler.
 */
package app.shop.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennotro.ecommerce.OrdersDetailsActivity;
import com.fennotro.patil_recharge.R;

import app.common.AppUtils;

import app.ui.text.FormUtils;

public class ReturnDialogListener implements View.OnClickListener {

    private final OrdersDetailsActivity activity;

    private final String orderId;

    private final String productId;

    private final String itemImage;

    private final String itemName;

    private final String orderItemId;

    private final TextView itemPriceView;

    private final TextView itemQuantityView;

    /**
     * The ids, name and image are fixed at construction, while price and quantity are kept as
     * views and read only when clicked.
     */
    public ReturnDialogListener(OrdersDetailsActivity activity,
                                String orderId,
                                String productId,
                                String orderItemId,
                                String itemName,
                                TextView itemPriceView,
                                TextView itemQuantityView,
                                String itemImage) {
        this.activity = activity;
        this.orderId = orderId;
        this.productId = productId;
        this.orderItemId = orderItemId;
        this.itemName = itemName;
        this.itemPriceView = itemPriceView;
        this.itemQuantityView = itemQuantityView;
        this.itemImage = itemImage;
    }

    @Override
    public void onClick(View v) {
        // A new handler and a new dialog are made on every click, so no form state carries over
        // between opens.
        ReturnSubmitHandler handler = new ReturnSubmitHandler(activity,
                activity,
                orderId,
                productId,
                orderItemId,
                itemName,
                FormUtils.getTextViewString(itemPriceView),
                FormUtils.getTextViewString(itemQuantityView),
                itemImage);

        // Each findViewById result is stored on the handler because ReturnSubmitListener later
        // reads reasonInput and other fields from it, not from this listener.
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.return_layout, null);
        handler.productImageView = dialogView.findViewById(R.id.ivProductImage);
        handler.productNameView = dialogView.findViewById(R.id.tvProductName);
        handler.productVariantView = dialogView.findViewById(R.id.tvProductVariant);
        handler.quantityView = dialogView.findViewById(R.id.tvQuantity);
        handler.reasonInput = dialogView.findViewById(R.id.txtReason);
        handler.submitView = dialogView.findViewById(R.id.submit);
        handler.amountView = dialogView.findViewById(R.id.tvAmount);

        // The displayed values come from the handler's own fields, set by its constructor from the
        // arguments passed just above.
        AppUtils.loadImage(handler.context, handler.productImageView, handler.imageUrl);
        handler.productNameView.setText(handler.productName);
        handler.productVariantView.setText(handler.productVariant);
        handler.quantityView.setText(handler.quantity);
        handler.amountView.setText(handler.itemPrice);

        // Kept on the handler, so code holding the handler can reach this dialog after it is
        // shown.
        handler.dialog = new com.google.android.material.bottomsheet.BottomSheetDialog(handler.context);
        handler.dialog.setContentView(dialogView);
        handler.dialog.show();

        // Attached after the views are filled and the dialog shown; the submit listener shares
        // this handler and its views.
        handler.submitView.setOnClickListener(new ReturnSubmitListener(handler));
    }
}
