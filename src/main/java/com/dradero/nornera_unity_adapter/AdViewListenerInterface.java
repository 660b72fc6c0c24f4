package com.dradero.nornera_unity_adapter;

/**
 * Implemented on the Unity side; hears what happens to the banner's ad.
 */
public interface AdViewListenerInterface {
    void onAdLoaded();
    void onAdFailedToLoad(String message);
    void onAdClicked();
}
