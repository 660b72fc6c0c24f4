/*
 * Wraps a LoopMe interstitial and runs every call on it on the activity's UI thread. The backing
 * ad is created there asynchronously, so isReady reports false until it exists.
 */
package com.solrarel.loopme.interstitial;

import android.app.Activity;

import com.loopme.LoopMeInterstitial;
import com.dradero.tlplib.ads.IStandardInterstitial;

public class Interstitial implements IStandardInterstitial {
	final Activity activity;
	/**
	 * Volatile because it is written on the UI thread and read by isReady on the caller's thread.
	 */
	volatile LoopMeInterstitial backing;

	public Interstitial(
		final Activity activity,
		final String appKey,
		final InterstitialAdListenerBridge listener
	) {
		this.activity = activity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				backing = LoopMeInterstitial.getInstance(appKey, activity);
				backing.setListener(listener);
			}
		});
	}

	@Override
	public boolean isReady() { return backing != null && backing.isReady(); }

	@Override
	public void load() {
		// runOnUiThread runs at once on the UI thread and otherwise queues runnables in order, so
		// the constructor's runnable has set backing before this one uses it.
		activity.runOnUiThread(new Runnable() { public void run() {
			backing.load();
		}});
	}

	@Override
	public void show() {
		activity.runOnUiThread(new Runnable() { public void run() {
			backing.show();
		}});
	}
}
