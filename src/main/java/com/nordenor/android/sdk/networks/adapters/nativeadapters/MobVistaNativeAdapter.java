/*
 * Adapts MobVista native ads. The constructor initialises the MobVista SDK with the app id and
 * key, creates a handler for the unit that asks for one ad, and attaches a listener that maps the
 * first returned campaign into assets and reports load, failure and click. load only starts the
 * handler's request; render registers the SDK view and its clickable views with the handler for
 * the stored campaign. Impressions are always reported as sent by the network, and destroy
 * releases the handler and drops the campaign.
 */
package com.nordenor.android.sdk.networks.adapters.nativeadapters;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;
import com.nordenor.android.sdk.nativeads.ImageAsset;
import com.nordenor.android.sdk.nativeads.NativeAdEventDelegate;
import com.nordenor.android.sdk.nativeads.NativeAdNetworkAdapter;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.MvNativeHandler;
import com.mobvista.msdk.out.NativeListener;

import java.util.List;
import java.util.Map;

public class MobVistaNativeAdapter extends NativeAdNetworkAdapter {

    private MvNativeHandler nativeHandle;
    private Campaign mCampaign;

    public MobVistaNativeAdapter(AdClientNativeAd adClientNativeAd, String appId, String appKey, String unitId) throws Exception {
        super(adClientNativeAd);

        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        Map<String, String> map = sdk.getMVConfigurationMap(appId, appKey);
        sdk.init(map, adClientNativeAd.getContext().getApplicationContext());

        Map<String, Object> properties = MvNativeHandler.getNativeProperties(unitId);
        // Asks for a single ad; onAdLoaded reads only the first campaign in any case.
        properties.put("ad_num", 1);
        nativeHandle = new MvNativeHandler(properties, adClientNativeAd.getContext().getApplicationContext());

        nativeHandle.setAdListener(new NativeListener.NativeAdListener() {

            final NativeAdEventDelegate delegate = new NativeAdEventDelegate(AdNetworkType.MOBVISTA) {};

            @Override
            public void onAdLoaded(List<Campaign> campaigns, int count) {
                // A null or empty campaign list counts as a failure.
                if (campaigns != null && campaigns.size() > 0) {
                    // Assets are filled and the campaign is stored before onLoadedAd fires, so
                    // render has a campaign to register.
                    fillNativeAd(campaigns.get(0));
                    mCampaign = campaigns.get(0);
                    delegate.onLoadedAd(getNativeAd(), true);
                } else {
                    delegate.onFailedToReceiveAd(getNativeAd(), "No campaign...");
                }
            }

            @Override
            public void onAdLoadError(String message) {
                // MobVista's error message is not passed on; the failure is reported without a
                // reason.
                delegate.onFailedToReceiveAd(getNativeAd());
            }

            @Override
            public void onAdFramesLoaded(List<Frame> frames) {

            }

            @Override
            public void onAdClick(Campaign campaign) {
                delegate.onClickedAd(getNativeAd());
            }
        });
    }

    private void fillNativeAd(Campaign campaign){
        addImageAsset("icon_img", new ImageAsset(campaign.getIconUrl(), 0, 0));
        addImageAsset("main_img", new ImageAsset(campaign.getImageUrl(), 0, 0));
        addTextAsset("title_asset", campaign.getAppName());
        addTextAsset("description_asset", campaign.getAppDesc());
        // String.valueOf always yields text, so the rating asset is never null.
        addTextAsset("rating_asset", String.valueOf(campaign.getRating()));
        addTextAsset("cta_asset", campaign.getAdCall());
    }

    @Override
    public void destroy() {
        if(nativeHandle != null) {
            nativeHandle.release();
        }
        mCampaign = null;
        super.destroy();
    }

    /**
     * Always true, so impressions are treated as handled by MobVista.
     */
    @Override
    public boolean isImpressionsSentBySupportNetwork() {
        return true;
    }

    @Override
    public void load() throws Exception {
        nativeHandle.load();

    }

    @Override
    protected synchronized void render(AdClientNativeAdView adClientNativeAdView) {
        adClientNativeAdView.setSupportView(null);
        if(nativeHandle != null) {
            // Registers the SDK view and its clickable children against mCampaign, which is still
            // null if render runs before a successful load.
            nativeHandle.registerView(adClientNativeAdView, getNativeAd().getRenderer().getClickableViews(adClientNativeAdView), mCampaign);
        }
        // This network never reports a privacy icon.
        setSupportNetworkHasPrivacyIcon(false);
    }

    @Override
    public boolean waitForShowedMinimalTimeFromSupportNetwork() {
        return false;
    }
}
