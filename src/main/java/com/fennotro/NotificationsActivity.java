/*
 * Lists notifications saved as a JSON array in notif_pref, with the last stored entry first, then
 * marks every stored entry as read. Entries are parsed into NotificationItem2 objects for
 * NotificationAdapter. After a complete parse the array is rewritten with is_read set to true and
 * RESULT_OK is returned to the caller.
 */
package com.fennotro;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

import app.common.NotificationAdapter;
import app.common.NotificationItem2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsActivity extends AppCompatActivity {
    public ListView notificationsListView;
    public RelativeLayout emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        getSupportActionBar().setTitle(R.string.notifications);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        notificationsListView = findViewById(R.id.lvNotifications);
        emptyView = findViewById(R.id.empty_view);
        // The empty view shows when the preference is absent, or when parsing fails before an
        // adapter is set.
        notificationsListView.setEmptyView(emptyView);

        ArrayList<NotificationItem2> notificationItems = new ArrayList<>();

        SharedPreferences sharedPreferences = getSharedPreferences("notif_pref", MODE_PRIVATE);
        if (sharedPreferences.contains("notif")) {
            String notifications = sharedPreferences.getString("notif", "");
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(notifications);
                // Iterates from the last index down to 0, so the most recently appended entry is
                // listed first.
                for (int i = jsonArray.length() - 1; i >= 0; i--) {
                    // getString and getBoolean throw on a missing key. That aborts the whole list
                    // through the outer catch, so no adapter is set, nothing is marked read and no
                    // result is set.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String title = jsonObject.getString("notif_title");
                    String message = jsonObject.getString("notif_body");
                    String notificationDate = jsonObject.getString("notif_date");
                    Boolean isRead = jsonObject.getBoolean("is_read");
                    String imageURL = jsonObject.getString("image_url");
                    Boolean isCashbackShown = jsonObject.getBoolean("is_cashback_shown");
                    try {
                        // Stored dates use 12-hour time with seconds and an AM/PM marker; they are
                        // shown with an abbreviated month name and no seconds. Both formats use
                        // the device's default locale. An unparseable date becomes an empty
                        // string, and the item is still listed.
                        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                        final Date date = simpleDateFormat.parse(notificationDate);
                        notificationDate = new SimpleDateFormat("dd MMM yyyy hh:mm aa").format(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        notificationDate = "";
                    }
                    notificationItems.add(new NotificationItem2(notificationDate, title, message, imageURL));
                }

                NotificationAdapter adapter = new NotificationAdapter(this, R.layout.notification_view, notificationItems);
                notificationsListView.setAdapter(adapter);

                // The rewrite walks forward to keep the stored order, and only is_read changes.
                JSONArray newJsonArray = new JSONArray();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    jsonObject.put("is_read", true);
                    newJsonArray.put(jsonObject);
                }
                notifications = newJsonArray.toString();

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("notif", notifications);
                // commit() writes synchronously, so the read flags are saved before the result is
                // set.
                editor.commit();
                // The caller clears its unread badge on RESULT_OK.
                setResult(RESULT_OK);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
