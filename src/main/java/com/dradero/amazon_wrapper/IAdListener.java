/*
 * Callbacks the Unity side implements for an ad's state changes; only a failed load carries a code
 * and message.
 */
package com.dradero.amazon_wrapper;

/** Implemented on the Unity side. */
public interface IAdListener {
    void onAdCollapsed();
    void onAdDismissed();
    void onAdExpanded();
    void onAdExpired();
    void onAdFailedToLoad(int code, String message);
    void onAdLoaded();
    void onAdResized();
}
