// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging)
// com.google.firebase.messaging.RemoteMessage, which is not served here. A message as FCM delivers it,
// read from its bundle: the notification part from the gcm.n.title, gcm.n.body and gcm.n.image
// keys, the sent time from google.sent_time, and every other key that is not an FCM key as data.
// The start and the tests build one the same way FCM does, from a bundle, or with the Builder.
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    /**
     * The notification part, or null when the message carries only data.
     */
    public Notification getNotification() {
        if (bundle.getString("gcm.n.title") == null && bundle.getString("gcm.n.body") == null
                && bundle.getString("gcm.n.image") == null) {
            return null;
        }
        return new Notification(bundle);
    }

    public long getSentTime() {
        Object sentTime = bundle.get("google.sent_time");
        if (sentTime instanceof Long) {
            return (Long) sentTime;
        }
        try {
            return sentTime != null ? Long.parseLong(sentTime.toString()) : 0L;
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static class Notification {

        private final String title;
        private final String body;
        private final String imageUrl;

        Notification(Bundle bundle) {
            title = bundle.getString("gcm.n.title");
            body = bundle.getString("gcm.n.body");
            imageUrl = bundle.getString("gcm.n.image");
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public Uri getImageUrl() {
            return imageUrl != null ? Uri.parse(imageUrl) : null;
        }
    }

    public static class Builder {

        private final Bundle bundle = new Bundle();

        /**
         * Unlike FCM's builder, which throws IllegalArgumentException for a null or empty to, this
         * stub keeps any value.
         */
        public Builder(String to) {
            bundle.putString("google.to", to);
        }

        public Builder addData(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        /**
         * Keys added earlier stay here; FCM's setData replaces the whole data map.
         */
        public Builder setData(Map<String, String> data) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            return this;
        }

        public RemoteMessage build() {
            bundle.putLong("google.sent_time", System.currentTimeMillis());
            return new RemoteMessage(new Bundle(bundle));
        }
    }
}
