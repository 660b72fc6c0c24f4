/*
 * Wraps an InMobi banner in BannerBase. The base is handed a factory that creates the ad view and
 * forwards its load success, load failure and interaction callbacks to the Unity listener. The
 * constructor then posts the layout params, with both gravities combined, to the UI thread and
 * applies the initial visibility. Loading goes through loadRunsOnUiThread, which only calls the
 * banner's load.
 */
package com.solrarel.inmobi.banner;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dradero.tlplib.ads.BannerBase;
import com.dradero.tlplib.ads.BannerMode;
import com.dradero.tlplib.fns.Fn1;
import com.inmobi.sdk.InMobiBanner;
import com.solrarel.inmobi.IUnityAdListener;

/**
 * Placed on the activity by the two gravities (android.view.Gravity values) and visible at start
 * as initialyVisible says.
 */
public class Banner extends BannerBase<InMobiBanner> {
  final static String TAG = "Unity-InMobiBanner";

  public Banner(
    final Activity activity, final long placementId, final int visibilityThreshold,
    final boolean initialyVisible, final int gravityHorizontal, final int gravityVertical,
    final IUnityAdListener listener
  ) {
    super(
      activity, false, BannerMode.WrapContent.instance,
      new Fn1<InMobiBanner>() {
        @Override public InMobiBanner run() {
          InMobiBanner banner = new InMobiBanner(activity, placementId);
          banner.setVisibilityThreshold(visibilityThreshold);
          banner.setListener(new InMobiBanner.BannerAdListener() {
            public void onAdLoadSucceeded(InMobiBanner ad) { listener.onAdLoadSucceeded(); }
            public void onAdLoadFailed(InMobiBanner ad, String reason) { listener.onAdLoadFailed(reason); }
            public void onAdInteraction(InMobiBanner ad) { listener.onAdInteraction(); }
          });
          return banner;
        }
      }
    );
    // Posted because view properties must be changed on the UI thread, so the constructor can
    // return before the params are applied.
    activity.runOnUiThread(new Runnable() { public void run() {
      banner.setLayoutParams(new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
        gravityHorizontal | gravityVertical
      ));
    }});
    setVisibility(initialyVisible);
  }

  @Override protected String TAG() { return TAG; }

  @Override protected void loadRunsOnUiThread() { banner.load(); }
}
