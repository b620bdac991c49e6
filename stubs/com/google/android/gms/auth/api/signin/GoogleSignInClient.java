// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth)
// com.google.android.gms.auth.api.signin.GoogleSignInClient, which is not served here (GoogleSignInOptions
// and GoogleSignInAccount are, in play-services-base). Gives the intent that starts the Google
// account picker.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

public class GoogleSignInClient {

    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * The account picker intent, for startActivityForResult; nothing on this machine answers it,
     * and its result is read with GoogleSignIn.getSignedInAccountFromIntent.
     */
    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.setPackage("com.google.android.gms");
        intent.putExtra("config", options);
        intent.putExtra("callingPackage", context.getPackageName());
        return intent;
    }
}
