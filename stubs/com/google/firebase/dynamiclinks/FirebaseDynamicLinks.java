// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links)
// com.google.firebase.dynamiclinks.FirebaseDynamicLinks, which is not served here. No dynamic link
// reaches this machine, so the link an app was opened with is always none (a null result), as the
// real SDK answers when there is no link.
package com.google.firebase.dynamiclinks;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    private FirebaseDynamicLinks() {
    }

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        return Tasks.forResult(null);
    }
}
