// Stand-in for the MoPub SDK (not served by any registry): opens a URL with the first of its
// supported actions that fits. "about:" URLs are dropped when IGNORE_ABOUT_SCHEME is supported;
// any other URL opens in the browser through an ACTION_VIEW intent.
package com.mopub.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.EnumSet;

public class UrlHandler {
    private final EnumSet<UrlAction> supportedUrlActions;

    private UrlHandler(EnumSet<UrlAction> supportedUrlActions) {
        this.supportedUrlActions = supportedUrlActions;
    }

    public static class Builder {
        private EnumSet<UrlAction> supportedUrlActions = EnumSet.noneOf(UrlAction.class);

        public Builder withSupportedUrlActions(UrlAction first, UrlAction... others) {
            supportedUrlActions = EnumSet.of(first, others);
            return this;
        }

        public UrlHandler build() {
            return new UrlHandler(supportedUrlActions);
        }
    }

    public void handleUrl(Context context, String url) {
        if (url == null || url.isEmpty()) return;
        if (url.startsWith("about:") && supportedUrlActions.contains(UrlAction.IGNORE_ABOUT_SCHEME)) return;
        if (supportedUrlActions.contains(UrlAction.OPEN_NATIVE_BROWSER) || supportedUrlActions.contains(UrlAction.OPEN_IN_APP_BROWSER)) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
