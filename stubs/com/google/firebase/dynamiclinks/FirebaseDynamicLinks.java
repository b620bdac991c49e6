// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links)
// com.google.firebase.dynamiclinks.FirebaseDynamicLinks, which is not served here. Keeps the short
// links made here (DynamicLink.Builder) with the deep link each stands for, and answers the link an
// app was opened with: the deep link of the short link in the intent's data, or none (a null
// result) when the intent carries no link made here, as the real SDK answers when there is no link.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();
    /** The short links made so far and the deep link of each. */
    private static final Map<String, Uri> LINKS = new HashMap<>();

    private FirebaseDynamicLinks() {
    }

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri deepLink;
        synchronized (LINKS) {
            deepLink = intent == null || intent.getData() == null ? null : LINKS.get(intent.getData().toString());
        }
        return Tasks.forResult(deepLink == null ? null : new PendingDynamicLinkData(deepLink));
    }

    static void remember(Uri shortLink, Uri deepLink) {
        synchronized (LINKS) {
            LINKS.put(shortLink.toString(), deepLink);
        }
    }
}
