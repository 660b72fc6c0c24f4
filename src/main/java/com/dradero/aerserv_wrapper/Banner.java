/*
 * Adapts an AerServ banner to the BannerBase lifecycle. The base class gets the activity, the top
 * or bottom position, wrap-content sizing and a factory that builds the AerServBanner, and this
 * subclass supplies the UI-thread hooks for loading, visibility and teardown. Each load configures
 * the existing banner with a fresh event bridge and preloading turned on.
 */
package com.dradero.aerserv_wrapper;

import com.aerserv.sdk.AerServBanner;
import com.aerserv.sdk.AerServConfig;
import com.dradero.tlplib.ads.BannerBase;
import com.dradero.tlplib.ads.BannerMode;
import com.dradero.tlplib.fns.Fn1;
import com.unity3d.player.UnityPlayer;

public class Banner extends BannerBase<AerServBanner> {
    static final String TAG = "Unity-AerservBanner";
    private String placement;
    private IAdListener listener;

    public Banner(String placement, boolean atTop, final IAdListener listener) {
        super(
                UnityPlayer.currentActivity,
                atTop,
                BannerMode.WrapContent.instance,
                new Fn1<AerServBanner>() {
                    @Override
                    public AerServBanner run() {
                        // Reads the Unity player's current activity at the moment the factory
                        // runs, not a stored reference.
                        return new AerServBanner(UnityPlayer.currentActivity);
                    }
                }
        );
        this.placement = placement;
        this.listener = listener;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void beforeDestroyRunsOnUiThread() {
        super.beforeDestroyRunsOnUiThread();
        this.banner.kill();
    }

    @Override
    protected void loadRunsOnUiThread() {
        AerServConfig config =
                new AerServConfig(activity, placement)
                        .setEventListener(new AdListenerBridge(listener))
                        .setPreload(true);
        this.banner.configure(config);
    }

    @Override
    protected void setVisibilityRunsOnUiThread(boolean visible) {
        super.setVisibilityRunsOnUiThread(visible);
        // Showing calls show and then play; hiding only pauses the banner and does not kill it.
        if(visible) {
            this.banner.show();
            this.banner.play();
        }
        else {
            this.banner.pause();
        }
    }
}
