/*
 * Defines the six order status codes, 1 through 6, and maps a status string to its localized
 * label.
 */
package app.ecommerce.product;

import android.content.Context;

import com.fennotro.patil_recharge.R;

public class OrderStatus {
    public static final Integer STATUS_PROCESSING = 1;
    public static final Integer STATUS_PACKAGED = 2;
    public static final Integer STATUS_PICKED_UP = 3;
    public static final Integer STATUS_DELIVERED = 4;
    public static final Integer STATUS_CANCELLED = 5;
    public static final Integer STATUS_RETURNED = 6;

    /**
     * Matches status against each code's decimal text, so "4" yields the delivered string while
     * "04" or " 4" match nothing. status must not be null.
     */
    public static String getStatusText(Context context, String status) {
        int textId = -1;
        if (status.equals(OrderStatus.STATUS_PROCESSING.toString())) {
            textId = R.string.processing;
        } else if (status.equals(OrderStatus.STATUS_PACKAGED.toString())) {
            textId = R.string.packaged;
        } else if (status.equals(OrderStatus.STATUS_PICKED_UP.toString())) {
            textId = R.string.picked_up;
        } else if (status.equals(OrderStatus.STATUS_DELIVERED.toString())) {
            textId = R.string.delivered;
        } else if (status.equals(OrderStatus.STATUS_CANCELLED.toString())) {
            textId = R.string.cancelled;
        } else if (status.equals(OrderStatus.STATUS_RETURNED.toString())) {
            textId = R.string.return1;
        }
        return context.getResources().getString(textId);
    }
}
