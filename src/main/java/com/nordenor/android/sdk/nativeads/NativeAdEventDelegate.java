/*
 * Each of the four event methods logs the network type and the event under the AdClientSDK tag,
 * then forwards the event to the listener set on the ad. A null ad, or an ad without a listener,
 * is only logged. The one-argument onFailedToReceiveAd passes a null reason. Subclasses need add
 * nothing, as the anonymous instance in TrackingNativeAdListener shows.
 */
package com.nordenor.android.sdk.nativeads;

import android.util.Log;

import com.nordenor.android.sdk.listeners.AdClientNativeAdListener;
import com.nordenor.android.sdk.type.AdNetworkType;

/**
 * Hands what an adapter's network reports on to the listener of the ad, naming the network in
 * the log.
 */
public abstract class NativeAdEventDelegate {

    private final AdNetworkType adNetworkType;

    public NativeAdEventDelegate(AdNetworkType adNetworkType) {
        this.adNetworkType = adNetworkType;
    }

    public void onLoadedAd(AdClientNativeAd nativeAd, boolean fromSupportNetwork) {
        AdClientNativeAdListener listener = listener(nativeAd, "onLoadedAd");
        if(listener != null) {
            listener.onLoadedAd(nativeAd, fromSupportNetwork);
        }
    }

    public void onFailedToReceiveAd(AdClientNativeAd nativeAd) {
        onFailedToReceiveAd(nativeAd, null);
    }

    public void onFailedToReceiveAd(AdClientNativeAd nativeAd, String reason) {
        // The reason is joined into the log text, so a null reason is logged as "null" but still
        // passed on as null.
        AdClientNativeAdListener listener = listener(nativeAd, "onFailedToReceiveAd: " + reason);
        if(listener != null) {
            listener.onFailedToReceiveAd(nativeAd, reason);
        }
    }

    public void onReceivedAd(AdClientNativeAd nativeAd) {
        AdClientNativeAdListener listener = listener(nativeAd, "onReceivedAd");
        if(listener != null) {
            listener.onReceivedAd(nativeAd);
        }
    }

    public void onClickedAd(AdClientNativeAd nativeAd) {
        AdClientNativeAdListener listener = listener(nativeAd, "onClickedAd");
        if(listener != null) {
            listener.onClickedAd(nativeAd);
        }
    }

    private AdClientNativeAdListener listener(AdClientNativeAd nativeAd, String event) {
        Log.d("AdClientSDK", adNetworkType + " " + event);
        // Returns null for a null ad so the caller skips forwarding; the log line is written in
        // every case.
        return nativeAd != null ? nativeAd.getListener() : null;
    }
}
