/*
 * Adapts a LoopMe banner to the shared BannerBase. The constructor supplies a fixed 300x50 size
 * and a factory that creates the LoopMe banner, routes its callbacks to the Unity listener and
 * binds it to a BannerWithView. The load and visibility overrides then act on that view and its
 * banner.
 */
package com.solrarel.loopme.banner;

import android.app.Activity;

import com.loopme.LoopMeBanner;
import com.dradero.tlplib.ads.BannerBase;
import com.dradero.tlplib.ads.BannerMode;
import com.dradero.tlplib.fns.Fn1;
import com.solrarel.loopme.IUnityAdListener;

public class Banner extends BannerBase<BannerWithView> {
	final static String TAG = "Unity-LoopMeBanner";

	public Banner(
		final Activity activity, final String appkey,
		final boolean initialState, final IUnityAdListener listener
	) {
		super(
			activity, false,
			new BannerMode.FixedSize(300, 50),
			new Fn1<BannerWithView>() {
				@Override public BannerWithView run() {
					// The banner is fetched by app key, and its listener bridge is set before the
					// view is bound.
					LoopMeBanner banner = LoopMeBanner.getInstance(appkey, activity);
					banner.setListener(new BannerAdListenerBridge(listener));
					final BannerWithView res = new BannerWithView(activity, banner);
					banner.bindView(res);
					return res;
				}
			}
		);
		setVisibility(initialState);
	}

	@Override protected String TAG() { return TAG; }

	@Override
	protected void loadRunsOnUiThread() { banner.load(); }

	@Override
	protected void setVisibilityRunsOnUiThread(boolean show) {
		// The base class applies its own visibility handling first; then the LoopMe banner inside
		// the view is shown or dismissed to match.
		super.setVisibilityRunsOnUiThread(show);
		if(show) banner.banner.show();
		else     banner.banner.dismiss();
	}
}
