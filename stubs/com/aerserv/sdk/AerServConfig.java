// Stand-in for the AerServ ad SDK (not served by any registry): an ad request's settings. A
// load with a non-empty placement succeeds and an empty one fails; the listener hears it on the
// main looper.
package com.aerserv.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class AerServConfig {
    static boolean testMode;

    final Context context;
    final String placement;
    AerServEventListener listener;
    boolean preload;

    public AerServConfig(Context context, String placement) {
        this.context = context;
        this.placement = placement;
    }

    public AerServConfig setEventListener(AerServEventListener listener) {
        this.listener = listener;
        return this;
    }

    public AerServConfig setPreload(boolean preload) {
        this.preload = preload;
        return this;
    }

    public static void setTestMode(boolean testMode) {
        AerServConfig.testMode = testMode;
    }

    boolean loads() {
        return placement != null && !placement.isEmpty();
    }

    void report(final AerServEvent event) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                listener.onAerServEvent(event, Collections.<Object>singletonList(placement));
            }
        });
    }

    /** Reports the end of a (pre)load. */
    void load() {
        report(loads() ? AerServEvent.PRELOAD_READY : AerServEvent.AD_FAILED);
    }
}
