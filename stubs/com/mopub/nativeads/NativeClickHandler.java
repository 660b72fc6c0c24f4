// Stand-in for the MoPub SDK (not served by any registry): opens an ad's click destination in
// the browser.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;

import com.mopub.common.UrlAction;
import com.mopub.common.UrlHandler;

public class NativeClickHandler {
    private final Context context;

    public NativeClickHandler(Context context) {
        this.context = context;
    }

    public void openClickDestinationUrl(String url, View view) {
        new UrlHandler.Builder().withSupportedUrlActions(UrlAction.OPEN_NATIVE_BROWSER).build().handleUrl(context, url);
    }
}
