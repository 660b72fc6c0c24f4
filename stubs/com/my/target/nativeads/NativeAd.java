// Stand-in for the myTarget SDK (not served by any registry): a native ad for a slot. load()
// answers on the main looper: a promo banner, or "No ad" when the slot id is not positive.
// registerView() makes the given views report clicks until unregisterView().
package com.my.target.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.my.target.ads.CustomParams;
import com.my.target.nativeads.banners.NativePromoBanner;

import java.util.ArrayList;
import java.util.List;

public class NativeAd {

    public interface NativeAdListener {
        void onLoad(NativeAd nativeAd);

        void onNoAd(String reason, NativeAd nativeAd);

        void onClick(NativeAd nativeAd);
    }

    private final int slotId;
    private final CustomParams customParams = new CustomParams();
    private final List<View> registeredViews = new ArrayList<>();
    private NativeAdListener listener;
    private NativePromoBanner banner;

    public NativeAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public CustomParams getCustomParams() {
        return customParams;
    }

    public void setAutoLoadImages(boolean autoLoadImages) {
    }

    public void setAutoLoadVideo(boolean autoLoadVideo) {
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public NativePromoBanner getBanner() {
        return banner;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (slotId <= 0) {
                listener.onNoAd("No ad", this);
                return;
            }
            banner = new NativePromoBanner(slotId, customParams.toString());
            listener.onLoad(this);
        });
    }

    public void registerView(View view, List<View> clickableViews) {
        for (View clickableView : clickableViews) {
            clickableView.setOnClickListener(v -> {
                if (listener != null) listener.onClick(this);
            });
            registeredViews.add(clickableView);
        }
    }

    public void unregisterView() {
        for (View view : registeredViews) view.setOnClickListener(null);
        registeredViews.clear();
    }
}
