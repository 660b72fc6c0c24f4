// Stand-in for the Amazon mobile ads SDK (not served by any registry): a banner view. loadAd()
// fetches an ad for the registered app key; with auto show off, showAd() puts it in the view and
// shows the view.
package com.amazon.device.ads;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

public class AdLayout extends TextView implements Ad {
    private final AdSize adSize;
    private ExtendedAdListener listener;
    private boolean autoShow = true, loading, loaded;

    public AdLayout(Activity activity, AdSize adSize) {
        super(activity);
        this.adSize = adSize;
        setBackgroundColor(Color.rgb(35, 47, 62));
        setTextColor(Color.WHITE);
    }

    public void disableAutoShow() {
        autoShow = false;
    }

    public void setTimeout(int timeoutMillis) {
    }

    public void setListener(ExtendedAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean loadAd(AdTargetingOptions options) {
        loading = AdRegistration.load(this, listener, new Runnable() {
            @Override public void run() {
                loading = false;
                loaded = true;
                if (autoShow) showAd();
            }
        });
        return loading;
    }

    public boolean showAd() {
        if (!loaded) return false;
        setVisibility(VISIBLE);
        setText("Amazon ad " + adSize + " for " + AdRegistration.appKey);
        return true;
    }

    public void destroy() {
        loaded = false;
        listener = null;
        setText("");
    }
}
