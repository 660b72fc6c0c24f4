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
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays Unity: sets UnityPlayer.currentActivity, implements the plug-ins' listeners, drives the
 * plug-ins and prints each callback and what the screen holds. Asserts nothing.
 * Run: mvn -q -Pexamples test -Dtest=UnityPluginsExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPluginsExample {
    private Activity activity;

    @Before public void startUnity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    private static void say(String line) {
        System.out.println(line);
    }

    /** Lets the main looper deliver what the SDKs posted. */
    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Prints each view laid over the activity's content: its class, edge, visibility, text. */
    private void printScreen() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View view = content.getChildAt(i);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            say("  screen: " + view.getClass().getSimpleName()
                    + ((params.gravity & android.view.Gravity.TOP) == android.view.Gravity.TOP ? " top" : " bottom")
                    + (view.getVisibility() == View.VISIBLE ? " visible" : " hidden")
                    + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
        }
        if (content.getChildCount() == 0) say("  screen: empty");
    }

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
        printScreen();
        banner.setVisibility(true);
        idle();
        printScreen();
        banner.setVisibility(false);
        idle();
        printScreen();
        banner.destroy();
        idle();
        printScreen();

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
        AerservInterstitial empty = new AerservInterstitial("", aerServListener("interstitial"), true);
        empty.load();
        idle();
        say("  isReady: " + empty.isReady());
    }

    @Test public void amazon() {
        AdRegistration.setAppKey("sample-app-key");
        say("3. Amazon banner at the bottom");
        AmazonBanner banner = new AmazonBanner(
                activity, false, amazonListener("banner"), new AdSize(320, 50), new AdTargetingOptions(), 10000);
        banner.load();
        idle();
        printScreen();
        banner.setVisibility(true);
        idle();
        printScreen();
        banner.setVisibility(false);
        idle();
        printScreen();
        banner.destroy();
        idle();
        printScreen();

        say("4. Amazon interstitial");
        AmazonInterstitial interstitial =
                new AmazonInterstitial(activity, amazonListener("interstitial"), new AdTargetingOptions(), 10000);
        interstitial.load();
        idle();
        say("  isReady: " + interstitial.isReady());
        interstitial.show();
        idle();
        say("  isReady after show: " + interstitial.isReady());
        say("4b. Amazon interstitial with no app key registered");
        AdRegistration.setAppKey(null);
        AmazonInterstitial failing =
                new AmazonInterstitial(activity, amazonListener("interstitial"), new AdTargetingOptions(), 10000);
        failing.load();
        idle();
        say("  isReady: " + failing.isReady());
    }
}
