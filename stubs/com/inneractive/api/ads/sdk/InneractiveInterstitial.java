// Stand-in for the Inneractive ad SDK (not served by any registry): a full-screen ad. Once loaded
// it is ready; show() lays it over the activity, and a tap closes it.
package com.inneractive.api.ads.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class InneractiveInterstitial {
    public interface Listener {
        void onAdLoaded(InneractiveInterstitial ad);
        void onAdFailed(InneractiveInterstitial ad, String error);
        void onAdShown(InneractiveInterstitial ad);
        void onAdDismissed(InneractiveInterstitial ad);
    }

    private final Activity activity;
    private final String placementId;
    private InneractiveUserConfig userParams = new InneractiveUserConfig();
    private String adSize;
    private Listener listener;
    private boolean ready;

    public InneractiveInterstitial(Activity activity, String placementId) {
        this.activity = activity;
        this.placementId = placementId;
    }

    public void setUserParams(InneractiveUserConfig userParams) {
        this.userParams = userParams;
    }

    public void setRequiredAdSize(String adSize) {
        this.adSize = adSize;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        // Here the outcome depends only on whether the SDK was initialized and the id is
        // non-empty, with no network request, unlike the Inneractive SDK, which fetches ads over
        // the network.
        final String error = InneractiveAdManager.loadError(placementId);
        InneractiveAdManager.log("interstitial load " + placementId);
        InneractiveAdManager.post(new Runnable() {
            @Override public void run() {
                ready = error == null;
                if (listener == null) return;
                if (error == null) listener.onAdLoaded(InneractiveInterstitial.this);
                else listener.onAdFailed(InneractiveInterstitial.this, error);
            }
        });
    }

    public void show() {
        if (!ready) return;
        ready = false;
        final TextView ad = new TextView(activity);
        ad.setBackgroundColor(Color.rgb(0, 90, 60));
        ad.setTextColor(Color.WHITE);
        ad.setText("Inneractive " + (InneractiveAdManager.videoParams.testAd ? "test ad " : "ad ")
                + placementId + " " + adSize + " " + userParams);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                ((ViewGroup) ad.getParent()).removeView(ad);
                if (listener != null) listener.onAdDismissed(InneractiveInterstitial.this);
            }
        });
        activity.addContentView(ad, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) listener.onAdShown(this);
    }
}
