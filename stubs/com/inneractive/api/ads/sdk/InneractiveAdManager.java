// Stand-in for the Inneractive ad SDK (not served by any registry): its global settings. Ads load
// only once the SDK is initialized; a load with a non-empty id succeeds and an empty one fails, and
// the listener hears it on the main looper.
package com.inneractive.api.ads.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InneractiveAdManager {
    static boolean initialized;
    static int logLevel = Log.WARN;
    static InneractiveVideoConfig videoParams = new InneractiveVideoConfig();

    public static void initialize(Context context) {
        initialized = true;
        log("initialized");
    }

    /** Takes an android.util.Log priority; messages below it are not logged. */
    public static void setLogLevel(int logLevel) {
        InneractiveAdManager.logLevel = logLevel;
    }

    public static void setVideoParams(InneractiveVideoConfig videoParams) {
        InneractiveAdManager.videoParams = videoParams;
    }

    static void log(String message) {
        if (logLevel <= Log.DEBUG) Log.d("Inneractive", message);
    }

    /** Why a load of this id fails, or null when it succeeds. */
    static String loadError(String id) {
        if (!initialized) return "the SDK is not initialized";
        if (id == null || id.isEmpty()) return "no app id";
        return null;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
