/*
 * Forwards each LoopMe interstitial callback to the matching method of the Unity listener and
 * drops the ad argument.
 */
package com.solrarel.loopme.interstitial;

import com.loopme.LoopMeInterstitial;
import com.loopme.common.LoopMeError;
import com.solrarel.loopme.IUnityAdListener;

public class InterstitialAdListenerBridge implements LoopMeInterstitial.Listener {
	/**
	 * Single target for every callback; the constructor does not check it for null.
	 */
	final IUnityAdListener unity;

	public InterstitialAdListenerBridge(IUnityAdListener unity) { this.unity =  unity; }

	@Override public void onLoopMeInterstitialClicked(LoopMeInterstitial ad) {
		unity.onAdInteraction();
	}
	/**
	 * Expiry is forwarded as its own event, separate from a load failure.
	 */
	@Override public void onLoopMeInterstitialExpired(LoopMeInterstitial ad) {
		unity.onAdExpire();
	}
	@Override public void onLoopMeInterstitialHide(LoopMeInterstitial ad) {
		unity.onAdDismissed();
	}
	@Override public void onLoopMeInterstitialLeaveApp(LoopMeInterstitial ad) {
		unity.onUserLeftApplication();
	}
	/**
	 * Only the error's message text is passed on, not the error object.
	 */
	@Override public void onLoopMeInterstitialLoadFail(LoopMeInterstitial interstitial, LoopMeError loopMeError) {
		unity.onAdLoadFailed(loopMeError.getMessage());
	}
	@Override public void onLoopMeInterstitialLoadSuccess(LoopMeInterstitial ad) {
		unity.onAdLoadSucceeded();
	}
	@Override public void onLoopMeInterstitialShow(LoopMeInterstitial ad) {
		unity.onAdDisplayed();
	}
	/**
	 * Reaching the end of the video is reported as a completed reward action.
	 */
	@Override public void onLoopMeInterstitialVideoDidReachEnd(LoopMeInterstitial ad) {
		unity.onAdRewardActionCompleted();
	}
}
