/*
 * Wraps an InneractiveInterstitial behind IStandardInterstitial. The constructor sets placement,
 * user config and ad size and routes each of the four ad events to the Unity listener. load and
 * show post their SDK call to the activity's UI thread, while isReady asks the SDK directly. With
 * autoRefresh, every dismissal schedules the next load on the main looper.
 */
package com.dradero.inneractive.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dradero.tlplib.ads.IStandardInterstitial;
import com.inneractive.api.ads.sdk.InneractiveInterstitial;
import com.inneractive.api.ads.sdk.InneractiveUserConfig;

public class Interstitial implements IStandardInterstitial {
    final Activity activity;
    final InneractiveInterstitial interstitial;

    /**
     * With autoRefresh, the next ad is loaded refreshInterval seconds after the shown one is
     * dismissed.
     */
    public Interstitial(
            final Activity activity, String placementId, InneractiveUserConfig config,
            String requestedAdSize, final IUnityAdListener listener,
            final boolean autoRefresh, final int refreshInterval
    ) {
        this.activity = activity;
        // Construction requests nothing; an ad is fetched only by load() or, with autoRefresh,
        // after a dismissal.
        interstitial = new InneractiveInterstitial(activity, placementId);
        interstitial.setUserParams(config);
        interstitial.setRequiredAdSize(requestedAdSize);
        interstitial.setListener(new InneractiveInterstitial.Listener() {
            @Override public void onAdLoaded(InneractiveInterstitial ad) {
                listener.onAdLoaded();
            }

            @Override public void onAdFailed(InneractiveInterstitial ad, String error) {
                listener.onAdFailedToLoad(error);
            }

            @Override public void onAdShown(InneractiveInterstitial ad) {
                listener.onAdShown();
            }

            @Override public void onAdDismissed(InneractiveInterstitial ad) {
                listener.onAdDismissed();
                // The reload is posted with a delay instead of run at once; refreshInterval is in
                // seconds and multiplying by 1000L makes the product a long, so 30 becomes a 30000
                // ms delay without int overflow.
                if (autoRefresh) new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override public void run() { interstitial.loadAd(); }
                }, refreshInterval * 1000L);
            }
        });
    }

    @Override public boolean isReady() {
        return interstitial.isReady();
    }

    @Override public void load() {
        activity.runOnUiThread(new Runnable() {
            @Override public void run() { interstitial.loadAd(); }
        });
    }

    @Override public void show() {
        activity.runOnUiThread(new Runnable() {
            @Override public void run() { interstitial.show(); }
        });
    }
}
