/*
 * Robolectric tests for the Inneractive Unity bridge: banners and interstitials are made through
 * UnityBridge's factory methods, driven with load, show, visibility and click calls, and checked
 * through the TextView each ad adds to the activity content and the listener calls that UnityHost
 * records. UnityBridge.init runs before each test. The interstitial tests use the main looper's
 * virtual clock to check test mode and auto-refresh timing, and a last test checks how
 * createConfig renders its optional targeting fields.
 */
package com.dradero.inneractive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.dradero.inneractive.banner.Banner;
import com.dradero.inneractive.interstitial.Interstitial;
import com.dradero.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InneractivePluginTest extends UnityHost {

    @Before public void setUp() {
        UnityBridge.init();
    }


    /**
     * Returns the newest content child, where the view of the most recently loaded or shown ad is
     * expected.
     */
    private TextView top() {
        return (TextView) content().getChildAt(content().getChildCount() - 1);
    }

    @Test public void bannerLoadsWithTheUsersTargetingShowsHidesAndDestroys() {
        // The values 25, "male" and "10001" are expected to reach the request and reappear in the
        // view text as the age, MALE and the zip.
        Banner banner = UnityBridge.createBanner("app", true,
                recorder(com.dradero.inneractive.banner.IUnityAdListener.class), 0, 25, "male", "10001", "320x50");
        banner.load();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("onAdLoaded"), calls);
        assertEquals("Inneractive ad app 320x50 age 25, MALE, zip 10001", top().getText().toString());
        assertEquals(View.GONE, top().getVisibility());
        banner.setVisibility(true);
        assertEquals(View.VISIBLE, top().getVisibility());
        banner.destroy();
        assertEquals(0, content().getChildCount());
    }

    @Test public void interstitialLoadsShowsInTestModeAndReportsAFailedLoad() {
        // Test mode is a static UnityBridge setting, so it is switched back off later in this test
        // before the failing load.
        UnityBridge.setVideoTestMode(true);
        Interstitial interstitial = UnityBridge.createInterstitial("app", null, null, null, "320x480",
                recorder(com.dradero.inneractive.interstitial.IUnityAdListener.class), false, 0);
        interstitial.load();
        ShadowLooper.idleMainLooper();
        assertTrue(interstitial.isReady());
        interstitial.show();
        assertFalse(interstitial.isReady());
        assertEquals("Inneractive test ad app 320x480 ", top().getText().toString());
        // Clicking the shown interstitial dismisses it and removes its view from content.
        top().performClick();
        assertEquals(0, content().getChildCount());

        UnityBridge.setVideoTestMode(false);
        Interstitial empty = UnityBridge.createInterstitial("", null, null, null, "320x480",
                recorder(com.dradero.inneractive.interstitial.IUnityAdListener.class), false, 0);
        empty.load();
        ShadowLooper.idleMainLooper();
        assertFalse(empty.isReady());
        // The shared calls list holds the full sequence of both interstitials, ending with the
        // empty app id's failure message.
        assertEquals(Arrays.asList("onAdLoaded", "onAdShown", "onAdDismissed", "onAdFailedToLoad [no app id]"), calls);
    }

    @Test public void autoRefreshLoadsTheNextAdTheIntervalAfterDismissal() {
        // The trailing true and 30 turn on auto-refresh with a 30-second interval.
        Interstitial interstitial = UnityBridge.createInterstitial("app", null, null, null, "320x480",
                recorder(com.dradero.inneractive.interstitial.IUnityAdListener.class), true, 30);
        interstitial.load();
        ShadowLooper.idleMainLooper();
        interstitial.show();
        top().performClick();
        // Virtual time: 29 seconds after the dismissal click no new ad has loaded, and one more
        // second lets the refresh load run and report onAdLoaded.
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertFalse(interstitial.isReady());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(interstitial.isReady());
        assertEquals(Arrays.asList("onAdLoaded", "onAdShown", "onAdDismissed", "onAdLoaded"), calls);
    }

    @Test public void configSetsOnlyTheGivenFieldsAndOnlyLowerCaseGenders() {
        // Null arguments are left out of toString; gender is accepted only in lower case, so
        // "Male" is dropped and the config renders as an empty string.
        assertEquals("age 25", UnityBridge.createConfig(25, null, null).toString());
        assertEquals("FEMALE, zip 10001", UnityBridge.createConfig(null, "female", "10001").toString());
        assertEquals("", UnityBridge.createConfig(null, "Male", null).toString());
    }
}
