/*
 * Builds one row per NotificationItem2 for a list, filling the date, title, HTML body and an
 * optional remote image. getView inflates a fresh row on every call without reusing convertView,
 * finds its child views and binds the item at that position. Images load through Picasso into a
 * Target posted to the main looper. Rows with an empty image URL hide the image area instead. Each
 * row then gets a random opaque accent colour on its border, background, icon tint and both
 * dividers, so the colours change whenever a row is rebuilt.
 */
package app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.patil_recharge.R;

import java.util.ArrayList;
import java.util.Random;

public class NotificationAdapter extends ArrayAdapter<NotificationItem2> {

    public Context context;
    public int layoutResID;
    public ArrayList<NotificationItem2> notifications;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With a null parent, the layout params of the row's root view are not applied against the
        // list.
        View row = LayoutInflater.from(context).inflate(layoutResID, null);

        RoundRectView notif_layout = row.findViewById(R.id.notif_layout);
        View background = row.findViewById(R.id.background);
        ImageView imageView = row.findViewById(R.id.imageView);
        View vertical_divider = row.findViewById(R.id.vertical_divider);
        TextView tvNotificationDate = row.findViewById(R.id.tvNotificationDate);
        TextView tvNotificationTitle = row.findViewById(R.id.tvNotificationTitle);
        TextView tvNotificationBody = row.findViewById(R.id.tvNotificationBody);
        LinearLayout image_layout = row.findViewById(R.id.image_layout);
        View horizontal_divider = row.findViewById(R.id.horizontal_divider);
        ImageView ivNotificationImage = row.findViewById(R.id.ivNotificationImage);

        // getView reads items from this field, while the adapter's count comes from the list
        // passed to super.
        NotificationItem2 item = notifications.get(position);
        tvNotificationDate.setText(item.date);
        tvNotificationTitle.setText(item.title);
        tvNotificationBody.setText(AppUtils.fromHtml(item.body));

        String url = item.imageUrl;
        // imageUrl must not be null; an empty string means the row has no image.
        if (!url.equals("")) {
            // image loader target: only a loaded bitmap is shown
            final com.squareup.picasso.Target mTarget = new com.squareup.picasso.Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from) {
                    ivNotificationImage.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) { }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) { }
            };

            // The load is started through a post to the main looper, so it runs after getView has
            // returned the row.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    com.squareup.picasso.Picasso.get().load(url).into(mTarget);
                }
            });
        } else {
            // Without an image the whole image area is removed from layout, not just left blank.
            image_layout.setVisibility(View.GONE);
        }

        // A new Random is made for every row. Red, green and blue each range from 0 to 255, and
        // alpha is fixed at 255, so draws of 255, 0 and 0 give opaque red 0xFFFF0000.
        Random random = new Random();
        int color = Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
        notif_layout.setBorderColor(color);
        background.setBackgroundColor(color);
        imageView.setColorFilter(color);
        vertical_divider.setBackgroundColor(color);
        horizontal_divider.setBackgroundColor(color);

        return row;
    }

    public NotificationAdapter(Context context, int resource, ArrayList<NotificationItem2> notifications) {
        super(context, resource, notifications);
        this.context = context;
        this.layoutResID = resource;
        this.notifications = notifications;
    }
}
