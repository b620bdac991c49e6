/*
 * Handles the reply that holds how many orders have one status on the orders screen. It reads the
 * count and writes it into the chip for the screen's current status. It then stores the count as
 * totalOrders and asks the screen to load its orders, so counting finishes before listing begins.
 */
package app.ecommerce.product;

import android.app.Activity;
import android.content.Context;

import com.fennotro.ecommerce.OrdersActivity;
import com.fennotro.patil_recharge.R;

import app.common.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCountHandler implements ResponseListener {

    public Context context;
    public Activity activity;
    public OrderListHost host;
    public Integer initialCount;

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            // Stays 0 when the body is not JSON, has no count key, or the count is not an integer
            // such as "12.5".
            Integer count = 0;
            try {
                JSONObject object = new JSONObject(response);
                String total = object.getString("count");
                try {
                    count = Integer.parseInt(total);
                } catch (Exception e) {
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            OrdersActivity activity = (OrdersActivity) host;
            // Only the chip matching the current status changes; e.g. count 12 while the status is
            // CODE_ONE gives the pending chip the pending label followed by (12).
            if (activity.status.compareTo(OrderCodes.CODE_ONE) == 0) {
                activity.pendingChip.setText(activity.getResources().getString(R.string.pending) + "(" + count + ")");
            } else if (activity.status.compareTo(OrderCodes.CODE_TWO) == 0) {
                activity.deliveredChip.setText(activity.getResources().getString(R.string.delivered) + "(" + count + ")");
            } else if (activity.status.compareTo(OrderCodes.CODE_THREE) == 0) {
                activity.cancelledChip.setText(activity.getResources().getString(R.string.cancelled) + "(" + count + ")");
            }

            // Stored before loadOrders is called, and set even when parsing failed, in which case
            // it is 0.
            activity.totalOrders = count;

            activity.loadOrders();
        }
    }

    public OrderCountHandler(Context context, Activity activity, OrderListHost host, Boolean cancellable, Integer initialCount) {
        this.context = context;
        this.activity = activity;
        this.host = host;
        this.initialCount = initialCount;
    }
}
