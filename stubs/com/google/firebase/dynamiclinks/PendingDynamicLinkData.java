// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links)
// com.google.firebase.dynamiclinks.PendingDynamicLinkData, which is not served here. The deep link an
// app was opened with.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {

    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
