package com.nordenor.android.sdk.nativeads;

import android.content.Context;
import android.view.View;

import com.nordenor.android.sdk.listeners.AdClientNativeAdListener;
import com.nordenor.android.sdk.type.TargetingParams;

import java.util.HashMap;
import java.util.Map;

/**
 * The native ad the app holds. Its adapter loads the support network's ad into the assets;
 * render puts them into the app's view and hands the view to the adapter.
 */
public class AdClientNativeAd {

    private final Context context;
    private final ParamParser paramParser;
    private final AdClientNativeAdRenderer renderer = new AdClientNativeAdRenderer(this);
    private final Map<String, String> textAssets = new HashMap<String, String>();
    private final Map<String, ImageAsset> imageAssets = new HashMap<String, ImageAsset>();
    private NativeAdNetworkAdapter adapter;
    private AdClientNativeAdListener listener;

    public AdClientNativeAd(Context context, TargetingParams targetingParams) {
        this.context = context;
        this.paramParser = new ParamParser(targetingParams);
    }

    public Context getContext() {
        return context;
    }

    public ParamParser getParamParser() {
        return paramParser;
    }

    public AdClientNativeAdRenderer getRenderer() {
        return renderer;
    }

    public Map<String, String> getTextAssets() {
        return textAssets;
    }

    public Map<String, ImageAsset> getImageAssets() {
        return imageAssets;
    }

    void setAdapter(NativeAdNetworkAdapter adapter) {
        this.adapter = adapter;
    }

    public AdClientNativeAdListener getListener() {
        return listener;
    }

    public void setListener(AdClientNativeAdListener listener) {
        this.listener = listener;
    }

    /** A load that cannot start is reported to the listener as a failure. */
    public void load() {
        try {
            adapter.load();
        } catch (Exception ex) {
            if(listener != null) {
                listener.onFailedToReceiveAd(this, ex.getMessage());
            }
        }
    }

    /**
     * Fills the view with the assets, then lets the adapter bind it. The privacy icon shows only
     * when the network has one. The impression is sent here unless the network counts its own or
     * asks to wait until the ad has been shown for a while.
     */
    public void render(AdClientNativeAdView adClientNativeAdView) {
        renderer.renderAssets(adClientNativeAdView);
        adapter.render(adClientNativeAdView);
        View privacyIconView = renderer.getViewByKey(adClientNativeAdView, "privacy_icon_img_asset");
        if(privacyIconView != null) {
            privacyIconView.setVisibility(adapter.isSupportNetworkHasPrivacyIcon() ? View.VISIBLE : View.GONE);
        }
        if(!adapter.isImpressionsSentBySupportNetwork() && !adapter.waitForShowedMinimalTimeFromSupportNetwork()) {
            adapter.sendImpressionsFromSupportNetwork(adClientNativeAdView);
        }
    }

    public void destroy() {
        adapter.destroy();
    }
}
