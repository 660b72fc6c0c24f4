/*
 * Serves as the listener for both a Pubnative request and the ad model it loads. When the request
 * finishes, it keeps the model, copies its title, description, call to action and three image URLs
 * into the adapter's asset maps, then reports the load. A failure is reported with the exception's
 * message. Tracking and the content-info URL depend on the kept model, and the model's impressions
 * and clicks reach the ad's listener through the delegate.
 */
package com.nordenor.android.sdk.listeners;

import android.view.View;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.ImageAsset;
import com.nordenor.android.sdk.nativeads.NativeAdEventDelegate;
import com.nordenor.android.sdk.nativeads.NativeAdNetworkAdapter;
import com.nordenor.android.sdk.type.AdNetworkType;

import net.pubnative.sdk.core.request.PNAdModel;
import net.pubnative.sdk.core.request.PNRequest;

/**
 * Hears a Pubnative request, puts the loaded ad's content into the adapter's assets and leaves
 * impression and click tracking to Pubnative, reporting both to the ad's listener.
 */
public class TrackingNativeAdListener implements PNRequest.Listener, PNAdModel.Listener {

    private final AdClientNativeAd nativeAd;
    private final NativeAdNetworkAdapter adapter;
    /**
     * An anonymous subclass because NativeAdEventDelegate is abstract; it adds nothing but the
     * PUBNATIVE tag in log lines.
     */
    private final NativeAdEventDelegate delegate = new NativeAdEventDelegate(AdNetworkType.PUBNATIVE) {};
    /**
     * Null until a request finishes, which is why the tracking and URL methods check it first.
     */
    private PNAdModel adModel;

    public TrackingNativeAdListener(AdClientNativeAd nativeAd, NativeAdNetworkAdapter adapter) {
        this.nativeAd = nativeAd;
        this.adapter = adapter;
    }

    @Override
    public void onPNRequestLoadFinish(PNRequest request, PNAdModel ad) {
        adModel = ad;
        adapter.addTextAsset("title_asset", ad.getTitle());
        adapter.addTextAsset("description_asset", ad.getDescription());
        adapter.addTextAsset("cta_asset", ad.getCallToAction());
        // Width and height 0 mark each image's size as unknown.
        adapter.addImageAsset("icon_img", new ImageAsset(ad.getIconUrl(), 0, 0));
        adapter.addImageAsset("main_img", new ImageAsset(ad.getBannerUrl(), 0, 0));
        adapter.addImageAsset("privacy_icon_img_asset", new ImageAsset(ad.getContentInfoImageUrl(), 0, 0));
        // Reported only after every asset is stored, so the listener finds them filled; true marks
        // the ad as coming from the support network.
        delegate.onLoadedAd(nativeAd, true);
    }

    @Override
    public void onPNRequestLoadFail(PNRequest request, Exception exception) {
        delegate.onFailedToReceiveAd(nativeAd, exception != null ? exception.getMessage() : null);
    }

    public void startTracking(View view) {
        if(adModel != null) {
            // Passing this makes the model call onPNAdImpression and onPNAdClick below.
            adModel.startTracking(view, this);
        }
    }

    public void stopTracking() {
        if(adModel != null) {
            adModel.stopTracking();
        }
    }

    public String getContentInfoClickUrl() {
        return adModel != null ? adModel.getContentInfoClickUrl() : null;
    }

    @Override
    public void onPNAdImpression(PNAdModel ad) {
        // Flags the impression as counted by Pubnative, so AdClientNativeAd.render skips sending
        // one itself.
        adapter.setImpressionsSentBySupportNetwork(true);
        delegate.onReceivedAd(nativeAd);
    }

    @Override
    public void onPNAdClick(PNAdModel ad) {
        delegate.onClickedAd(nativeAd);
    }
}
