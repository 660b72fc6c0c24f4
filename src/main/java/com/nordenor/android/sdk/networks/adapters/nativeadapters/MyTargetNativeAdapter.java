/*
 * Adapts myTarget native ads. load creates a NativeAd for the slot, copies age, gender and
 * language targeting into its custom params, turns off automatic image and video loading, and sets
 * a listener that fills assets from the promo banner and reports load, no-ad and click. render
 * binds the SDK view and its clickable views to the ad, and destroy unregisters and drops it.
 * Impressions are always reported as sent by the network.
 */
package com.nordenor.android.sdk.networks.adapters.nativeadapters;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;
import com.nordenor.android.sdk.nativeads.ImageAsset;
import com.nordenor.android.sdk.nativeads.NativeAdEventDelegate;
import com.nordenor.android.sdk.nativeads.NativeAdNetworkAdapter;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.type.Gender;
import com.nordenor.android.sdk.type.TargetingParams;
import com.my.target.ads.CustomParams;
import com.my.target.nativeads.NativeAd;
import com.my.target.nativeads.banners.NativePromoBanner;
import com.my.target.nativeads.models.ImageData;

public class MyTargetNativeAdapter extends NativeAdNetworkAdapter {

    private NativeAd myTargetNativeAd;
    /**
     * myTarget slot id used to create the NativeAd in load.
     */
    private int slotId;

    public MyTargetNativeAdapter(AdClientNativeAd adClientNativeAd, int slotId) throws Exception {
        super(adClientNativeAd);
        this.slotId = slotId;
    }

    /**
     * Reads the banner as a NativePromoBanner; unlike the other adapters, image assets carry
     * myTarget's real width and height.
     */
    private void fillNative(NativeAd nativeAd){
        final NativePromoBanner promoBanner = (NativePromoBanner) nativeAd.getBanner();
        addTextAsset("title_asset", promoBanner.getTitle());
        addTextAsset("description_asset", promoBanner.getDescription());
        promoBanner.getAgeRestrictions();
        promoBanner.getDisclaimer();
        promoBanner.getAdvertisingLabel();
        final ImageData iconImageData = promoBanner.getIcon();
        addImageAsset("icon_img", new ImageAsset(iconImageData.getUrl(), iconImageData.getWidth(), iconImageData.getHeight()));
        final ImageData imageData = promoBanner.getImage();
        addImageAsset("main_img", new ImageAsset(imageData.getUrl(), imageData.getWidth(), imageData.getHeight()));
        addTextAsset("cta_asset", promoBanner.getCtaText());

        // Store ads get the rating and category as subtitle; web ads get the domain as subtitle;
        // any other navigation type sets neither asset.
        if(promoBanner.getNavigationType().equals("store")) {
            addTextAsset("rating_asset", String.valueOf(promoBanner.getRating()));
            promoBanner.getVotes(); // количество голосов за рейтинг
            addTextAsset("subtitle_asset", promoBanner.getCategory());
            promoBanner.getSubcategory();
        }else if(promoBanner.getNavigationType().equals("web")) {
            addTextAsset("subtitle_asset", promoBanner.getDomain());
        }
    }

    /**
     * Does nothing unless both objects are non-null; only an age above 0, a non-null gender and a
     * non-null language are copied.
     */
    private void setUpCustomParams(CustomParams customParams, TargetingParams targetingParams){
        if(customParams != null && targetingParams != null){
            if(targetingParams.getAge() > 0){
                customParams.setAge(targetingParams.getAge());
            }
            if(targetingParams.getGender() != null){
                // 1 = male, 2 = female
                customParams.setGender(targetingParams.getGender() == Gender.MALE ? 1 : 2);
            }
            if(targetingParams.getLanguage() != null){
                customParams.setLang(targetingParams.getLanguage());
            }
        }
    }

    @Override
    public void destroy() {
        if(myTargetNativeAd != null) {
            myTargetNativeAd.unregisterView();
        }
        // Cleared after unregistering so a later render does nothing until load runs again.
        myTargetNativeAd = null;
        super.destroy();
    }

    @Override
    public boolean isImpressionsSentBySupportNetwork() {
        // Always true, so impressions are treated as handled by myTarget.
        return true;
    }

    @Override
    public void load() throws Exception {

        // Each call creates a new ad and replaces the stored one.
        myTargetNativeAd = new NativeAd(slotId, getNativeAd().getContext().getApplicationContext());

        setUpCustomParams(myTargetNativeAd.getCustomParams(), getNativeAd().getParamParser().getTargetingParams());

        // Automatic image and video loading is switched off; the image assets pass only URLs and
        // sizes.
        myTargetNativeAd.setAutoLoadImages(false);
        myTargetNativeAd.setAutoLoadVideo(false);

        myTargetNativeAd.setListener(new NativeAd.NativeAdListener() {

            NativeAdEventDelegate delegate = new NativeAdEventDelegate(AdNetworkType.MY_TARGET) {};

            @Override
            public void onLoad(NativeAd nativeAd) {
                // Assets are filled before onLoadedAd fires, so listeners see them.
                fillNative(nativeAd);
                delegate.onLoadedAd(getNativeAd(), true);
            }

            @Override
            public void onNoAd(String s, NativeAd nativeAd) {
                // myTarget's reason string is passed on as the failure reason.
                delegate.onFailedToReceiveAd(getNativeAd(), s);
            }

            @Override
            public void onClick(NativeAd nativeAd) {
                delegate.onClickedAd(getNativeAd());
            }
        });

        myTargetNativeAd.load();
    }

    @Override
    protected void render(AdClientNativeAdView adClientNativeAdView) {
        if(myTargetNativeAd != null) {
            // The previous binding is removed first, so rendering into a new view leaves only the
            // latest view registered.
            myTargetNativeAd.unregisterView();
            myTargetNativeAd.registerView(adClientNativeAdView, getNativeAd().getRenderer().getClickableViews(adClientNativeAdView));
        }
    }

    @Override
    public boolean waitForShowedMinimalTimeFromSupportNetwork() {
        return false;
    }
}
