package com.nordenor.android.sdk.nativeads;

/**
 * The base of the support networks' adapters. An adapter plugs into the ad it is created for;
 * it loads the network's ad, puts its content into the ad's assets and binds the network's
 * tracking to the rendered view.
 */
public abstract class NativeAdNetworkAdapter {

    protected AdClientNativeAd nativeAd;
    private boolean impressionsSentBySupportNetwork = false;
    private boolean supportNetworkHasPrivacyIcon = false;

    public NativeAdNetworkAdapter(AdClientNativeAd nativeAd) throws Exception {
        if(nativeAd == null) {
            throw new Exception("AdClientNativeAd is null");
        }
        this.nativeAd = nativeAd;
        nativeAd.setAdapter(this);
    }

    public AdClientNativeAd getNativeAd() {
        return nativeAd;
    }

    public void addImageAsset(String key, ImageAsset imageAsset) {
        nativeAd.getImageAssets().put(key, imageAsset);
    }

    public void addTextAsset(String key, String text) {
        nativeAd.getTextAssets().put(key, text);
    }

    public abstract void load() throws Exception;

    protected abstract void render(AdClientNativeAdView adClientNativeAdView);

    /** True when the impression may be sent only after the ad was shown for a while. */
    public abstract boolean waitForShowedMinimalTimeFromSupportNetwork();

    public void destroy() {
        nativeAd.getTextAssets().clear();
        nativeAd.getImageAssets().clear();
    }

    /** Networks that count impressions themselves have nothing to send. */
    public void sendImpressionsFromSupportNetwork(AdClientNativeAdView adClientNativeAdView) {
    }

    public boolean isImpressionsSentBySupportNetwork() {
        return impressionsSentBySupportNetwork;
    }

    public void setImpressionsSentBySupportNetwork(boolean impressionsSentBySupportNetwork) {
        this.impressionsSentBySupportNetwork = impressionsSentBySupportNetwork;
    }

    public boolean isSupportNetworkHasPrivacyIcon() {
        return supportNetworkHasPrivacyIcon;
    }

    public void setSupportNetworkHasPrivacyIcon(boolean supportNetworkHasPrivacyIcon) {
        this.supportNetworkHasPrivacyIcon = supportNetworkHasPrivacyIcon;
    }
}
