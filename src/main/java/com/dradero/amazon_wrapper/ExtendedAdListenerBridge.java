/*
 * Forwards each Amazon ExtendedAdListener callback to the matching IAdListener method, dropping
 * the Ad argument.
 */
package com.dradero.amazon_wrapper;

import android.graphics.Rect;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.ExtendedAdListener;

public class ExtendedAdListenerBridge implements ExtendedAdListener {
    final IAdListener unity;

    public ExtendedAdListenerBridge(IAdListener unity) {
        this.unity = unity;
    }

    @Override public void onAdCollapsed(Ad ad) {
        unity.onAdCollapsed();
    }

    @Override public void onAdDismissed(Ad ad) {
        unity.onAdDismissed();
    }

    @Override public void onAdExpanded(Ad ad) {
        unity.onAdExpanded();
    }

    @Override public void onAdExpired(Ad ad) {
        unity.onAdExpired();
    }

    @Override public void onAdFailedToLoad(Ad ad, AdError adError) {
        // Failure is the only event that passes details on: the error's code and message are
        // forwarded.
        unity.onAdFailedToLoad(adError.getCode(), adError.getMessage());
    }

    @Override public void onAdLoaded(Ad ad, AdProperties adProperties) {
        unity.onAdLoaded();
    }

    @Override public void onAdResized(Ad ad, Rect rect) {
        // The new bounds in rect are not forwarded, so the listener learns only that a resize
        // happened.
        unity.onAdResized();
    }
}
