/*
 * Wraps Amazon's InterstitialAd as an IStandardInterstitial. The constructor creates the ad with
 * its timeout and a listener bridge, load requests an ad with the stored targeting options, and
 * isReady and show delegate straight to the SDK object, which is reused for every load.
 */
package com.dradero.amazon_wrapper;

import android.app.Activity;

import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.InterstitialAd;
import com.dradero.tlplib.ads.IStandardInterstitial;

public class AmazonInterstitial implements IStandardInterstitial {
    final AdTargetingOptions opts;
    final InterstitialAd interstitialAd;

    public AmazonInterstitial(
            Activity activity, IAdListener listener, AdTargetingOptions opts, int timeoutMillis
    ) {
        this.opts = opts;
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setTimeout(timeoutMillis);
        interstitialAd.setListener(new ExtendedAdListenerBridge(listener));
    }

    @Override public boolean isReady() {
        return interstitialAd.isReady();
    }

    @Override public void load() {
        interstitialAd.loadAd(opts);
    }

    @Override public void show() {
        interstitialAd.showAd();
    }
}
