// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging)
// com.google.firebase.messaging.FirebaseMessagingService, which is not served here. The service FCM
// hands messages and new tokens to; there is no FCM connection here, so the start or a test
// delivers messages by calling onMessageReceived on the app's subclass.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class FirebaseMessagingService extends Service {

    private static final String TAG = "FirebaseMessaging";

    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "message received with " + remoteMessage.getData().size() + " data keys");
    }

    public void onNewToken(String token) {
        Log.d(TAG, "new token " + token);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
