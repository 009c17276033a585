/*
 * Stand-in for Firebase Dynamic Links: the "short" link is the long form that the link service
 * also accepts, the domain prefix with the deep link and the package as query parameters.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DynamicLink {

    public static class Builder {
        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;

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
            if (link == null || domainUriPrefix == null) {
                return Tasks.forException(new IllegalArgumentException("Link and domain prefix are required"));
            }
            Uri.Builder uri = Uri.parse(domainUriPrefix).buildUpon().appendQueryParameter("link", link.toString());
            if (androidParameters != null) {
                uri.appendQueryParameter("apn", androidParameters.packageName)
                        .appendQueryParameter("amv", String.valueOf(androidParameters.minimumVersion));
            }
            Uri shortLink = uri.build();
            // The task is already complete here, while the library's finishes only after the link
            // service answers.
            return Tasks.forResult(() -> shortLink);
        }
    }

    public static class AndroidParameters {
        private final String packageName;
        private final int minimumVersion;

        private AndroidParameters(Builder builder) {
            packageName = builder.packageName;
            minimumVersion = builder.minimumVersion;
        }

        public static class Builder {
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
                return new AndroidParameters(this);
            }
        }
    }
}
