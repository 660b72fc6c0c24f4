/*
 * Forwards each of the five InMobi interstitial callbacks to the same-named Unity listener method,
 * dropping the ad argument so Unity sees only the event and, for a failed load, the reason string.
 */
package com.solrarel.inmobi.interstitial;

import com.inmobi.sdk.InMobiInterstitial;
import com.solrarel.inmobi.IUnityAdListener;

/**
 * Maps InMobi interstitial callbacks onto the Unity listener. The ad argument is ignored.
 */
public class InterstitialAdListenerBridge implements InMobiInterstitial.InterstitialAdListener {
  /**
   * Receives every forwarded event; the bridge keeps no other state, so one instance can serve
   * repeated loads.
   */
  final IUnityAdListener unity;

  public InterstitialAdListenerBridge(IUnityAdListener unity) { this.unity = unity; }

  @Override public void onAdLoadSucceeded(InMobiInterstitial ad) { unity.onAdLoadSucceeded(); }
  @Override public void onAdLoadFailed(InMobiInterstitial ad, String reason) { unity.onAdLoadFailed(reason); }
  @Override public void onAdDisplayed(InMobiInterstitial ad) { unity.onAdDisplayed(); }
  @Override public void onAdInteraction(InMobiInterstitial ad) { unity.onAdInteraction(); }
  @Override public void onAdDismissed(InMobiInterstitial ad) { unity.onAdDismissed(); }
}
