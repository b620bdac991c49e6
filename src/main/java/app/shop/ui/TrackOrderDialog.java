/*
 * Builds and shows a bottom sheet that tracks an order through ordered, packed, shipped and
 * delivered steps. The order date and, unless it is the text "null", the delivery date are
 * reformatted for display. Each record of the status history then marks the step after the one it
 * names: it sets that step's date and green check marker and turns the named step's label and icon
 * black. All of this happens in one call to showTrackOrder; the view fields only hold the views it
 * finds.
 */
package app.shop.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.vipulasri.timelineview.TimelineView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.patil_recharge.R;

import app.ecommerce.product.OrderStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackOrderDialog {

    public Context context;
    public String orderDate, deliveryDate;
    public JSONArray statusHistory;
    public TimelineView orderedTimeline, packedTimeline, shippedTimeline, deliveredTimeline, cancelledTimeline;
    public FloatingActionButton orderedButton, packedButton, shippedButton;
    public TextView orderedStatusText, packedStatusText, shippedStatusText, deliveredDateText, shippedDateText, packedDateText, orderedDateText, cancelledDateText;

    public TrackOrderDialog(Context context, String orderDate, String deliveryDate, String gstType, JSONArray statusHistory) {
        this.context = context;
        this.orderDate = orderDate;
        this.deliveryDate = deliveryDate;
        this.statusHistory = statusHistory;
    }

    /**
     * Views are found by id in the inflated layout. fab1, fab5, textView1 and textView5 are kept
     * in locals because no history record changes them.
     */
    public void showTrackOrder() {
        View statusDialog = LayoutInflater.from(context).inflate(R.layout.track_order_layout, null);
        FloatingActionButton orderedImageButton = statusDialog.findViewById(R.id.fab1);
        orderedButton = statusDialog.findViewById(R.id.fab2);
        packedButton = statusDialog.findViewById(R.id.fab3);
        shippedButton = statusDialog.findViewById(R.id.fab4);
        FloatingActionButton deliveredImageButton = statusDialog.findViewById(R.id.fab5);

        TextView orderedText = statusDialog.findViewById(R.id.textView1);
        orderedStatusText = statusDialog.findViewById(R.id.textView2);
        packedStatusText = statusDialog.findViewById(R.id.textView3);
        shippedStatusText = statusDialog.findViewById(R.id.textView4);
        TextView deliveredText = statusDialog.findViewById(R.id.textView5);

        orderedDateText = statusDialog.findViewById(R.id.textView11);
        packedDateText = statusDialog.findViewById(R.id.textView22);
        shippedDateText = statusDialog.findViewById(R.id.textView33);
        deliveredDateText = statusDialog.findViewById(R.id.textView44);
        cancelledDateText = statusDialog.findViewById(R.id.textView55);

        orderedTimeline = statusDialog.findViewById(R.id.timeline1);
        packedTimeline = statusDialog.findViewById(R.id.timeline2);
        shippedTimeline = statusDialog.findViewById(R.id.timeline3);
        deliveredTimeline = statusDialog.findViewById(R.id.timeline4);
        cancelledTimeline = statusDialog.findViewById(R.id.timeline5);

        orderedTimeline.initLine(0);
        packedTimeline.initLine(0);
        shippedTimeline.initLine(0);
        deliveredTimeline.initLine(0);
        cancelledTimeline.initLine(0);

        // Dates default to empty strings, so a date that fails to parse leaves its text blank
        // instead of stopping the dialog.
        String oDate = "", cDate = "";
        try {
            // Server dates arrive as "yyyy-MM-dd HH:mm:ss" and are shown as "dd MMM yyyy hh:mm
            // aa". Hour 14 becomes 02 with a PM marker, and the month becomes its short name in
            // the default locale.
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date1 = sdf1.parse(orderDate);

            SimpleDateFormat sdf2 = new SimpleDateFormat("dd MMM yyyy hh:mm aa");
            oDate = sdf2.format(date1);
        } catch (ParseException e) { e.printStackTrace(); }
        orderedDateText.setText(oDate);

        // The delivery date is compared with the literal text "null"; in that case the cancelled
        // row keeps the date text from its layout. Otherwise the reformatted delivery date goes
        // into cancelledDateText.
        if (!deliveryDate.equals("null")) {
            try {
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date1 = sdf1.parse(deliveryDate);

                SimpleDateFormat sdf2 = new SimpleDateFormat("dd MMM yyyy hh:mm aa");
                cDate = sdf2.format(date1);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            cancelledDateText.setText(cDate);
        }

        // A JSONException from any record, such as a missing order_status or status_date, ends the
        // whole loop. Records applied earlier stay on screen; later ones are skipped.
        try {
            for (int i = 0; i < statusHistory.length(); i++) {
                JSONObject record = statusHistory.getJSONObject(i);
                String status = record.getString("order_status");
                String date = record.getString("status_date");
                // Each record's date gets the same fallback: if parsing fails, the step shows an
                // empty date.
                String d = "";
                try {
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date1 = sdf1.parse(date);

                    SimpleDateFormat sdf2 = new SimpleDateFormat("dd MMM yyyy hh:mm aa");
                    d = sdf2.format(date1);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Drawable drawable;
                // Each status fills the step after it. For a history of processing then packaged,
                // the packed row gets the first date and a check, the shipped row gets the second,
                // and the ordered and packed labels and icons turn black. Statuses not listed here
                // are skipped, and a repeated status writes its row again.
                if (status.equals(OrderStatus.STATUS_PROCESSING.toString())) {
                    packedDateText.setText(d);
                    orderedStatusText.setTextColor(Color.BLACK);
                    packedTimeline.setMarker(context.getResources().getDrawable(R.drawable.ic_baseline_check_circle_green_24, null));
                    // newDrawable() followed by mutate() gives this button its own drawable state,
                    // so the black MULTIPLY filter does not tint other uses of the same icon
                    // resource.
                    drawable = context.getResources().getDrawable(R.drawable.ic_outline_update_24, null).getConstantState().newDrawable();
                    drawable.mutate().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                    orderedButton.setImageDrawable(drawable);
                } else if (status.equals(OrderStatus.STATUS_PACKAGED.toString())) {
                    shippedDateText.setText(d);
                    packedStatusText.setTextColor(Color.BLACK);
                    shippedTimeline.setMarker(context.getResources().getDrawable(R.drawable.ic_baseline_check_circle_green_24, null));
                    drawable = context.getResources().getDrawable(R.drawable.ic_outline_archive_24, null).getConstantState().newDrawable();
                    drawable.mutate().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                    packedButton.setImageDrawable(drawable);
                } else if (status.equals(OrderStatus.STATUS_PICKED_UP.toString())) {
                    deliveredDateText.setText(d);
                    shippedStatusText.setTextColor(Color.BLACK);
                    deliveredTimeline.setMarker(context.getResources().getDrawable(R.drawable.ic_baseline_check_circle_green_24, null));
                    drawable = context.getResources().getDrawable(R.drawable.ic_outline_local_shipping_24, null).getConstantState().newDrawable();
                    drawable.mutate().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                    shippedButton.setImageDrawable(drawable);
                }
            }
        } catch (JSONException e) { e.printStackTrace(); }

        // The sheet is created only after every view is filled and is held in a local, so this
        // class cannot dismiss it later.
        com.google.android.material.bottomsheet.BottomSheetDialog dialog = new com.google.android.material.bottomsheet.BottomSheetDialog(context);
        dialog.setContentView(statusDialog);
        dialog.show();

    }
}
