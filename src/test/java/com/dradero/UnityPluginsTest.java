/*
 * Robolectric tests for the AerServ and Amazon Unity wrappers, the shared BannerBase, and the
 * AerServ and Amazon listener bridges, each driven from the activity that UnityHost sets up. Loads
 * hand work to the main looper, so most tests drain it with idleMainLooper before checking the
 * listener calls recorded in UnityHost's calls list or the single wrapper view added to the
 * activity's content frame. Banners are expected to leave content empty after destroy, and
 * interstitials to report isReady only between a finished load and show.
 */
package com.dradero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aerserv.sdk.AerServEvent;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.dradero.aerserv_wrapper.AdListenerBridge;
import com.dradero.aerserv_wrapper.AerservInterstitial;
import com.dradero.amazon_wrapper.AmazonBanner;
import com.dradero.amazon_wrapper.AmazonInterstitial;
import com.dradero.amazon_wrapper.ExtendedAdListenerBridge;
import com.dradero.tlplib.ads.BannerBase;
import com.dradero.tlplib.ads.BannerMode;
import com.dradero.tlplib.fns.Fn1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Robolectric supplies the Android framework and a main looper that the tests drain by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPluginsTest extends UnityHost {

    /**
     * The Amazon wrappers read the app key registered here; the Amazon interstitial test clears it
     * to force a failed load.
     */
    @Before public void setUp() {
        AdRegistration.setAppKey("key");
    }


    /**
     * Each wrapper is expected to add exactly one view to the content frame, so a view left over
     * from an earlier banner in the same test fails this check.
     */
    private View onlyBanner() {
        assertEquals(1, content().getChildCount());
        return content().getChildAt(0);
    }

    @Test public void aerServBannerLoadsShowsHidesAndDestroys() {
        com.dradero.aerserv_wrapper.Banner banner = new com.dradero.aerserv_wrapper.Banner(
                "1000741", true, recorder(com.dradero.aerserv_wrapper.IAdListener.class));
        banner.load();
        // Drains the main looper so that the work the load posted there runs before the listener
        // calls are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("onAdLoaded"), calls);
        TextView view = (TextView) onlyBanner();
        // Masking with Gravity.TOP checks only the vertical edge and ignores any horizontal
        // gravity; here the true argument pairs with TOP, while the Amazon banner's false pairs
        // with BOTTOM.
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity & Gravity.TOP);
        assertEquals(View.GONE, view.getVisibility());

        // Showing needs a looper drain before the view becomes VISIBLE, whereas hiding is checked
        // straight away.
        banner.setVisibility(true);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("AerServ ad 1000741", view.getText().toString());
        banner.setVisibility(false);
        assertEquals(View.GONE, view.getVisibility());
        // No drain follows, so destroy has to detach the view synchronously.
        banner.destroy();
        assertEquals(0, content().getChildCount());
        // a failed load: no impression
        banner = new com.dradero.aerserv_wrapper.Banner(
                "", true, recorder(com.dradero.aerserv_wrapper.IAdListener.class));
        // An empty placement id is expected to fail, and calling setVisibility(true) afterwards
        // must not break anything; because calls also holds the first banner's entries, only the
        // last one is checked.
        banner.load();
        banner.setVisibility(true);
        ShadowLooper.idleMainLooper();
        assertEquals("onAdFailedToLoad", calls.get(calls.size() - 1));
    }

    @Test public void aerServInterstitialIsReadyOnlyBetweenLoadAndShow() {
        AerservInterstitial interstitial = new AerservInterstitial(
                "1000741", recorder(com.dradero.aerserv_wrapper.IAdListener.class), false);
        interstitial.load();
        // Not ready yet, because the load result only arrives when the main looper is drained.
        assertFalse(interstitial.isReady());
        ShadowLooper.idleMainLooper();
        assertTrue(interstitial.isReady());
        interstitial.show();
        // show consumes the ad, so isReady drops back to false until the next load.
        assertFalse(interstitial.isReady());

        AerservInterstitial empty = new AerservInterstitial(
                "", recorder(com.dradero.aerserv_wrapper.IAdListener.class), false);
        // The empty id must leave the interstitial not ready, with onAdFailedToLoad as the latest
        // entry in the shared calls list.
        empty.load();
        ShadowLooper.idleMainLooper();
        assertFalse(empty.isReady());
        assertEquals("onAdFailedToLoad", calls.get(calls.size() - 1));
    }

    @Test public void amazonBannerShowsOnShowAndAsksForTheNextAdOnHide() {
        AmazonBanner banner = new AmazonBanner(activity, false,
                recorder(com.dradero.amazon_wrapper.IAdListener.class), new AdSize(320, 50),
                new AdTargetingOptions(), 1000);
        banner.load();
        banner.load(); // skipped: the first request is still loading
        ShadowLooper.idleMainLooper();
        // A single onAdLoaded confirms that the second load produced no callback of its own.
        assertEquals(Collections.singletonList("onAdLoaded"), calls);
        TextView view = (TextView) onlyBanner();
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity & Gravity.BOTTOM);

        banner.setVisibility(true);
        // Unlike the AerServ banner, showing takes effect without a looper drain.
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(view.getText().toString().startsWith("Amazon ad 320x50"));
        banner.setVisibility(false);
        ShadowLooper.idleMainLooper();
        // Hiding asks for the next ad, and after the drain that request records a second
        // onAdLoaded.
        assertEquals(Arrays.asList("onAdLoaded", "onAdLoaded"), calls);
        banner.destroy();
        assertEquals(0, content().getChildCount());
    }

    @Test public void amazonInterstitialLoadsShowsAndReportsAFailedLoad() {
        AmazonInterstitial interstitial = new AmazonInterstitial(activity,
                recorder(com.dradero.amazon_wrapper.IAdListener.class), new AdTargetingOptions(), 1000);
        interstitial.load();
        ShadowLooper.idleMainLooper();
        assertTrue(interstitial.isReady());
        // After the drain, show is expected to produce onAdDismissed and no separate displayed
        // callback.
        interstitial.show();
        ShadowLooper.idleMainLooper();
        assertFalse(interstitial.isReady());

        // Clearing the key makes the reused interstitial's next load fail; the recorder's
        // Arrays.toString form shows both arguments of the failure callback.
        AdRegistration.setAppKey("");
        interstitial.load();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("onAdLoaded", "onAdDismissed",
                "onAdFailedToLoad [1, no app key registered]"), calls);
    }

    /** A bare banner that records which thread each hook ran on. */
    private class ProbeBanner extends BannerBase<View> {
        /**
         * Gets one entry per hook call: the load hook records whether it ran on the main looper,
         * and the afterDestroy hook records whether the view was already detached.
         */
        final List<Boolean> onMain = new ArrayList<>();

        ProbeBanner(final Activity host, boolean top, BannerMode mode) {
            // BannerBase calls this factory for the plain View that it then places in content,
            // sized by the mode.
            super(host, top, mode, new Fn1<View>() {
                @Override public View run() {
                    return new View(host);
                }
            });
        }

        @Override protected String TAG() {
            return "ProbeBanner";
        }

        @Override protected void loadRunsOnUiThread() {
            onMain.add(Looper.myLooper() == Looper.getMainLooper());
        }

        /**
         * banner is BannerBase's view field; a null parent shows that destroy detached the view
         * before this hook ran.
         */
        @Override protected void afterDestroyRunsOnUiThread() {
            onMain.add(banner.getParent() == null);
        }
    }

    @Test public void bannerBaseRunsItsHooksOnTheUiThreadAndSizesTheView() throws Exception {
        final ProbeBanner probe = new ProbeBanner(activity, false, new BannerMode.FixedSize(300, 60));
        ViewGroup.LayoutParams params = onlyBanner().getLayoutParams();
        assertEquals(300, params.width);
        assertEquals(60, params.height);

        // load is called from a plain thread standing in for Unity's, and the hook must not have
        // run yet, since it only runs when the main looper is drained.
        Thread unity = new Thread(probe::load);
        unity.start();
        unity.join();
        assertTrue(probe.onMain.isEmpty());
        ShadowLooper.idleMainLooper();
        // destroy is called directly from the test thread, and it produces the second entry.
        probe.destroy();
        // load ran on the main thread, and the view was off the screen before afterDestroy ran
        assertEquals(Arrays.asList(true, true), probe.onMain);

        // The earlier probe was destroyed, so this one is again content's only child; WrapContent
        // is expected to give a WRAP_CONTENT width.
        new ProbeBanner(activity, true, BannerMode.WrapContent.instance);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, onlyBanner().getLayoutParams().width);
    }

    @Test public void aerServBridgeMapsEventsAndMarksLoadedAfterTheListener() {
        // A one-element array lets the anonymous listener read the bridge that is assigned only
        // after the listener is created.
        final AdListenerBridge[] bridge = new AdListenerBridge[1];
        final List<Boolean> loadedWhileTold = new ArrayList<>();
        bridge[0] = new AdListenerBridge(new com.dradero.aerserv_wrapper.IAdListener() {
            // Records the bridge's loaded flag at the moment onAdLoaded fires; the expected
            // [false] shows the flag is set only after the listener returns.
            @Override public void onAdLoaded() { loadedWhileTold.add(bridge[0].loaded); }
            @Override public void onAdFailedToLoad() { calls.add("failed"); }
            @Override public void onReward() { calls.add("reward"); }
            @Override public void onOtherEvent(String event) { calls.add(event); }
        });
        // AD_FAILED, VC_REWARDED and AD_DISMISSED map to failed, reward and onOtherEvent with the
        // enum name, while PRELOAD_READY maps to onAdLoaded, which writes to loadedWhileTold
        // rather than to calls.
        for (AerServEvent event : new AerServEvent[] {AerServEvent.AD_FAILED, AerServEvent.VC_REWARDED,
                AerServEvent.AD_DISMISSED, AerServEvent.PRELOAD_READY}) {
            bridge[0].onAerServEvent(event, Collections.emptyList());
        }
        assertEquals(Arrays.asList("failed", "reward", "AD_DISMISSED"), calls);
        assertEquals(Collections.singletonList(false), loadedWhileTold);
        assertTrue(bridge[0].loaded);
    }

    @Test public void amazonBridgeHandsEachCallbackOn() {
        ExtendedAdListenerBridge bridge =
                new ExtendedAdListenerBridge(recorder(com.dradero.amazon_wrapper.IAdListener.class));
        bridge.onAdCollapsed(null);
        bridge.onAdDismissed(null);
        bridge.onAdExpanded(null);
        bridge.onAdExpired(null);
        bridge.onAdResized(null, new Rect());
        // The recorder appends any arguments it receives, so the bare names show that the bridge
        // calls each Unity method with no arguments, dropping the null ads and the Rect.
        assertEquals(Arrays.asList("onAdCollapsed", "onAdDismissed", "onAdExpanded", "onAdExpired",
                "onAdResized"), calls);
    }
}
