/*
 * Forwards LoopMe banner callbacks to the Unity listener: load success, show, hide and click
 * become load-succeeded, displayed, dismissed and interaction, and a failed load hands on only the
 * error's message text.
 */
package com.solrarel.loopme.banner;

import com.loopme.LoopMeBanner;
import com.loopme.common.LoopMeError;
import com.solrarel.loopme.IUnityAdListener;

/**
 * Maps LoopMe banner callbacks onto the Unity listener. The banner argument is ignored.
 */
public class BannerAdListenerBridge implements LoopMeBanner.Listener {
	final IUnityAdListener unity;

	public BannerAdListenerBridge(IUnityAdListener unity) { this.unity = unity; }

	@Override public void onLoopMeBannerLoadSuccess(LoopMeBanner banner) {
		unity.onAdLoadSucceeded();
	}
	/**
	 * Only the message string crosses to Unity, not the LoopMeError object.
	 */
	@Override public void onLoopMeBannerLoadFail(LoopMeBanner banner, LoopMeError error) {
		unity.onAdLoadFailed(error.getMessage());
	}
	@Override public void onLoopMeBannerShow(LoopMeBanner banner) {
		unity.onAdDisplayed();
	}
	@Override public void onLoopMeBannerHide(LoopMeBanner banner) {
		unity.onAdDismissed();
	}
	@Override public void onLoopMeBannerClicked(LoopMeBanner banner) {
		unity.onAdInteraction();
	}
}
