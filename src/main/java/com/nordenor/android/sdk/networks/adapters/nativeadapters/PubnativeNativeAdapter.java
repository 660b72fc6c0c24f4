/*
 * Adapts Pubnative native ads through a TrackingNativeAdListener made in the constructor, which
 * receives the request result and handles tracking. load sets Pubnative's COPPA mode and targeting
 * from the parsed params through static Pubnative methods, then starts a PNRequest with the app
 * token and placement name. render starts tracking on the SDK view and makes the privacy icon open
 * the listener's content-info URL, and destroy stops tracking.
 */
package com.nordenor.android.sdk.networks.adapters.nativeadapters;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.nordenor.android.sdk.listeners.TrackingNativeAdListener;
import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;
import com.nordenor.android.sdk.nativeads.NativeAdNetworkAdapter;
import com.nordenor.android.sdk.type.TargetingParams;

import java.util.ArrayList;

import net.pubnative.sdk.core.Pubnative;
import net.pubnative.sdk.core.request.PNAdTargetingModel;
import net.pubnative.sdk.core.request.PNRequest;

public class PubnativeNativeAdapter extends NativeAdNetworkAdapter {

    private String appToken;
    private String placementName;
    private TrackingNativeAdListener listener;

    public PubnativeNativeAdapter(AdClientNativeAd adClientNativeAd, String appToken, String placementName) throws Exception {
        super(adClientNativeAd);
        this.appToken = appToken;
        this.placementName = placementName;
        // One listener serves this adapter's whole life: load passes it to the request, render
        // starts its tracking, and destroy stops it.
        listener = new TrackingNativeAdListener(getNativeAd(), this);
    }

    /**
     * A targeting model is always set, even an empty one when no targeting params exist; COPPA
     * mode is changed only when params exist.
     */
    private void setUpCustomParams(){
        TargetingParams targetingParams = getNativeAd().getParamParser().getTargetingParams();
        PNAdTargetingModel nativeAdTargetingModel = new PNAdTargetingModel();
        if(targetingParams != null){
            Pubnative.setCoppaMode(targetingParams.isForChildren());
            if(targetingParams.getAge() > 0){
                nativeAdTargetingModel.age = targetingParams.getAge();
            }
            if(targetingParams.getGender() != null){
                // Gender goes as the enum constant's name, e.g. "MALE".
                nativeAdTargetingModel.gender = targetingParams.getGender().name();
            }
            if(targetingParams.getInterests() != null){
                // The interests are copied into a new list for the model.
                nativeAdTargetingModel.interests = new ArrayList<>(targetingParams.getInterests());
            }
        }
        Pubnative.setTargeting(nativeAdTargetingModel);
    }

    @Override
    public void destroy() {
        listener.stopTracking();
        super.destroy();
    }

    @Override
    public boolean isImpressionsSentBySupportNetwork() {
        // Always true, so impressions are treated as handled by Pubnative.
        return true;
    }

    @Override
    public void load() throws Exception {
        setUpCustomParams();
        PNRequest request = new PNRequest();
        // Unlike the other adapters, the request gets the ad's own context rather than the
        // application context.
        request.start(getNativeAd().getContext(), appToken, placementName, listener);
    }

    @Override
    protected void render(AdClientNativeAdView adClientNativeAdView) {
        adClientNativeAdView.setSupportView(null);
        // Tracking starts on the SDK view before the privacy icon is wired.
        listener.startTracking(adClientNativeAdView);
        ImageView privacyIconImageView = (ImageView) getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "privacy_icon_img_asset");
        if(privacyIconImageView != null) {
            privacyIconImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the listener's content-info URL in whatever app handles ACTION_VIEW,
                    // started from the ad's context.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(listener.getContentInfoClickUrl()));
                    nativeAd.getContext().startActivity(intent);
                }
            });
        }
        // Set to true even when the view has no privacy icon child.
        setSupportNetworkHasPrivacyIcon(true);
    }

    @Override
    public boolean waitForShowedMinimalTimeFromSupportNetwork() {
        return false;
    }
}
