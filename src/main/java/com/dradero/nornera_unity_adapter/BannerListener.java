/*
 * Adapts the Nornera SDK's AdListener to the Unity-side AdViewListenerInterface, passing each of
 * its three callbacks straight through, the failure message included.
 */
package com.dradero.nornera_unity_adapter;

import com.nornera.android.ads.AdListener;

/**
 * Hands the AdView's callbacks on to Unity's listener.
 */
public class BannerListener implements AdListener {
    private final AdViewListenerInterface listener;

    public BannerListener(AdViewListenerInterface listener) {
        this.listener = listener;
    }

    @Override public void onAdLoaded() { listener.onAdLoaded(); }

    @Override public void onAdFailedToLoad(String message) { listener.onAdFailedToLoad(message); }

    @Override public void onAdClicked() { listener.onAdClicked(); }
}
