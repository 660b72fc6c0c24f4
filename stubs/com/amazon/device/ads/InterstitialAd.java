// Stand-in for the Amazon mobile ads SDK (not served by any registry): a full-screen ad. Once
// loaded it is ready; showAd() shows it once, and the listener hears it dismissed as the user
// closes it.
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private ExtendedAdListener listener;
    private boolean ready;

    public InterstitialAd(Activity activity) {
    }

    public void setTimeout(int timeoutMillis) {
    }

    public void setListener(ExtendedAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean loadAd(AdTargetingOptions options) {
        return AdRegistration.load(this, listener, new Runnable() {
            @Override public void run() {
                ready = true;
            }
        });
    }

    public boolean showAd() {
        if (!ready) return false;
        ready = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                if (listener != null) listener.onAdDismissed(InterstitialAd.this);
            }
        });
        return true;
    }
}
