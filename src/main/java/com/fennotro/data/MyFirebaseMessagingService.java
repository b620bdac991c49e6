/*
 * Receives Firebase Cloud Messaging messages and turns each one into either an in-app popup
 * broadcast or a system notification, then stores a record of it in shared preferences. A popup is
 * chosen when the app is in the foreground and the title is one of the listed statuses or PAYMENT
 * ADDED. onMessageReceived handles notification-only messages without an image itself and passes
 * the rest to processMessageData. processMessageData normalises the data and notification fields,
 * writes them into UserSession statics, and either shows the message at once or loads its image
 * with Picasso. Image loads finish on the main thread in a per-message target that restores its
 * snapshot of those statics and then calls bitmapTarget. saveNotification caps the stored list at
 * ten records by dropping the oldest, and the title picks both the notification channel and the
 * sound.
 */
package com.fennotro.data;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.fennotro.MainActivity;
import com.fennotro.patil_recharge.R;

import com.google.firebase.messaging.RemoteMessage;
import app.common.AppUtils;
import app.common.UserSession;
import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The UserSession statics written here are shared by every message, so processMessageData is
 * synchronized on the service and image callbacks take the same lock before writing them back.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Used as the request code for every tap PendingIntent built here; notification ids themselves
     * come from the clock, not from this value.
     */
    public static final int notificationId = 0;
    /**
     * Picasso holds targets weakly, so each message's image load keeps its target here until the
     * load ends.
     */
    private final List<Target> loadingTargets = new ArrayList<>();
    /**
     * Shows a message whose image has loaded. It reads the title, body and extras from UserSession
     * statics, which the load's own target in processMessageData sets back to its message's values
     * just before, so a later message changes nothing that is shown here.
     */
    public Target bitmapTarget = new Target() {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // A foreground message with a listed status title goes to the popup receiver with id 0
            // instead of a notification; an empty title matches neither popup case and falls
            // through to a notification.
            if (AppUtils.isAppInForeground(MyFirebaseMessagingService.this) && isErrorStatus(UserSession.messageTitle)) {
                showRechargePopup(UserSession.messageTitle, UserSession.messageBody, 0);
            } else if (AppUtils.isAppInForeground(MyFirebaseMessagingService.this) && UserSession.messageTitle.equals("PAYMENT ADDED")) {
                // The payee, UPI id and amount are the values the per-message target restored for
                // this message, not those of a later one.
                showPaymentPopup(UserSession.messageTitle, UserSession.messageBody, 0,
                        UserSession.payeeName, UserSession.upiId, UserSession.amount);
            } else {
                // With BigPictureStyle the logo is the large icon only while expanded; collapsed,
                // the notification shows the downloaded bitmap passed to setLargeIcon below.
                Bitmap largeIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.logo)).getBitmap();

                NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                style.bigPicture(bitmap);
                style.bigLargeIcon(largeIcon);
                // AppUtils picks a sound Uri from the title; it is set on the channel for Android
                // O and later and on the builder for earlier versions, since on O and later only
                // the channel's sound is played.
                Uri statusImageUri = AppUtils.getStatusImageUri(MyFirebaseMessagingService.this, UserSession.messageTitle);

                Intent intent;
                intent = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
                // CLEAR_TOP reuses an existing MainActivity in the task and closes the activities
                // above it; the IsNotification extra marks the launch as coming from a
                // notification.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("IsNotification", true);

                PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(MyFirebaseMessagingService.this);
                // The title picks the channel, for example RECHARGE FAILED gives the app name
                // followed by " 3".
                String channelId = getChannelId(UserSession.messageTitle);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating a channel whose id already exists does not change its sound,
                    // vibration or importance, so these settings apply only the first time each
                    // channel id is created on a device.
                    NotificationChannel mChannel = new NotificationChannel(
                            channelId,
                            getResources().getString(R.string.app_name),
                            NotificationManager.IMPORTANCE_HIGH);

                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build();

                    mChannel.setDescription(getResources().getString(R.string.app_name) + " Notifications");
                    mChannel.enableLights(true);
                    // Vibration pattern: no delay, vibrate 1000 ms, pause 500 ms, vibrate 1000 ms.
                    mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                    mChannel.enableVibration(true);
                    mChannel.setShowBadge(true);
                    mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                    mChannel.setSound(statusImageUri, audioAttributes);
                    mChannel.setLightColor(Color.RED);

                    notificationManager.createNotificationChannel(mChannel);
                }

                NotificationCompat.Builder m = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channelId);
                m.setSmallIcon(R.drawable.iconfinal);
                m.setContentTitle(UserSession.messageTitle);
                m.setAutoCancel(true);
                m.setSound(statusImageUri);
                m.setContentText(AppUtils.fromHtml(UserSession.messageBody));
                m.setContentIntent(pendingIntent);
                m.setStyle(style);
                m.setLargeIcon(bitmap);
                m.setWhen(System.currentTimeMillis());
                // Priority only matters below Android O; from O on, the channel's IMPORTANCE_HIGH
                // decides how the notification is shown.
                m.setPriority(NotificationCompat.PRIORITY_MAX);
                m.setColor(getResources().getColor(R.color.colorPrimary));
                m.setDefaults(Notification.DEFAULT_ALL);
                m.setCategory(NotificationCompat.CATEGORY_MESSAGE);
                // Casting the current time to int keeps its low 32 bits, so notifications posted
                // in different milliseconds get different ids and none replaces an earlier one.
                notificationManager.notify((int) System.currentTimeMillis(), m.build());
            }
            // The record is stored whether a popup or a notification was shown, and it keeps this
            // message's image URL and send time.
            saveNotification(UserSession.messageTitle, UserSession.messageBody, UserSession.sentTime, UserSession.imageUrl);
        }

        // The null LoadedFrom is harmless because onBitmapLoaded never reads it.
        @Override
        public void onBitmapFailed(Exception e, Drawable drawable) {
            // Falls back to the app logo so the message is still shown and stored.
            onBitmapLoaded(((BitmapDrawable) getResources().getDrawable(R.drawable.logo)).getBitmap(), null);
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {}
    };

    /**
     * Firebase calls this on a background thread, once for each message delivered while the app
     * can receive it.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Notification-only messages without an image are shown here; everything else goes through processMessageData
        if (remoteMessage.getData().size() <= 0) {
            // A message with neither data nor a notification part is dropped, so nothing is shown
            // or saved.
            if (remoteMessage.getNotification() == null) {
                return;
            }
            Uri imgUri = null;
            // A notification that carries an image URL skips this block and reaches
            // processMessageData, which copies its title, body and image URL into a data map.
            if (remoteMessage.getNotification().getImageUrl() != null) {
                imgUri = remoteMessage.getNotification().getImageUrl();
            }
            if (imgUri == null) {
                Intent intent;
                PendingIntent pendingIntent;
                String title = "";
                String body = "";
                String payeeName = "";
                String upiId = "";
                String amount = "";
                if (remoteMessage.getData().containsKey("operator") && remoteMessage.getData().containsKey("number") &&
                        remoteMessage.getData().containsKey("amount")) {
                    title = remoteMessage.getData().get("operator");
                    body = remoteMessage.getData().get("number");
                    String msg = remoteMessage.getData().get("amount");

                    title = getResources().getString(R.string.operator) + ": " + title;
                    body = getResources().getString(R.string.number) + ": " + body;
                    msg = getResources().getString(R.string.amount) + ": " + getResources().getString(R.string.rupee) + " " + msg;

                    body = title + "\n" + body + "\n" + msg;
                } else if (remoteMessage.getData().containsKey("PayeeName") && remoteMessage.getData().containsKey("UPIID") && remoteMessage.getData().containsKey("Amount")) {
                    payeeName = remoteMessage.getData().get("PayeeName");
                    upiId = remoteMessage.getData().get("UPIID");
                    amount = remoteMessage.getData().get("Amount");
                    body = remoteMessage.getNotification().getBody();
                } else {
                    body = remoteMessage.getNotification().getBody();
                }

                // A null title becomes "" so the equals checks and getChannelId below cannot
                // throw; the builder further down still receives the raw title.
                String notificationTitle = remoteMessage.getNotification().getTitle() != null ? remoteMessage.getNotification().getTitle() : "";
                if (AppUtils.isAppInForeground(MyFirebaseMessagingService.this) && isErrorStatus(notificationTitle)) {
                    showRechargePopup(notificationTitle, body, 0);
                } else if (AppUtils.isAppInForeground(MyFirebaseMessagingService.this) && notificationTitle.equals("PAYMENT ADDED")) {
                    showPaymentPopup(notificationTitle, body, 0, payeeName, upiId, amount);
                } else {
                    NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                    // BigTextStyle shows the whole multi-line body when expanded, while
                    // setContentText gives the collapsed single line.
                    style.bigText(AppUtils.fromHtml(body));

                    String channelId = getChannelId(notificationTitle);

                    Uri statusImageUri = AppUtils.getStatusImageUri(MyFirebaseMessagingService.this, notificationTitle);
                    Bitmap largeIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.logo)).getBitmap();

                    intent = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("IsNotification", true);

                    pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);

                    NotificationCompat.Builder m = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channelId);
                    m.setSmallIcon(R.drawable.iconfinal);
                    m.setContentTitle(remoteMessage.getNotification().getTitle());
                    m.setContentText(AppUtils.fromHtml(body));
                    m.setAutoCancel(true);
                    m.setSound(statusImageUri);
                    m.setContentIntent(pendingIntent);
                    m.setStyle(style);
                    m.setLargeIcon(largeIcon);
                    m.setWhen(System.currentTimeMillis());
                    m.setPriority(NotificationCompat.PRIORITY_MAX);
                    m.setColor(getResources().getColor(R.color.colorPrimary));
                    m.setDefaults(Notification.DEFAULT_ALL);
                    m.setCategory(NotificationCompat.CATEGORY_MESSAGE);
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(MyFirebaseMessagingService.this);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel mChannel = new NotificationChannel(
                                channelId,
                                getResources().getString(R.string.app_name),
                                NotificationManager.IMPORTANCE_HIGH);

                        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .build();

                        mChannel.setDescription(getResources().getString(R.string.app_name) + " Notifications");
                        mChannel.enableLights(true);
                        mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                        mChannel.enableVibration(true);
                        mChannel.setShowBadge(true);
                        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                        mChannel.setSound(statusImageUri, audioAttributes);
                        mChannel.setLightColor(Color.RED);

                        notificationManager.createNotificationChannel(mChannel);
                    }

                    notificationManager.notify((int) System.currentTimeMillis(), m.build());
                }
                // Saved with the message's send time and an empty image URL, on both the popup and
                // the notification path.
                saveNotification(notificationTitle, body, remoteMessage.getSentTime(), "");
                return;
            }
        }
        // Reached for every message that has data, and for notification-only messages that carry
        // an image URL.
        processMessageData(remoteMessage);
    }

    /**
     * Synchronized so two messages cannot interleave their writes to UserSession; the image
     * targets below take the same lock when they restore their snapshots.
     */
    public final synchronized void processMessageData(RemoteMessage remoteMessage) {
        // Copies the data into a new HashMap so the puts below never change the message's own map.
        Map<String, String> data = new HashMap<>(remoteMessage.getData());
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Notification fields are moved in under the keys title, body and img only when the
        // message has no data, so a message with both keeps only its data fields.
        if (data.isEmpty() && notification != null) {
            data.put("title", notification.getTitle());
            data.put("body", notification.getBody());
            if (notification.getImageUrl() != null) {
                data.put("img", notification.getImageUrl().toString());
            }
        }

        if (data != null) {
            String title = "";
            String message = "";
            String payeeName = "";
            String upiId = "";
            String amount = "";

            // A missing or empty "title" leaves the title as "", and that is also stored in
            // UserSession.messageTitle.
            if (data.get("title") != null && !data.get("title").equals("")) {
                title = data.get("title");
                UserSession.messageTitle = title;
            } else {
                UserSession.messageTitle = title;
            }

            // A recharge message with operator, number and amount gets a three-line body built
            // from string resources, and any body key is ignored. For operator X, number 98 and
            // amount 10 the lines are the operator label with X, the number label with 98, and the
            // amount label with the rupee string and 10.
            if (data.containsKey("operator") && data.containsKey("number") && data.containsKey("amount")) {
                String operator = data.get("operator");
                message = data.get("number");
                String msg = data.get("amount");

                operator = getResources().getString(R.string.operator) + ": " + operator;
                message = getResources().getString(R.string.number) + ": " + message;
                msg = getResources().getString(R.string.amount) + ": " + getResources().getString(R.string.rupee) + " " + msg;

                message = operator + "\n" + message + "\n" + msg;
                UserSession.messageBody = message;
            } else if (data.containsKey("PayeeName") && data.containsKey("UPIID") && data.containsKey("Amount")) {
                payeeName = data.get("PayeeName");
                upiId = data.get("UPIID");
                amount = data.get("Amount");

                UserSession.payeeName = payeeName;
                UserSession.upiId = upiId;
                UserSession.amount = amount;

                if (data.get("body") != null && !data.get("body").equals("")) {
                    message = data.get("body");
                    UserSession.messageBody = message;
                } else {
                    UserSession.messageBody = message;
                }
            } else {
                // A missing or empty body leaves the message as "".
                if (data.get("body") != null && !data.get("body").equals("")) {
                    message = data.get("body");
                    UserSession.messageBody = message;
                } else {
                    UserSession.messageBody = message;
                }
            }

            // An absent img key becomes "", which below selects the path without an image.
            if (data.get("img") != null) {
                UserSession.imageUrl = data.get("img");
            } else {
                UserSession.imageUrl = "";
            }

            // The send time comes from the message itself, so a stored record's date reflects when
            // it was sent, not when it arrived.
            UserSession.sentTime = remoteMessage.getSentTime();

            if (!UserSession.imageUrl.equals("")) {
                try {
                    // Each load gets a target of its own with this message's values, so a later
                    // message neither cancels the load nor changes what it shows. The values are
                    // put back under the lock that this method holds while it sets them.
                    final String shownTitle = UserSession.messageTitle, shownBody = UserSession.messageBody, shownImageUrl = UserSession.imageUrl;
                    final String shownPayeeName = UserSession.payeeName, shownUpiId = UserSession.upiId, shownAmount = UserSession.amount;
                    final long shownSentTime = UserSession.sentTime;
                    // The target writes its snapshot back into UserSession and then calls
                    // bitmapTarget, which reads those statics; holding the service lock stops
                    // processMessageData from overwriting them in between.
                    final Target messageTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // Removing the target lets it be collected once its load has ended,
                            // whether the image loaded or fell back to the logo.
                            loadingTargets.remove(this);
                            synchronized (MyFirebaseMessagingService.this) {
                                UserSession.messageTitle = shownTitle;
                                UserSession.messageBody = shownBody;
                                UserSession.imageUrl = shownImageUrl;
                                UserSession.payeeName = shownPayeeName;
                                UserSession.upiId = shownUpiId;
                                UserSession.amount = shownAmount;
                                UserSession.sentTime = shownSentTime;
                                bitmapTarget.onBitmapLoaded(bitmap, from);
                            }
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable drawable) {
                            // Falls back to the app logo, as bitmapTarget does.
                            onBitmapLoaded(((BitmapDrawable) getResources().getDrawable(R.drawable.logo)).getBitmap(), null);
                        }

                        @Override
                        public void onPrepareLoad(Drawable drawable) {}
                    };
                    // Picasso's into must be called on the main thread, while this method runs on
                    // the messaging thread, so the load is posted to the main looper. Adding the
                    // target there keeps loadingTargets touched only on the main thread, where
                    // Picasso also delivers target callbacks.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingTargets.add(messageTarget);
                            // The load is asynchronous: this method returns before the image
                            // arrives, and showing and saving happen later in the target's
                            // callback.
                            Picasso.get().load(shownImageUrl).into(messageTarget);
                        }
                    });
                } catch (Exception e) {
                    // If building or posting the load throws, the message is neither shown nor
                    // saved.
                    e.printStackTrace();
                }
            } else {
                // Without an image, the popup or notification is chosen as in bitmapTarget, but
                // from this method's local title and message instead of UserSession.
                if (AppUtils.isAppInForeground(MyFirebaseMessagingService.this) && isErrorStatus(title)) {
                    showRechargePopup(title, message, 0);
                } else if (AppUtils.isAppInForeground(MyFirebaseMessagingService.this) && title.equals("PAYMENT ADDED")) {
                    // The payee fields are read from UserSession, which the payment branch above
                    // filled for this message.
                    showPaymentPopup(title, message, 0, UserSession.payeeName, UserSession.upiId, UserSession.amount);
                } else {
                    NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                    style.bigText(AppUtils.fromHtml(message));

                    String channelId = getChannelId(title);

                    Uri statusImageUri = AppUtils.getStatusImageUri(MyFirebaseMessagingService.this, title);
                    Bitmap largeIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.logo)).getBitmap();

                    Intent intent = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("IsNotification", true);

                    // Every tap intent uses request code 0 with FLAG_ONE_SHOT, so the
                    // PendingIntent can be sent only once.
                    PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);

                    NotificationCompat.Builder m = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channelId);
                    m.setSmallIcon(R.drawable.iconfinal);
                    m.setContentTitle(title);
                    m.setContentText(AppUtils.fromHtml(message));
                    m.setAutoCancel(true);
                    m.setSound(statusImageUri);
                    m.setContentIntent(pendingIntent);
                    m.setStyle(style);
                    m.setLargeIcon(largeIcon);
                    m.setWhen(System.currentTimeMillis());
                    m.setPriority(NotificationCompat.PRIORITY_MAX);
                    m.setColor(getResources().getColor(R.color.colorPrimary));
                    m.setDefaults(Notification.DEFAULT_ALL);
                    m.setCategory(NotificationCompat.CATEGORY_MESSAGE);
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(MyFirebaseMessagingService.this);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel mChannel = new NotificationChannel(
                                channelId,
                                getResources().getString(R.string.app_name),
                                NotificationManager.IMPORTANCE_HIGH);

                        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .build();

                        mChannel.setDescription(getResources().getString(R.string.app_name) + " Notifications");
                        mChannel.enableLights(true);
                        mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                        mChannel.enableVibration(true);
                        mChannel.setShowBadge(true);
                        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                        mChannel.setSound(statusImageUri, audioAttributes);
                        mChannel.setLightColor(Color.RED);

                        notificationManager.createNotificationChannel(mChannel);
                    }

                    // The id is derived from the clock, as in bitmapTarget, so each new
                    // notification is added rather than replacing an earlier one.
                    notificationManager.notify((int) System.currentTimeMillis(), m.build());
                }
                // Saved with an empty image URL because this branch runs only when the message has
                // none.
                saveNotification(title, message, remoteMessage.getSentTime(), "");
            }
        }
    }

    /**
     * Firebase calls this when it issues a new registration token; it only calls onTokenUpdated,
     * whose body is empty, so the token is not stored or sent here.
     */
    @Override
    public void onNewToken(String token) {
        onTokenUpdated();
    }

    public final void onTokenUpdated() {
    }

    /**
     * Appends a record to the JSON array kept under notif in the notif_pref preferences, with an
     * id one above the newest record's id, starting at 1. Any exception, such as unreadable stored
     * JSON, is printed and the message is not saved, and no cashback popup is sent either.
     */
    public final void saveNotification(String title, String message, long timeInMillis, String imageUrl) {
        boolean isCashBack = false;

        // A CASHBACK title is saved and then also announced as a popup with the new record's id,
        // whether or not the app is in the foreground.
        if (title.equals("CASHBACK")) {
            isCashBack = true;
        }

        try {
            SharedPreferences prefs = getSharedPreferences("notif_pref", MODE_PRIVATE);
            JSONArray array;
            JSONObject obj;
            int id = 1;

            if (prefs.contains("notif")) {
                String json = prefs.getString("notif", "");
                array = new JSONArray(json);

                // When ten records are stored the oldest is dropped, keeping the list at ten; for
                // example, ids 5 to 14 lose 5 and the new record gets 15.
                if (array.length() >= 10) {
                    array.remove(0);
                }

                // The next id follows the newest record rather than the count, so ids keep growing
                // after old records are dropped.
                JSONObject perv_obj = array.getJSONObject(array.length() - 1);
                id = perv_obj.getInt("id");
                id += 1;
                obj = new JSONObject();
            } else {
                array = new JSONArray();
                obj = new JSONObject();
            }

            obj.put("id", id);
            obj.put("notif_title", title);
            obj.put("notif_body", message);
            Date date = new Date(timeInMillis);
            // Uses a 12-hour clock with an AM/PM marker in the default time zone and locale; in an
            // English locale a send time of 15:05:09 is written as 03:05:09 PM.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
            String strDate = sdf.format(date);
            obj.put("notif_date", strDate);
            // New records start unread and with the cashback flag false.
            obj.put("is_read", false);
            obj.put("image_url", imageUrl);
            obj.put("is_cashback_shown", false);

            array.put(obj);
            String jsonArray = array.toString();

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("notif", jsonArray);
            // commit writes synchronously, so the new record is on disk before any cashback popup
            // is broadcast.
            editor.commit();

            if (isCashBack) {
                showRechargePopup(title, message, id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callers pass the message title. RECHARGE PENDING and RECHARGE FAILED get channels of their
     * own ending in 2 and 3, while RECHARGE SUCCESS and every other title share the channel ending
     * in 1 and so play whatever sound that channel was first created with.
     */
    public final String getChannelId(String body) {
        String channelId = "";

        if (body.equals("RECHARGE SUCCESS")) {
            channelId = getResources().getString(R.string.app_name) + " 1";
        } else if (body.equals("RECHARGE PENDING")) {
            channelId = getResources().getString(R.string.app_name) + " 2";
        } else if (body.equals("RECHARGE FAILED")) {
            channelId = getResources().getString(R.string.app_name) + " 3";
        } else {
            channelId = getResources().getString(R.string.app_name) + " 1";
        }
        return channelId;
    }

    /**
     * Exact, case-sensitive match against the twelve listed titles; true sends a foreground
     * message to the recharge popup instead of a notification, and RECHARGE PENDING is not among
     * them.
     */
    public final Boolean isErrorStatus(String body) {
        if (body.equals("RECHARGE SUCCESS") || body.equals("RECHARGE FAILED") || body.equals("SOMETHING WENT WRONG") || body.equals("SERVICE NOT AVAILABLE") ||
                body.equals("SYSTEM DOWN") || body.equals("SERVICE DOWN") || body.equals("OPERATOR DEACTIVE") || body.equals("CIRCLE DEACTIVE") ||
                body.equals("TRY LATER") || body.equals("INVALID AMOUNT") || body.equals("LOW BALANCE") || body.equals("CONTACT ADMIN")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends an in-process local broadcast with action RechargePopup, which reaches only receivers
     * registered with LocalBroadcastManager for that action; if none is registered, nothing
     * happens. id is 0 for live messages and the stored record's id for cashback.
     */
    public final void showRechargePopup(String title, String message, int id) {
        Intent broadcastIntent = new Intent("RechargePopup");
        broadcastIntent.putExtra("title", title);
        broadcastIntent.putExtra("message", message);
        broadcastIntent.putExtra("id", id);
        LocalBroadcastManager.getInstance(MyFirebaseMessagingService.this).sendBroadcast(broadcastIntent);
    }

    /**
     * Uses the same RechargePopup action as showRechargePopup and adds payee_name, upi_id and
     * amount extras, so the extras and the title tell the two kinds apart.
     */
    public final void showPaymentPopup(String title, String message, int id, String payeeName, String upiId, String amount) {
        Intent broadcastIntent = new Intent("RechargePopup");
        broadcastIntent.putExtra("title", title);
        broadcastIntent.putExtra("message", message);
        broadcastIntent.putExtra("id", id);
        broadcastIntent.putExtra("payee_name", payeeName);
        broadcastIntent.putExtra("upi_id", upiId);
        broadcastIntent.putExtra("amount", amount);
        LocalBroadcastManager.getInstance(MyFirebaseMessagingService.this).sendBroadcast(broadcastIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
