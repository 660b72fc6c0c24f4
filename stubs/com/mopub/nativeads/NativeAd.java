// Stand-in for the MoPub SDK (not served by any registry): a loaded native ad. Each recorded
// impression and each click reach the event listener until destroy().
// handleClick and recordImpression are not public, as in the SDK the adapter was written for.
package com.mopub.nativeads;

import android.view.View;

public class NativeAd {

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    private final BaseNativeAd baseNativeAd;
    private MoPubNativeEventListener eventListener;
    private boolean destroyed;

    NativeAd(BaseNativeAd baseNativeAd) {
        this.baseNativeAd = baseNativeAd;
    }

    public BaseNativeAd getBaseNativeAd() {
        return baseNativeAd;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        eventListener = listener;
    }

    void recordImpression(View view) {
        if (!destroyed && eventListener != null) eventListener.onImpression(view);
    }

    void handleClick(View view) {
        if (!destroyed && eventListener != null) eventListener.onClick(view);
    }

    public void destroy() {
        destroyed = true;
        eventListener = null;
    }
}
