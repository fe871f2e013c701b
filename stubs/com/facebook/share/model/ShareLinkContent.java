/*
 * Stand-in for the Facebook SDK's ShareLinkContent: a link to share.
 */
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

public final class ShareLinkContent extends ShareModel {
    private ShareLinkContent(Bundle parameters) {
        super(parameters);
    }

    public static class Builder {
        private final Bundle parameters = new Bundle();

        public Builder setContentUrl(Uri contentUrl) {
            parameters.putParcelable("link", contentUrl);
            return this;
        }

        public ShareLinkContent build() {
            // Shares this Bundle; the SDK copies fields.
            return new ShareLinkContent(parameters);
        }
    }
}
