// Stand-in for the Inneractive ad SDK (not served by any registry): a banner view. loadAd() puts an
// ad made from the request in the view and, with a refresh interval, loads the next one that many
// seconds later; destroy() stops it.
package com.inneractive.api.ads.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class InneractiveAdView extends TextView {
    public interface Listener {
        void onAdLoaded(InneractiveAdView adView);
        void onAdFailed(InneractiveAdView adView, String error);
    }

    private final String appId;
    private final Handler refresh = new Handler(Looper.getMainLooper());
    private InneractiveUserConfig userParams = new InneractiveUserConfig();
    private String adSize;
    private int refreshInterval;
    private Listener listener;

    public InneractiveAdView(Context context, String appId) {
        super(context);
        this.appId = appId;
        setBackgroundColor(Color.rgb(0, 130, 90));
        setTextColor(Color.WHITE);
    }

    public void setUserParams(InneractiveUserConfig userParams) {
        this.userParams = userParams;
    }

    public void setRequiredAdSize(String adSize) {
        this.adSize = adSize;
    }

    /** Seconds between ads; 0 keeps the first one. */
    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public void setEventsListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final String error = InneractiveAdManager.loadError(appId);
        InneractiveAdManager.log("banner load " + appId);
        InneractiveAdManager.post(new Runnable() {
            @Override public void run() {
                if (error == null) {
                    setText("Inneractive ad " + appId + " " + adSize + " " + userParams);
                    if (refreshInterval > 0) refresh.postDelayed(new Runnable() {
                        @Override public void run() { loadAd(); }
                    }, refreshInterval * 1000L);
                }
                if (listener == null) return;
                if (error == null) listener.onAdLoaded(InneractiveAdView.this);
                else listener.onAdFailed(InneractiveAdView.this, error);
            }
        });
    }

    public void destroy() {
        refresh.removeCallbacksAndMessages(null);
        listener = null;
        setText("");
    }
}
