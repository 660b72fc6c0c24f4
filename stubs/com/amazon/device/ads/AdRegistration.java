// Stand-in for the Amazon mobile ads SDK (not served by any registry): the app key that the host
// registers before any load. A load without a key fails; the listener hears each load on the main
// looper.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRegistration {
    static final int NO_APP_KEY = 1;
    static String appKey;

    public static void setAppKey(String appKey) {
        AdRegistration.appKey = appKey;
    }

    /** Reports the end of a load to the ad's listener; true when it will succeed. */
    static boolean load(final Ad ad, final ExtendedAdListener listener, final Runnable onLoaded) {
        final boolean loads = appKey != null && !appKey.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                if (loads) onLoaded.run();
                if (listener == null) return;
                if (loads) listener.onAdLoaded(ad, new AdProperties());
                else listener.onAdFailedToLoad(ad, new AdError(NO_APP_KEY, "no app key registered"));
            }
        });
        return loads;
    }
}
