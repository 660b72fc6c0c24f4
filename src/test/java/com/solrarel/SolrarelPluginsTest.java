/*
 * Tests the ad bridges in the com.solrarel.inmobi and com.solrarel.loopme packages, hosted by
 * UnityHost, which supplies the activity, the content view, listener recorders and the list of
 * recorded calls. Each test creates banners or interstitials through a UnityBridge, runs the main
 * looper so loads complete, and clicks the added views. It then checks placement, visibility and
 * the order of listener callbacks. Location tests feed fixes through the shadow location manager.
 */
package com.solrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solrarel.inmobi.Utils;
import com.solrarel.loopme.interstitial.InterstitialAdListenerBridge;
import com.dradero.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SolrarelPluginsTest extends UnityHost {

    /**
     * The inmobi bridge is initialised before every test, since the tests create its ads straight
     * away.
     */
    @Before public void setUp() {
        com.solrarel.inmobi.UnityBridge.init("account");
    }


    private View top() {
        // The newest ad view is the last child added to the content view.
        return content().getChildAt(content().getChildCount() - 1);
    }

    private static int gravity(View view) {
        // The cast requires the ad view to sit in a FrameLayout.
        return ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity;
    }

    private void fix(String provider, float accuracy) {
        Location location = new Location(provider);
        // Accuracy doubles as latitude, so the location shown in an ad's text shows which fix was
        // chosen.
        location.setLatitude(accuracy);
        location.setLongitude(2);
        location.setAccuracy(accuracy);
        ShadowLocationManager shadow = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        // The provider is enabled before the fix is simulated.
        shadow.setProviderEnabled(provider, true);
        shadow.simulateLocation(location);
    }

    @Test public void inMobiBannerIsPlacedByItsGravitiesLoadsWithTargetingAndReportsTaps() {
        com.solrarel.inmobi.UnityBridge.setAge(30);
        com.solrarel.inmobi.UnityBridge.setGender("female");
        com.solrarel.inmobi.UnityBridge.setGender("Male"); // unknown: leaves FEMALE
        // Placement 5, visible true, right and bottom gravity, with a recorder as the listener.
        com.solrarel.inmobi.banner.Banner banner = com.solrarel.inmobi.UnityBridge.createBanner(
                5, true, Gravity.RIGHT, Gravity.BOTTOM, 50, recorder(com.solrarel.inmobi.IUnityAdListener.class));
        TextView view = (TextView) top();
        // The two gravities are combined with a bitwise OR on the one view.
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, gravity(view));
        assertEquals(View.VISIBLE, view.getVisibility());
        banner.load();
        // The load finishes on the main looper, so it is idled before the text is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(view.getText().toString().startsWith("InMobi ad 5, age 30, FEMALE"));
        // The click must reach the listener as onAdInteraction after the load callback.
        view.performClick();
        assertEquals(Arrays.asList("onAdLoadSucceeded", "onAdInteraction"), calls);
    }

    @Test public void inMobiInterstitialMapsEachCallbackAndAFailedLoad() {
        com.solrarel.inmobi.interstitial.Interstitial interstitial = com.solrarel.inmobi.UnityBridge
                .createInterstitial(7, recorder(com.solrarel.inmobi.IUnityAdListener.class));
        interstitial.load();
        // The load only completes once the main looper is idled.
        ShadowLooper.idleMainLooper();
        assertTrue(interstitial.isReady());
        interstitial.show();
        // Clicking the shown view reports interaction and dismissal, leaves the interstitial not
        // ready and removes its view.
        top().performClick();
        assertFalse(interstitial.isReady());
        assertEquals(0, content().getChildCount());
        // Placement 0 does not exist, so its load fails with that message. calls collects
        // callbacks from every recorder in the test.
        com.solrarel.inmobi.UnityBridge
                .createInterstitial(0, recorder(com.solrarel.inmobi.IUnityAdListener.class)).load();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("onAdLoadSucceeded", "onAdDisplayed", "onAdInteraction", "onAdDismissed",
                "onAdLoadFailed [no such placement 0]"), calls);
    }

    @Test public void inMobiInitHandsOnTheMostAccurateLastFixAndABannerStartsHiddenIfAsked() {
        // No fix exists yet, so there is no last known location.
        assertNull(Utils.getLastKnownLocation(activity));
        fix(LocationManager.NETWORK_PROVIDER, 50);
        fix(LocationManager.GPS_PROVIDER, 5);
        // GPS with accuracy 5 wins over network with 50: the smaller accuracy value is the better
        // fix.
        assertEquals(5, Utils.getLastKnownLocation(activity).getAccuracy(), 0);
        // Initialising again after the fixes exist lets the bridge pick up the GPS fix.
        com.solrarel.inmobi.UnityBridge.init("account");
        com.solrarel.inmobi.UnityBridge.createBanner(
                5, false, Gravity.LEFT, Gravity.TOP, 50, recorder(com.solrarel.inmobi.IUnityAdListener.class)).load();
        ShadowLooper.idleMainLooper();
        assertEquals(Gravity.LEFT | Gravity.TOP, gravity(top()));
        // Created with visible false, the banner is GONE even after loading.
        assertEquals(View.GONE, top().getVisibility());
        // Latitude 5.0 is the GPS fix's accuracy and 2.0 its longitude.
        assertTrue(((TextView) top()).getText().toString().endsWith(", at 5.0,2.0"));
    }

    @Test public void inMobiLogLevelIsAnIndexIntoItsLevels() {
        com.solrarel.inmobi.UnityBridge.setLogLevel(1); // ERROR
        com.solrarel.inmobi.UnityBridge.createInterstitial(0, recorder(com.solrarel.inmobi.IUnityAdListener.class)).load();
        com.solrarel.inmobi.UnityBridge.setLogLevel(0); // NONE
        com.solrarel.inmobi.UnityBridge.createInterstitial(0, recorder(com.solrarel.inmobi.IUnityAdListener.class)).load();
        // Only the failed load at level 1 is logged, at ERROR, and level 0 logs nothing.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("InMobi");
        assertEquals(1, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        try {
            // Index 3 lies past the end of the level table, so setLogLevel throws
            // ArrayIndexOutOfBoundsException.
            com.solrarel.inmobi.UnityBridge.setLogLevel(3);
            throw new AssertionError("no level 3");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }

    @Test public void loopMeBannerSitsAtTheBottomVisibleAsAskedAndShowsItsAdOnceLoaded() {
        com.solrarel.loopme.banner.Banner banner = com.solrarel.loopme.UnityBridge.createBanner(
                "key", true, recorder(com.solrarel.loopme.IUnityAdListener.class));
        ViewGroup view = (ViewGroup) top();
        // Only the bottom bit of the gravity is checked.
        assertEquals(Gravity.BOTTOM, gravity(view) & Gravity.BOTTOM);
        assertEquals(View.VISIBLE, view.getVisibility());
        banner.load();
        ShadowLooper.idleMainLooper();
        // After loading, the ad text is the view's first child.
        assertEquals("LoopMe ad key", ((TextView) view.getChildAt(0)).getText().toString());
        view.getChildAt(0).performClick();
        // Hiding the banner sets it GONE and empties it; the recorded calls show this dismisses
        // the ad.
        banner.setVisibility(false);
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(0, view.getChildCount());
        // destroy removes the banner's view from the content view.
        banner.destroy();
        assertEquals(0, content().getChildCount());
        assertEquals(Arrays.asList("onAdLoadSucceeded", "onAdDisplayed", "onAdInteraction", "onAdDismissed"), calls);

        // An empty key with visible false still adds a view, and it is hidden.
        com.solrarel.loopme.UnityBridge.createBanner("", false, recorder(com.solrarel.loopme.IUnityAdListener.class));
        assertEquals(View.GONE, top().getVisibility());
    }

    @Test public void loopMeInterstitialLoadsShowsPlaysToTheEndAndReportsAFailedLoad() {
        com.solrarel.loopme.interstitial.Interstitial interstitial = com.solrarel.loopme.UnityBridge
                .createInterstitial("key", recorder(com.solrarel.loopme.IUnityAdListener.class));
        interstitial.load();
        ShadowLooper.idleMainLooper();
        assertTrue(interstitial.isReady());
        interstitial.show();
        // show needs a second idle of the main looper before the view can be clicked.
        ShadowLooper.idleMainLooper();
        top().performClick();
        assertFalse(interstitial.isReady());
        com.solrarel.loopme.UnityBridge
                .createInterstitial("", recorder(com.solrarel.loopme.IUnityAdListener.class)).load();
        ShadowLooper.idleMainLooper();
        // Playback reports a completed reward action before the click, and an empty key makes the
        // load fail with "no app key".
        assertEquals(Arrays.asList("onAdLoadSucceeded", "onAdDisplayed", "onAdRewardActionCompleted",
                "onAdInteraction", "onAdDismissed", "onAdLoadFailed [no app key]"), calls);
    }

    @Test public void loopMeInterstitialBridgeMapsExpiryAndLeavingTheApp() {
        // The bridge is driven directly, with null ads, to check how it maps expiry and leaving
        // the app.
        InterstitialAdListenerBridge bridge =
                new InterstitialAdListenerBridge(recorder(com.solrarel.loopme.IUnityAdListener.class));
        bridge.onLoopMeInterstitialExpired(null);
        bridge.onLoopMeInterstitialLeaveApp(null);
        assertEquals(Arrays.asList("onAdExpire", "onUserLeftApplication"), calls);
    }
}
