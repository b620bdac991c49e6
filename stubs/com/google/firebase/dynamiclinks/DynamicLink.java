// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links)
// com.google.firebase.dynamiclinks.DynamicLink, which is not served here. Describes a link to make: the
// deep link, the link domain and the Android app parameters. The short link is made here as the
// Dynamic Links service makes it: a short path under the domain, kept with the link it stands for so
// that FirebaseDynamicLinks.getDynamicLink resolves it again for the intent that opens it.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DynamicLink {

    private DynamicLink() {
    }

    public static final class Builder {

        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            // Firebase needs only the link and the domain; Android parameters are optional there
            // but required here.
            if (link == null || domainUriPrefix == null || androidParameters == null) {
                return Tasks.forException(new FirebaseException("A short link needs the link, the domain and the Android parameters"));
            }
            // The same link, domain and parameters always give the same short path, as the service does.
            String described = domainUriPrefix + "|" + link + "|" + androidParameters.packageName + "|" + androidParameters.minimumVersion;
            final Uri shortLink = Uri.parse(domainUriPrefix.replaceAll("/+$", "") + "/" + suffix(described));
            FirebaseDynamicLinks.remember(shortLink, link);
            return Tasks.forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return shortLink;
                }
            });
        }

        private static String suffix(String described) {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(described.getBytes(StandardCharsets.UTF_8));
                StringBuilder out = new StringBuilder();
                String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
                for (int i = 0; i < 6; i++) out.append(alphabet.charAt((digest[i] & 0xff) % alphabet.length()));
                return out.toString();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class AndroidParameters {

        final String packageName;
        final int minimumVersion;

        private AndroidParameters(String packageName, int minimumVersion) {
            this.packageName = packageName;
            this.minimumVersion = minimumVersion;
        }

        public static final class Builder {

            private final String packageName;
            private int minimumVersion;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public Builder setMinimumVersion(int minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName, minimumVersion);
            }
        }
    }
}
