/*
 * Wraps an AerServ preloaded interstitial behind IStandardInterstitial. Load builds a new event
 * bridge and interstitial for the placement, isReady reads the bridge's loaded flag, and show
 * displays the ad and then drops both, so each show needs another load first.
 */
package com.dradero.aerserv_wrapper;

import android.content.Context;

import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServInterstitial;
import com.dradero.tlplib.ads.IStandardInterstitial;
import com.unity3d.player.UnityPlayer;

public class AerservInterstitial implements IStandardInterstitial {

    /**
     * Captured once at construction from the Unity player's current activity, so a later activity
     * change is not seen.
     */
    private final Context context = UnityPlayer.currentActivity;
    private final String placement;
    private final IAdListener listener;
    private final boolean testMode;
    private AdListenerBridge listenerBridge;
    private AerServInterstitial interstitial;

    public AerservInterstitial(String placementId, IAdListener listener, boolean testMode) {
        this.placement = placementId;
        this.listener = listener;
        this.testMode = testMode;
    }

    @Override public boolean isReady() {
        return listenerBridge != null && listenerBridge.loaded;
    }

    @Override public void load() {
        listenerBridge = new AdListenerBridge(listener);
        AerServConfig config = new AerServConfig(context, placement)
                .setEventListener(listenerBridge)
                .setPreload(true);
        // Test mode goes through a static call rather than onto this config object.
        AerServConfig.setTestMode(testMode);
        interstitial = new AerServInterstitial(config);
    }

    @Override public void show() {
        if (interstitial != null) interstitial.show();
        // Clearing both here makes isReady false until load is called again.
        interstitial = null;
        listenerBridge = null;
    }
}
