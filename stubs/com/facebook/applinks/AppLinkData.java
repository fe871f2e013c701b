/*
 * Stand-in for the Facebook SDK's AppLinkData. Facebook's server keeps the deferred app link that
 * brought this install and answers it once; only a test sets one (setDeferredAppLink).
 */
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {
    private static AppLinkData deferred;

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public static synchronized void setDeferredAppLink(Uri targetUri) {
        deferred = new AppLinkData(targetUri);
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        AppLinkData appLinkData;
        synchronized (AppLinkData.class) {
            appLinkData = deferred;
            deferred = null;
        }
        completionHandler.onDeferredAppLinkDataFetched(appLinkData);
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
