// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links)
// com.google.firebase.dynamiclinks.ShortDynamicLink, which is not served here. A short link made by the
// Dynamic Links service.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {

    Uri getShortLink();
}
