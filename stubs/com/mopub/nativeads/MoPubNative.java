// Stand-in for the MoPub SDK (not served by any registry): a native ad request for an ad unit.
// makeRequest() answers on the main looper: a static ad built from the request, or a failure
// when the ad unit id is empty or no registered renderer supports the ad.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MoPubNative {

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final String adUnitId;
    private final MoPubNativeNetworkListener listener;
    private final List<MoPubAdRenderer> renderers = new ArrayList<>();

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
        renderers.add(renderer);
    }

    public void makeRequest(final RequestParameters request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
                return;
            }
            StaticNativeAd ad = new StaticNativeAd(adUnitId, request);
            for (MoPubAdRenderer renderer : renderers) {
                if (renderer.supports(ad)) {
                    listener.onNativeLoad(new NativeAd(ad));
                    return;
                }
            }
            listener.onNativeFail(NativeErrorCode.NATIVE_RENDERER_CONFIGURATION_ERROR);
        });
    }
}
