package com.solrarel.loopme.banner;

import android.app.Activity;
import android.widget.FrameLayout;

import com.loopme.LoopMeBanner;

/**
 * The view a LoopMe banner is bound to, holding that banner.
 */
public class BannerWithView extends FrameLayout {
	public final LoopMeBanner banner;

	public BannerWithView(final Activity activity, final LoopMeBanner banner) {
		super(activity);
		this.banner = banner;
	}

	public void load() { banner.load(); }
}
