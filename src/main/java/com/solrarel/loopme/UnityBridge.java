/*
 * Static factories Unity calls to create LoopMe interstitial and banner wrappers on its current
 * activity, adapting the Unity listener for each.
 */
package com.solrarel.loopme;

import com.solrarel.loopme.banner.Banner;
import com.solrarel.loopme.interstitial.Interstitial;
import com.solrarel.loopme.interstitial.InterstitialAdListenerBridge;
import com.unity3d.player.UnityPlayer;

public class UnityBridge {
	/**
	 * The Unity listener is wrapped so that LoopMe interstitial callbacks reach it.
	 */
	public static Interstitial createInterstitial
		(final String appKey, final IUnityAdListener listener
	) {
		return new Interstitial(UnityPlayer.currentActivity, appKey,
		                        new InterstitialAdListenerBridge(listener));
	}

	/**
	 * show sets whether the banner starts out visible.
	 */
	public static Banner createBanner(
		final String appKey, final boolean show, final IUnityAdListener listener
	) {
		return new Banner(UnityPlayer.currentActivity, appKey, show, listener);
	}
}
