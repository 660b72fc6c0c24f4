/*
 * Translates AerServ SDK events into calls on an IAdListener, and records in a public flag whether
 * a preload has completed so the owning ad wrapper can report readiness.
 */
package com.dradero.aerserv_wrapper;

import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;

import java.util.List;

/** EventListener that forwards AerServ events to the app listener */
public class AdListenerBridge implements AerServEventListener {

    private final IAdListener unity;
    /**
     * Set when PRELOAD_READY arrives and never reset by this class, so owners start a new bridge
     * for each load.
     */
    public boolean loaded;

    public AdListenerBridge(IAdListener unity) {
        this.unity = unity;
    }

    @Override
    public void onAerServEvent(AerServEvent event, List<Object> list) {
        switch (event) {
            case PRELOAD_READY:
                unity.onAdLoaded();
                loaded = true;
                break;
            case AD_FAILED:
                unity.onAdFailedToLoad();
                break;
            case VC_REWARDED:
                unity.onReward();
                break;
            default:
                unity.onOtherEvent(event.toString());
        }
    }
}
