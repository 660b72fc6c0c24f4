/*
 * Makes an Inneractive banner that BannerBase sizes to its content and lays over the activity at
 * the top or bottom, all on the UI thread. The Fn1 passed to the base constructor builds the view:
 * it applies the user config, ad size and refresh interval and forwards load success and failure
 * to the Unity listener. load and destroy reach the view only through the base class's UI-thread
 * hooks.
 */
package com.dradero.inneractive.banner;

import android.app.Activity;

import com.dradero.tlplib.ads.BannerBase;
import com.dradero.tlplib.ads.BannerMode;
import com.dradero.tlplib.fns.Fn1;
import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.inneractive.api.ads.sdk.InneractiveUserConfig;

public class Banner extends BannerBase<InneractiveAdView> {
    /**
     * Static, so TAG() works even when the base constructor calls it before this subclass is fully
     * built.
     */
    static final String TAG = "Unity-InneractiveBanner";

    public Banner(
            final Activity activity, boolean top, final String appId, final InneractiveUserConfig config,
            final int refreshRate, final IUnityAdListener listener, final String requestedAdSize
    ) {
        super(
                activity,
                top,
                BannerMode.WrapContent.instance,
                new Fn1<InneractiveAdView>() {
                    @Override public InneractiveAdView run() {
                        InneractiveAdView ad = new InneractiveAdView(activity, appId);
                        ad.setUserParams(config);
                        ad.setRequiredAdSize(requestedAdSize);
                        ad.setRefreshInterval(refreshRate);
                        ad.setEventsListener(new InneractiveAdView.Listener() {
                            @Override public void onAdLoaded(InneractiveAdView adView) {
                                listener.onAdLoaded();
                            }

                            @Override public void onAdFailed(InneractiveAdView adView, String error) {
                                listener.onAdFailedToLoad(error);
                            }
                        });
                        return ad;
                    }
                }
        );
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void loadRunsOnUiThread() {
        banner.loadAd();
    }

    @Override
    protected void afterDestroyRunsOnUiThread() {
        // Runs after the base class has already removed the view from its parent.
        banner.destroy();
    }
}
