// Stand-in for Firebase Performance (com.google.firebase:firebase-perf)
// com.google.firebase.perf.network.FirebasePerfUrlConnection, which is not served here. Opens the URL
// itself, without timing it.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static InputStream openStream(URL url) throws IOException {
        return url.openStream();
    }
}
