package com.nornera.android.ads;

/**
 * Hears what happens to the ad of an AdView, on the main thread.
 */
public interface AdListener
{
    void onAdLoaded();

    void onAdFailedToLoad(String message);

    void onAdClicked();
}
