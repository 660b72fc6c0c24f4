/*
 * Drives several Unity ad plug-in wrappers inside a Robolectric activity and prints every listener
 * callback, along with what each step leaves over the activity's content view. Before each test,
 * the activity is built and stored in UnityPlayer.currentActivity. After each SDK call, each test
 * runs the main looper with idle() so that posted work lands before printScreen or tapTop inspects
 * the views. The nornera test works differently: it points AdsConfig at a StubServer, serves one
 * ad whose tracking URLs lead back to that server, and prints the requests the server received. It
 * polls awaitAd instead of idling once, because its ad arrives from another thread.
 */
package com.dradero.examples;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.dradero.aerserv_wrapper.AerservInterstitial;
import com.dradero.amazon_wrapper.AmazonBanner;
import com.dradero.amazon_wrapper.AmazonInterstitial;
import com.dradero.nornera_unity_adapter.AdViewListenerInterface;
import com.dradero.tlplib.ads.BannerBase;
import com.dradero.tlplib.ads.IStandardInterstitial;
import com.nornera.android.ads.AdView;
import com.nornera.android.ads.core.AdsConfig;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

import java.util.concurrent.TimeUnit;

/**
 * Plays Unity: sets UnityPlayer.currentActivity, implements the plug-ins' listeners, drives the
 * plug-ins and prints each callback and what the screen holds. Asserts nothing.
 * Run: mvn -q -Pexamples test -Dtest=UnityPluginsExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPluginsExample {
    /**
     * Rebuilt for every test by startUnity; printScreen, tapTop, printLoopMeBanner and
     * printAdViews all read views from it.
     */
    private Activity activity;

    @Before public void startUnity() {
        // setup() takes the activity through create, start and resume, so its content view exists
        // before any plug-in adds to it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Static, so it must be set before any plug-in object is constructed in the test body.
        UnityPlayer.currentActivity = activity;
    }

    private static void say(String line) {
        System.out.println(line);
    }

    /** Lets the main looper deliver what the SDKs posted. */
    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock; work posted with
        // a delay stays queued.
        ShadowLooper.idleMainLooper();
    }

    /** Prints each view laid over the activity's content: its class, edge, visibility, text. */
    private void printScreen() {
        // android.R.id.content is the frame that holds the activity's views, so banners and
        // interstitials added there are its children.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View view = content.getChildAt(i);
            // Each child must carry FrameLayout.LayoutParams; any other kind throws a
            // ClassCastException here.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            // Only a set TOP bit prints top. For example, Gravity.BOTTOM is 0x50, and 0x50 & 0x30
            // gives 0x10, not 0x30, so it prints bottom. A centred view or one with no vertical
            // gravity also prints bottom.
            say("  screen: " + view.getClass().getSimpleName()
                    + ((params.gravity & android.view.Gravity.TOP) == android.view.Gravity.TOP ? " top" : " bottom")
                    + (view.getVisibility() == View.VISIBLE ? " visible" : " hidden")
                    + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
        }
        if (content.getChildCount() == 0) say("  screen: empty");
    }

    /** Shows, hides and destroys a banner, printing the screen after each step. */
    private void showHideAndDestroy(BannerBase<?> banner) {
        // Each change is followed by idle() so that views the banner posts to the main thread are
        // in place before the screen is printed.
        banner.setVisibility(true);
        idle();
        printScreen();
        banner.setVisibility(false);
        idle();
        printScreen();
        // Printing after destroy shows whether the banner's view was removed from the content
        // frame.
        banner.destroy();
        idle();
        printScreen();
    }

    /** Loads an interstitial and prints whether it is ready. */
    private static void loadAndReport(IStandardInterstitial interstitial) {
        interstitial.load();
        idle();
        // Read after idle(), so load callbacks posted to the main looper have already run and
        // printed.
        say("  isReady: " + interstitial.isReady());
    }

    /** Loads and shows an interstitial, then prints the screen and taps the ad. */
    private void loadShowAndTap(IStandardInterstitial interstitial) {
        loadAndReport(interstitial);
        // Shown and idled before printScreen, so the interstitial's view, if it adds one, is the
        // last child when tapTop picks its target.
        interstitial.show();
        idle();
        printScreen();
        tapTop();
        say("  isReady after show: " + interstitial.isReady());
    }

    /**
     * The name prefixes each printed callback, so banner and interstitial events can be told apart
     * in one output.
     */
    private static com.dradero.aerserv_wrapper.IAdListener aerServListener(final String name) {
        return new com.dradero.aerserv_wrapper.IAdListener() {
            @Override public void onAdLoaded() { say("  " + name + ".onAdLoaded"); }
            @Override public void onAdFailedToLoad() { say("  " + name + ".onAdFailedToLoad"); }
            @Override public void onReward() { say("  " + name + ".onReward"); }
            @Override public void onOtherEvent(String event) { say("  " + name + ".onOtherEvent " + event); }
        };
    }

    private static com.dradero.amazon_wrapper.IAdListener amazonListener(final String name) {
        return new com.dradero.amazon_wrapper.IAdListener() {
            @Override public void onAdCollapsed() { say("  " + name + ".onAdCollapsed"); }
            @Override public void onAdDismissed() { say("  " + name + ".onAdDismissed"); }
            @Override public void onAdExpanded() { say("  " + name + ".onAdExpanded"); }
            @Override public void onAdExpired() { say("  " + name + ".onAdExpired"); }
            @Override public void onAdFailedToLoad(int code, String message) {
                // The code and message are printed as received, without interpretation.
                say("  " + name + ".onAdFailedToLoad " + code + " " + message);
            }
            @Override public void onAdLoaded() { say("  " + name + ".onAdLoaded"); }
            @Override public void onAdResized() { say("  " + name + ".onAdResized"); }
        };
    }

    @Test public void aerServ() {
        say("1. AerServ banner at the top");
        com.dradero.aerserv_wrapper.Banner banner =
                new com.dradero.aerserv_wrapper.Banner("1000741", true, aerServListener("banner"));
        banner.load();
        idle();
        // Printing before showHideAndDestroy shows whether loading alone put a view on screen.
        printScreen();
        showHideAndDestroy(banner);

        say("2. AerServ interstitial");
        AerservInterstitial interstitial =
                new AerservInterstitial("1000741", aerServListener("interstitial"), true);
        say("  isReady before load: " + interstitial.isReady());
        interstitial.load();
        idle();
        say("  isReady after load: " + interstitial.isReady());
        interstitial.show();
        idle();
        say("  isReady after show: " + interstitial.isReady());
        say("2b. AerServ interstitial with an empty placement");
        // An empty placement id goes through the same load path, so the output shows what the
        // wrapper reports for it.
        AerservInterstitial empty = new AerservInterstitial("", aerServListener("interstitial"), true);
        loadAndReport(empty);
    }

    @Test public void amazon() {
        // Registers the app key globally before the Amazon objects are built; step 4b clears it to
        // take the failing path.
        AdRegistration.setAppKey("sample-app-key");
        say("3. Amazon banner at the bottom");
        AmazonBanner banner = new AmazonBanner(
                activity, false, amazonListener("banner"), new AdSize(320, 50), new AdTargetingOptions(), 10000);
        banner.load();
        idle();
        printScreen();
        showHideAndDestroy(banner);

        say("4. Amazon interstitial");
        AmazonInterstitial interstitial =
                new AmazonInterstitial(activity, amazonListener("interstitial"), new AdTargetingOptions(), 10000);
        loadAndReport(interstitial);
        interstitial.show();
        idle();
        say("  isReady after show: " + interstitial.isReady());
        say("4b. Amazon interstitial with no app key registered");
        // Cleared before the second interstitial is built, so only that load runs without a key.
        AdRegistration.setAppKey(null);
        AmazonInterstitial failing =
                new AmazonInterstitial(activity, amazonListener("interstitial"), new AdTargetingOptions(), 10000);
        loadAndReport(failing);
    }

    /** Taps the view laid over the content last, such as a shown interstitial. */
    private void tapTop() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        say("  tap");
        // Clicks the child added last. At least one view must be on the content frame: with none,
        // getChildAt(-1) returns null and performClick throws a NullPointerException.
        content.getChildAt(content.getChildCount() - 1).performClick();
        // Lets click handlers that post to the main thread finish before the next print.
        idle();
    }

    @Test public void inneractive() {
        say("5. Inneractive banner at the top, age 25, gender \"Male\" (left unset), zip 10001");
        // These static bridge calls set shared state before createBanner; setVideoTestMode is
        // flipped to true again before the interstitial in 5b.
        com.dradero.inneractive.UnityBridge.init();
        com.dradero.inneractive.UnityBridge.setLogLevel(android.util.Log.DEBUG);
        com.dradero.inneractive.UnityBridge.setVideoTestMode(false);
        com.dradero.inneractive.banner.Banner banner = com.dradero.inneractive.UnityBridge.createBanner(
                "SampleApp", true, new com.dradero.inneractive.banner.IUnityAdListener() {
                    @Override public void onAdLoaded() { say("  banner.onAdLoaded"); }
                    @Override public void onAdFailedToLoad(String error) { say("  banner.onAdFailedToLoad " + error); }
                }, 0, 25, "Male", "10001", "320x50");
        banner.load();
        idle();
        // Unlike the other tests, nothing is printed right after loading, so the first screen
        // printed is the one after setVisibility(true).
        showHideAndDestroy(banner);

        say("5b. Inneractive interstitial in video test mode, gender \"female\"");
        com.dradero.inneractive.UnityBridge.setVideoTestMode(true);
        com.dradero.inneractive.interstitial.IUnityAdListener listener =
                new com.dradero.inneractive.interstitial.IUnityAdListener() {
                    @Override public void onAdLoaded() { say("  interstitial.onAdLoaded"); }
                    @Override public void onAdFailedToLoad(String error) { say("  interstitial.onAdFailedToLoad " + error); }
                    @Override public void onAdShown() { say("  interstitial.onAdShown"); }
                    @Override public void onAdDismissed() { say("  interstitial.onAdDismissed"); }
                };
        com.dradero.inneractive.interstitial.Interstitial interstitial =
                com.dradero.inneractive.UnityBridge.createInterstitial(
                        "SampleApp", null, "female", null, "320x480", listener, false, 0);
        loadShowAndTap(interstitial);
        say("5c. Inneractive interstitial with an empty app id");
        com.dradero.inneractive.interstitial.Interstitial empty =
                com.dradero.inneractive.UnityBridge.createInterstitial("", null, null, null, "320x480", listener, false, 0);
        loadAndReport(empty);
    }

    private static com.solrarel.inmobi.IUnityAdListener inMobiListener(final String name) {
        return new com.solrarel.inmobi.IUnityAdListener() {
            @Override public void onAdLoadSucceeded() { say("  " + name + ".onAdLoadSucceeded"); }
            @Override public void onAdLoadFailed(String message) { say("  " + name + ".onAdLoadFailed " + message); }
            @Override public void onAdDisplayed() { say("  " + name + ".onAdDisplayed"); }
            @Override public void onAdInteraction() { say("  " + name + ".onAdInteraction"); }
            @Override public void onAdDismissed() { say("  " + name + ".onAdDismissed"); }
        };
    }

    @Test public void inmobi() {
        // The SDK version is printed in the heading, so the output records which one ran.
        say("6. InMobi " + com.solrarel.inmobi.UnityBridge.getVersion() + ", age 30, male");
        com.solrarel.inmobi.UnityBridge.init("sample-account");
        com.solrarel.inmobi.UnityBridge.setLogLevel(2);
        com.solrarel.inmobi.UnityBridge.setAge(30);
        com.solrarel.inmobi.UnityBridge.setGender("male");
        say("  banner at the bottom right, visible from the start");
        // The horizontal and vertical gravities are passed separately; printScreen reports only
        // whether TOP is set.
        com.solrarel.inmobi.banner.Banner banner = com.solrarel.inmobi.UnityBridge.createBanner(
                1471550843414L, true, android.view.Gravity.RIGHT, android.view.Gravity.BOTTOM, 50,
                inMobiListener("banner"));
        banner.load();
        idle();
        printScreen();
        // No interstitial is on screen, so tapTop clicks the banner's view, which must be the last
        // child.
        tapTop();
        banner.destroy();
        idle();

        say("6b. InMobi interstitial");
        com.solrarel.inmobi.interstitial.Interstitial interstitial =
                com.solrarel.inmobi.UnityBridge.createInterstitial(1473189489298L, inMobiListener("interstitial"));
        loadShowAndTap(interstitial);
        say("6c. InMobi interstitial with placement 0");
        com.solrarel.inmobi.interstitial.Interstitial none =
                com.solrarel.inmobi.UnityBridge.createInterstitial(0, inMobiListener("interstitial"));
        loadAndReport(none);
    }

    private static com.solrarel.loopme.IUnityAdListener loopMeListener(final String name) {
        return new com.solrarel.loopme.IUnityAdListener() {
            @Override public void onAdLoadSucceeded() { say("  " + name + ".onAdLoadSucceeded"); }
            @Override public void onAdLoadFailed(String message) { say("  " + name + ".onAdLoadFailed " + message); }
            @Override public void onAdDisplayed() { say("  " + name + ".onAdDisplayed"); }
            @Override public void onAdDismissed() { say("  " + name + ".onAdDismissed"); }
            @Override public void onAdInteraction() { say("  " + name + ".onAdInteraction"); }
            @Override public void onAdExpire() { say("  " + name + ".onAdExpire"); }
            @Override public void onUserLeftApplication() { say("  " + name + ".onUserLeftApplication"); }
            @Override public void onAdRewardActionCompleted() { say("  " + name + ".onAdRewardActionCompleted"); }
        };
    }

    /** Prints the LoopMe banner's own view and what the SDK put in it. */
    private void printLoopMeBanner() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            ViewGroup view = (ViewGroup) content.getChildAt(i);
            say("  screen: " + view.getClass().getSimpleName()
                    + (view.getVisibility() == View.VISIBLE ? " visible" : " hidden")
                    + (view.getChildCount() > 0 ? " \"" + ((TextView) view.getChildAt(0)).getText() + "\"" : " empty"));
        }
        if (content.getChildCount() == 0) say("  screen: empty");
    }

    @Test public void loopme() {
        say("7. LoopMe banner, shown from the start");
        com.solrarel.loopme.banner.Banner banner =
                com.solrarel.loopme.UnityBridge.createBanner("sample-app-key", true, loopMeListener("banner"));
        banner.load();
        idle();
        printLoopMeBanner();
        // The banner is visible from the start, so only hiding and destroying are stepped through
        // here.
        banner.setVisibility(false);
        idle();
        printLoopMeBanner();
        banner.destroy();
        idle();
        printLoopMeBanner();

        say("7b. LoopMe interstitial");
        com.solrarel.loopme.interstitial.Interstitial interstitial =
                com.solrarel.loopme.UnityBridge.createInterstitial("sample-app-key", loopMeListener("interstitial"));
        loadShowAndTap(interstitial);
        say("7c. LoopMe interstitial with an empty app key");
        com.solrarel.loopme.interstitial.Interstitial empty =
                com.solrarel.loopme.UnityBridge.createInterstitial("", loopMeListener("interstitial"));
        loadAndReport(empty);
    }

    /**
     * Sets heard on a load or a failure, never on a click, so awaitAd stops on either load outcome
     * but not on a click.
     */
    private static final class NorneRaListener implements AdViewListenerInterface {
        boolean heard;
        @Override public void onAdLoaded() { heard = true; say("  onAdLoaded"); }
        @Override public void onAdFailedToLoad(String message) { heard = true; say("  onAdFailedToLoad " + message); }
        @Override public void onAdClicked() { say("  onAdClicked"); }
    }

    /** Lets the main looper run until the banner's listener heard of its ad, for up to 10 s. */
    private static void awaitAd(NorneRaListener listener) throws InterruptedException {
        // Up to 1000 rounds of idle() and a 10 ms sleep, about 10 s, so the SDK's background
        // request has time to answer. It returns quietly when time runs out, and the test carries
        // on either way.
        for (int i = 0; i < 1000 && !listener.heard; i++) {
            idle();
            Thread.sleep(10);
        }
    }

    /** Prints the com.nornera AdViews laid over the activity's window. */
    private void printAdViews() {
        // Searches the window's decor view rather than the content frame, since these AdViews are
        // looked for there.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof AdView) {
                AdView view = (AdView) decor.getChildAt(i);
                say("  screen: AdView"
                        + ((((FrameLayout.LayoutParams) view.getLayoutParams()).gravity & android.view.Gravity.TOP) == android.view.Gravity.TOP ? " top" : " bottom")
                        + (view.getVisibility() == View.VISIBLE ? " visible" : " hidden") + " \"" + view.getText() + "\"");
            }
        }
    }

    /** Prints the requests the server got after the first {@code from}, waiting for {@code count} in all. */
    private static void printRequests(StubServer server, int from, int count) throws InterruptedException {
        // Waits up to 10 s for count requests, then prints the slice from index from up to count.
        // For example, from 3 and count 5 prints the fourth and fifth requests.
        for (StubServer.Request request : server.awaitRequests(count, 10000).subList(from, count)) say("  server got: " + request);
    }

    @Test public void nornera() throws Exception {
        StubServer server = new StubServer();
        // Must be set before the banner is constructed, because construction alone starts the ad
        // request.
        AdsConfig.setAdServerUrl(server.url("/ads"));
        // The ad's registration, extra impression, click, back and landing URLs all point at the
        // same server, so every call the SDK makes shows up in printRequests.
        server.answer("/ads", "{\"id\": \"ad-7\", \"type\": \"banner\", \"text\": \"Fresh bread, 2 for 1\","
                + " \"registrationKey\": \"" + server.url("/impression") + "\","
                + " \"additionalKeys\": [\"" + server.url("/impression/partner") + "\"],"
                + " \"clickRegistrationUrl\": \"" + server.url("/click") + "\","
                + " \"backToApplicationUrl\": \"" + server.url("/back") + "\","
                + " \"url\": \"" + server.url("/landing") + "\"}");
        // Answers each tracking path with an empty body so those requests complete.
        for (String path : new String[] {"/impression", "/impression/partner", "/click", "/back"}) server.answer(path, "");

        say("18. NorneRa banner at the bottom");
        NorneRaListener listener = new NorneRaListener();
        com.dradero.nornera_unity_adapter.Banner banner = new com.dradero.nornera_unity_adapter.Banner(listener, false);
        // Nothing calls load: the constructor starts the request, and this waits for its outcome.
        awaitAd(listener);
        say("  isLoaded: " + banner.isLoaded());
        printAdViews();
        // The AdViews are printed before and after onResume, to show what resuming changes.
        banner.onResume();
        idle();
        printAdViews();
        // Waits for the first three requests to reach the server and prints all of them.
        printRequests(server, 0, 3);

        say("19. A touch opens the ad; back in the app 1.5 s later");
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (!(decor.getChildAt(i) instanceof AdView)) continue;
            // Sends a down and then an up event at (1, 1) to each AdView, like a finger tap,
            // rather than calling performClick.
            decor.getChildAt(i).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
            decor.getChildAt(i).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        }
        idle();
        android.content.Intent started = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        // The extra keys go through a TreeSet so they print in sorted order.
        say("  started: " + started.getComponent().getShortClassName() + " " + new java.util.TreeSet<>(started.getExtras().keySet()));
        // Advances the main looper's clock by 1.5 s, running every task due in that span, which is
        // the delay the heading describes.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // A second onResume follows the return to the app, after which the fourth and fifth
        // requests are awaited and printed.
        banner.onResume();
        printRequests(server, 3, 5);
        banner.onPause();
        idle();
        printAdViews();

        say("18b. No ad, then a server error");
        // An empty /ads answer gives the no-ad case; the failing banner is built only after the
        // answer becomes a 500 status.
        server.answer("/ads", "");
        NorneRaListener noAd = new NorneRaListener();
        new com.dradero.nornera_unity_adapter.Banner(noAd, true);
        awaitAd(noAd);
        server.answer("/ads", 500, "");
        NorneRaListener failing = new NorneRaListener();
        new com.dradero.nornera_unity_adapter.Banner(failing, true);
        awaitAd(failing);
        // The server is stopped once both failing banners have reported.
        server.stop();
    }
}
