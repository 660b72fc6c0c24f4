/*
 * Adapts an InMobi interstitial to IStandardInterstitial, and the given bridge receives the ad's
 * callbacks. load and show are posted to the activity's UI thread, while isReady asks the ad
 * directly on the calling thread.
 */
package com.solrarel.inmobi.interstitial;

import android.app.Activity;

import com.dradero.tlplib.ads.IStandardInterstitial;
import com.inmobi.sdk.InMobiInterstitial;

public class Interstitial implements IStandardInterstitial {
  final Activity activity;
  final InMobiInterstitial backing;

  public Interstitial(
    final Activity activity, final long placementId, final InterstitialAdListenerBridge listener
  ) {
    this.activity = activity;
    backing = new InMobiInterstitial(activity, placementId, listener);
  }

  @Override public boolean isReady() { return backing.isReady(); }

  /**
   * Returns at once, and the load starts later on the UI thread.
   */
  @Override public void load() {
    activity.runOnUiThread(new Runnable() { public void run() {
      backing.load();
    }});
  }

  @Override public void show() {
    activity.runOnUiThread(new Runnable() { public void run() {
      backing.show();
    }});
  }
}
