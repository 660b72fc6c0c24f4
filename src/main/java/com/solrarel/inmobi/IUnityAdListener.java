package com.solrarel.inmobi;

/**
 * Implemented on the Unity side; both the banner and the interstitial report to it.
 */
public interface IUnityAdListener {
  void onAdLoadSucceeded();
  void onAdLoadFailed(String message);
  void onAdDisplayed();
  void onAdInteraction();
  void onAdDismissed();
}
