/*
 * Static entry points for setting up Inneractive ads with the Unity player's current activity. The
 * banner and interstitial factories both build an InneractiveUserConfig from optional age, gender
 * and zip code through createConfig; init starts the ad manager on the UI thread, and the
 * log-level and video test-mode setters change manager-wide settings.
 */
package com.dradero.inneractive;

import android.app.Activity;

import com.inneractive.api.ads.sdk.InneractiveAdManager;
import com.inneractive.api.ads.sdk.InneractiveUserConfig;
import com.inneractive.api.ads.sdk.InneractiveVideoConfig;
import com.dradero.inneractive.banner.Banner;
import com.dradero.inneractive.banner.IUnityAdListener;
import com.dradero.inneractive.interstitial.Interstitial;
import com.unity3d.player.UnityPlayer;

/**
 * Facilitates creating and interacting with Inneractive components.
 */
public class UnityBridge {
    public static Banner createBanner(
        String appId, boolean top, IUnityAdListener listener, int refreshRate,
        Integer age, String gender, String zipCode, String requestedAdSize
    ) {
        return new Banner(
            UnityPlayer.currentActivity, top, appId,
            createConfig(age, gender, zipCode), refreshRate, listener, requestedAdSize
        );
    }

    static InneractiveUserConfig createConfig(Integer age, String gender, String zipCode) {
        InneractiveUserConfig config = new InneractiveUserConfig();
        // Null fields are left unset. The config is reassigned because these setters return a
        // config, while gender is applied as a side effect on the same object.
        if (age != null) config = config.setAge(age);
        if (gender != null) setGender(config, gender);
        if (zipCode != null) config = config.setZipCode(zipCode);
        return config;
    }

    public static Interstitial createInterstitial(
        String placementId, Integer age, String gender,
        String zipCode, String requestedAdSize, com.dradero.inneractive.interstitial.IUnityAdListener listener,
        boolean autoRefresh, int refreshInterval
    ) {
        return new Interstitial(
            UnityPlayer.currentActivity, placementId, createConfig(age, gender, zipCode),
            requestedAdSize, listener, autoRefresh, refreshInterval
        );
    }

    public static void init() {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Initialization is posted to the UI thread, so init may return before the manager
                // is initialized.
                InneractiveAdManager.initialize(activity);
            }
        });
    }

    static void setGender(InneractiveUserConfig config, String gender) {
        // Matching is exact and case-sensitive; any other value, such as "Male", leaves gender
        // unset.
        switch (gender) {
            case "male":
                config.setGender(InneractiveUserConfig.Gender.MALE);
                break;
            case "female":
                config.setGender(InneractiveUserConfig.Gender.FEMALE);
                break;
        }
    }

    public static void setLogLevel(int logLevel) {
        InneractiveAdManager.setLogLevel(logLevel);
    }

    public static void setVideoTestMode(boolean testMode) {
        InneractiveVideoConfig videoParams = new InneractiveVideoConfig();
        // Passing false still installs a new config, just without useTestAd.
        if (testMode) videoParams = videoParams.useTestAd();
        InneractiveAdManager.setVideoParams(videoParams);
    }
}
