/*
 * Adapts Amazon's AdLayout banner to BannerBase. The factory builds the layout with auto-show
 * disabled, the given timeout and a listener bridge; the subclass loads with the stored targeting
 * options, shows on visibility, and destroys the layout after the base teardown.
 */
package com.dradero.amazon_wrapper;

import android.app.Activity;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.dradero.tlplib.ads.BannerBase;
import com.dradero.tlplib.ads.BannerMode;
import com.dradero.tlplib.fns.Fn1;

public class AmazonBanner extends BannerBase<AdLayout> {
    static final String TAG = "Unity-AmazonBanner";
    final AdTargetingOptions opts;

    public AmazonBanner(
            final Activity activity, boolean atTop, final IAdListener listener, final AdSize adSize,
            AdTargetingOptions opts, final int timeoutMillis
    ) {
        super(
                activity,
                atTop,
                BannerMode.WrapContent.instance,
                new Fn1<AdLayout>() {
                    @Override public AdLayout run() {
                        AdLayout ad = new AdLayout(activity, adSize);
                        // With auto-show off, a loaded ad appears only when the visibility hook
                        // calls showAd.
                        ad.disableAutoShow();
                        ad.setTimeout(timeoutMillis);
                        ad.setListener(new ExtendedAdListenerBridge(listener));
                        return ad;
                    }
                }
        );
        this.opts = opts;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void afterDestroyRunsOnUiThread() {
        this.banner.destroy();
    }

    @Override
    protected void loadRunsOnUiThread() {
        // Skipping loadAd while a request is in flight keeps load and hide from starting
        // overlapping requests.
        if (!this.banner.isLoading()) {
            this.banner.loadAd(opts);
        }
    }

    @Override protected void setVisibilityRunsOnUiThread(boolean visible) {
        if (visible)
            banner.showAd();
        else
            loadRunsOnUiThread();
    }
}
