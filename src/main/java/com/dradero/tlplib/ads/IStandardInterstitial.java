/*
 * Common contract for interstitial ads: check readiness, load one, show it.
 */
package com.dradero.tlplib.ads;

public interface IStandardInterstitial {
    boolean isReady();
    void load();
    void show();
}
