/*
 * Robolectric tests for the Nornera Unity banner against a local StubServer: the ad server URL
 * points at it, and it serves one banner ad whose impression, extra impression, click and
 * back-to-application URLs also point back at it. Network work finishes off the main thread, so
 * await alternates looper drains with short sleeps until a condition holds. The tests check the
 * AdView added to the window's decor view, the listener calls, the requests the server received,
 * and the events AdStorage stores for the ad.
 */
package com.dradero.nornera_unity_adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdView;
import com.nornera.android.ads.core.AdsConfig;
import com.nornera.android.ads.private_.AdStorage;
import com.nornera.android.ads.private_.Advertisement;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    private Activity activity;
    private StubServer server;
    private String adJson;
    private final List<String> calls = new ArrayList<>();

    /**
     * Records each callback as a short string so that a test can compare the whole sequence at
     * once.
     */
    private final AdViewListenerInterface listener = new AdViewListenerInterface() {
        @Override public void onAdLoaded() { calls.add("loaded"); }
        @Override public void onAdFailedToLoad(String message) { calls.add("failed " + message); }
        @Override public void onAdClicked() { calls.add("clicked"); }
    };

    @Before public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        server = new StubServer();
        AdsConfig.setAdServerUrl(server.url("/ads"));
        // Every tracking URL in the ad JSON points at the stub server, so each registration shows
        // up in server.requests().
        adJson = "{\"id\": \"ad-1\", \"type\": \"banner\", \"text\": \"Shop now\", \"registrationKey\": \"" + server.url("/imp")
                + "\", \"additionalKeys\": [\"" + server.url("/imp2") + "\"], \"clickRegistrationUrl\": \"" + server.url("/click")
                + "\", \"backToApplicationUrl\": \"" + server.url("/back") + "\", \"url\": \"" + server.url("/landing") + "\"}";
        server.answer("/ads", adJson);
        // The tracking paths answer with an empty body; only their arrival matters.
        for (String path : new String[] {"/imp", "/imp2", "/click", "/back"}) server.answer(path, "");
    }

    @After public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 500 rounds of a drain plus a 10 ms sleep, about 5 seconds in all, and fails with
     * "timed out" if the condition is still false.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    /**
     * The banner's AdView is expected as the last child of the decor view, on top of the activity
     * content.
     */
    private AdView adView() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        return (AdView) decor.getChildAt(decor.getChildCount() - 1);
    }

    /**
     * Rebuilds the Advertisement from the same JSON the server serves and reads what AdStorage
     * holds for the given event, or null while nothing is recorded.
     */
    private String stored(String event) throws Exception {
        return AdStorage.getInstance(activity).get(Advertisement.fromJson(new JSONObject(adJson)), event);
    }

    @Test public void loadsHiddenAtItsEdgeThenShowsAndRegistersTheImpressionOnce() throws Exception {
        final Banner banner = new Banner(listener, true);
        await(banner::isLoaded);
        assertEquals("[loaded]", calls.toString());
        AdView view = adView();
        // true is expected to pin the view to the top edge; the vertical mask ignores any
        // horizontal gravity bits.
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
        assertEquals(View.GONE, view.getVisibility());
        assertEquals("Shop now", view.getText().toString());
        // So far only the ad request has been made: loading alone registers no impression.
        assertEquals(1, server.requests().size());

        banner.onResume();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, view.getVisibility());
        await(() -> stored(AdStorage.REGISTRATION) != null);
        // Pausing and resuming again must not register the impression a second time, and the final
        // pause hides the view.
        banner.onPause();
        banner.onResume();
        banner.onPause();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, view.getVisibility());
        // Gives any stray tracking request time to reach the server before the requests are
        // counted.
        Thread.sleep(200);
        List<String> uris = new ArrayList<>();
        for (StubServer.Request request : server.requests()) uris.add(request.uri);
        // The sorted set checks which paths were hit, and the size of 3 checks that each was hit
        // only once.
        assertEquals("[/ads?type=SMART_BANNER, /imp, /imp2]", new java.util.TreeSet<>(uris).toString());
        assertEquals(3, uris.size());
    }

    @Test public void noAdOrAServerErrorReachesTheFailureCallback() throws Exception {
        // Both banners append to the same calls list, so each await waits for one more entry: an
        // empty body is reported as "No ad", and a 500 status as a message starting with "HTTP
        // 500".
        server.answer("/ads", "");
        new Banner(listener, false);
        await(() -> calls.size() == 1);
        server.answer("/ads", 500, "");
        new Banner(listener, false);
        await(() -> calls.size() == 2);
        assertEquals("failed No ad", calls.get(0));
        assertTrue(calls.get(1), calls.get(1).startsWith("failed HTTP 500"));
    }

    @Test public void aTapRegistersTheClickOpensTheMiniBrowserAndTimesTheReturn() throws Exception {
        Banner banner = new Banner(listener, false);
        await(banner::isLoaded);
        banner.onResume();
        ShadowLooper.idleMainLooper();
        // Makes startActivity fail unless the target activity resolves, so the AdActivity launch
        // is checked for real.
        shadowOf(activity.getApplication()).checkActivities(true);
        // A down event followed by an up event at (1,1) forms the tap.
        adView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        adView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
        // Entry 0 is loaded, so the click is expected second.
        assertEquals("clicked", calls.get(1));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());
        await(() -> stored(AdStorage.CLICK) != null);

        // Advancing the virtual clock by 1500 ms before onResume sets the time away; the
        // back-to-application registration is expected to report it both as the stored value and
        // as the elapsed query parameter.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        banner.onResume();
        await(() -> stored(AdStorage.BACK_TO_APPLICATION) != null);
        assertEquals("1500", stored(AdStorage.BACK_TO_APPLICATION));
        assertTrue(server.requests().toString().contains("GET /back?elapsed=1500"));
        // Starts AdActivity from the captured intent, whose WebView is expected to load the ad's
        // landing URL.
        ViewGroup content = Robolectric.buildActivity(AdActivity.class, started).setup().get().findViewById(android.R.id.content);
        assertEquals(server.url("/landing"), shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
    }
}
