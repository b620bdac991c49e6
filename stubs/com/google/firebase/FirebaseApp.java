// Stand-in for Firebase (com.google.firebase:firebase-common) com.google.firebase.FirebaseApp, which is
// not served here. Holds the application context the other Firebase stand-ins read from.
package com.google.firebase;

import android.content.Context;

/**
 * Keeps one default app with the application context; unlike Firebase, initializeApp here reads no
 * options, so never returns null.
 */
public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            Context applicationContext = context.getApplicationContext();
            instance = new FirebaseApp(applicationContext != null ? applicationContext : context);
        }
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                    + "Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
