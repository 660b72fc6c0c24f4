package com.dradero.inneractive.interstitial;

/** Implemented on the Unity side. */
public interface IUnityAdListener {
    void onAdLoaded();
    void onAdFailedToLoad(String error);
    void onAdShown();
    void onAdDismissed();
}
