package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;

/**
 * What the app hears of its native ad.
 */
public interface AdClientNativeAdListener {

    void onLoadedAd(AdClientNativeAd nativeAd, boolean fromSupportNetwork);

    /** reason is null when the network gave none. */
    void onFailedToReceiveAd(AdClientNativeAd nativeAd, String reason);

    /** The impression was counted. */
    void onReceivedAd(AdClientNativeAd nativeAd);

    void onClickedAd(AdClientNativeAd nativeAd);
}
