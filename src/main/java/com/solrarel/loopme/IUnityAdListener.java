package com.solrarel.loopme;

/**
 * Implemented on the Unity side; the banner and interstitial bridges report to it.
 */
public interface IUnityAdListener {
	void onAdLoadSucceeded();
	void onAdLoadFailed(String message);
	void onAdDisplayed();
	void onAdDismissed();
	void onAdInteraction();
	void onAdExpire();
	void onUserLeftApplication();
	void onAdRewardActionCompleted();
}
