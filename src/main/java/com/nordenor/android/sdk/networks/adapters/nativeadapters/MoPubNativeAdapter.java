/*
 * Adapts a MoPub native ad to the SDK's common native-ad model. load builds a MoPubNative request
 * with the wanted assets and targeting keywords, and its listener copies the returned static ad's
 * fields into named image and text assets before reporting success or failure through a delegate.
 * render then connects the loaded ad to the SDK's own view: it sets impression and click listeners
 * on the MoPub ad, passes taps to MoPub's click handling through reflection, and sets up the
 * privacy icon. sendImpressionsFromSupportNetwork starts MoPub's impression recording through
 * reflection, and the mopubNativeAd field, set only on a successful load, gates render, impression
 * sending and destroy.
 */
package com.nordenor.android.sdk.networks.adapters.nativeadapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;
import com.nordenor.android.sdk.nativeads.ImageAsset;
import com.nordenor.android.sdk.nativeads.NativeAdEventDelegate;
import com.nordenor.android.sdk.nativeads.NativeAdNetworkAdapter;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.type.Gender;
import com.nordenor.android.sdk.type.TargetingParams;
import com.nordenor.android.sdk.util.AdClientLog;
import com.mopub.common.Preconditions;
import com.mopub.common.UrlAction;
import com.mopub.common.UrlHandler;
import com.mopub.common.util.Drawables;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubAdRenderer;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeClickHandler;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.StaticNativeAd;

import java.lang.reflect.Method;
import java.util.EnumSet;

public class MoPubNativeAdapter extends NativeAdNetworkAdapter {

    /**
     * The loaded MoPub ad; it stays null until onNativeLoad receives a static ad, and each later
     * step checks it before use.
     */
    private NativeAd mopubNativeAd;
    /**
     * True from the moment recordImpression is invoked until MoPub reports the impression or the
     * invocation throws, so overlapping impression requests are refused.
     */
    private boolean isSendingImpression = false;
    /**
     * MoPub ad unit id given to the MoPubNative request in load.
     */
    private String adUnitId;

    public MoPubNativeAdapter(AdClientNativeAd adClientNativeAd, String adUnitId) throws Exception {
        super(adClientNativeAd);
        this.adUnitId = adUnitId;
    }

    /**
     * Maps the static ad's fields onto the asset keys the renderer looks up; images get 0 width
     * and height because only URLs are read here. The boxed star rating becomes text only when
     * present, so a missing rating stores a null text asset.
     */
    private void fillStaticNativeAd(final StaticNativeAd staticNativeAd){
        addImageAsset("icon_img", new ImageAsset(staticNativeAd.getIconImageUrl(), 0, 0));
        addImageAsset("main_img", new ImageAsset(staticNativeAd.getMainImageUrl(), 0, 0));
        addTextAsset("title_asset", staticNativeAd.getTitle());
        addTextAsset("description_asset", staticNativeAd.getText());
        addTextAsset("cta_asset", staticNativeAd.getCallToAction());
        addTextAsset("rating_asset", staticNativeAd.getStarRating() != null ? String.valueOf(staticNativeAd.getStarRating()) : null);
        // The privacy asset is keyed on the click-through URL, not the image URL, so the image URL
        // may still be null here; render then draws MoPub's built-in privacy drawable.
        if(staticNativeAd.getPrivacyInformationIconClickThroughUrl() != null){
            addImageAsset("privacy_icon_img_asset", new ImageAsset(staticNativeAd.getPrivacyInformationIconImageUrl(), 0, 0));
        }else{
            addImageAsset("privacy_icon_img_asset", null);
        }
    }

    /**
     * Does nothing when no ad has loaded, so destroy before a completed load is harmless.
     */
    @Override
    public void destroy() {
        if(mopubNativeAd != null){
            mopubNativeAd.destroy();
        }
    }

    /**
     * Sends one request and returns; the result arrives later through the listener, so nothing is
     * filled when this method returns.
     */
    @Override
    public void load() throws Exception {

        final MoPubNative.MoPubNativeNetworkListener listener = new MoPubNative.MoPubNativeNetworkListener() {

            // Anonymous subclass tagged MO_PUB that passes load and failure events on to the SDK.
            final NativeAdEventDelegate delegate = new NativeAdEventDelegate(AdNetworkType.MO_PUB) {};

            @Override
            public void onNativeLoad(NativeAd nativeAd) {
                Log.d("MoPubSupport", "onNativeLoad");

                // The registered renderer admits only StaticNativeAd, so the base ad is cast to
                // that type; a null base ad is reported as a failure.
                StaticNativeAd staticNativeAd = (StaticNativeAd) nativeAd.getBaseNativeAd();
                if(staticNativeAd != null) {
                    fillStaticNativeAd(staticNativeAd);
                    // Assets are filled before the ad is stored and before onLoadedAd fires, so
                    // listeners see a complete asset set.
                    mopubNativeAd = nativeAd;
                    delegate.onLoadedAd(getNativeAd(), true);
                }else{
                    delegate.onFailedToReceiveAd(getNativeAd(), "Error of loading MoPub native ad");
                }
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                Log.d("MoPubSupport", "onNativeFail");
                // The error code's text is the failure reason, or null when MoPub gives no code.
                delegate.onFailedToReceiveAd(nativeAd, errorCode != null ? errorCode.toString() : null);
            }
        };

        MoPubNative mpn = new MoPubNative(nativeAd.getContext().getApplicationContext(), adUnitId, listener);
        // Requests exactly the fields fillStaticNativeAd reads, apart from the privacy fields.
        EnumSet<RequestParameters.NativeAdAsset> nativeAdAssets = 
                EnumSet.of (	RequestParameters.NativeAdAsset.TITLE,
                        RequestParameters.NativeAdAsset.TEXT,
                        RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                        RequestParameters.NativeAdAsset.MAIN_IMAGE,
                        RequestParameters.NativeAdAsset.ICON_IMAGE,
                        RequestParameters.NativeAdAsset.STAR_RATING

                );

        RequestParameters.Builder builder = new RequestParameters.Builder();
        TargetingParams parsedParams = nativeAd.getParamParser().getTargetingParams();
        // Targeting is optional; without it the request carries neither location nor keywords.
        if(parsedParams != null)
        {
            if(parsedParams.getLocation() != null)
            {
                builder.location(parsedParams.getLocation());
            }

            // Builds a comma-separated keyword list, e.g. age 25 with Gender.MALE gives
            // "m_age:25,m_gender:m"; an age of 0 or less is left out, and any gender other than
            // MALE maps to "f".
            StringBuilder keywordsStringBuilder = new StringBuilder();
            if(parsedParams.getAge() > 0)
                keywordsStringBuilder.append("m_age:").append(parsedParams.getAge());
            if(parsedParams.getGender() != null) {
                if (keywordsStringBuilder.length() > 0)
                    keywordsStringBuilder.append(",");
                keywordsStringBuilder.append("m_gender:").append(parsedParams.getGender() == Gender.MALE ? "m" : "f");
            }

            String keywords = keywordsStringBuilder.toString();
            // An empty keyword string is not set on the builder.
            if(keywords.length() > 0)
                builder.keywords(keywords);
        }

        builder.desiredAssets(nativeAdAssets);
        // This renderer draws nothing, since createAdView returns null and renderAdView is empty;
        // its supports method limits matched ads to StaticNativeAd, and drawing is done by the
        // SDK's own view in render.
        mpn.registerAdRenderer(new MoPubAdRenderer() {
            @NonNull
            @Override
            public View createAdView(@NonNull Context context, @Nullable ViewGroup viewGroup) {
                return null;
            }

            @Override
            public void renderAdView(View view, BaseNativeAd baseNativeAd) {

            }

            @Override
            public boolean supports(BaseNativeAd baseNativeAd) {
                Preconditions.checkNotNull(baseNativeAd);
                return baseNativeAd instanceof StaticNativeAd;
            }
        });
        mpn.makeRequest(builder.build());
    }

    /**
     * Synchronized on the adapter, like sendImpressionsFromSupportNetwork.
     */
    @Override
    protected synchronized void render(final AdClientNativeAdView adClientNativeAdView) {
        // No network-supplied view is used; the SDK's own view shows the assets.
        adClientNativeAdView.setSupportView(null);

        final NativeAdEventDelegate delegate = new NativeAdEventDelegate(AdNetworkType.MO_PUB) {};

        if(mopubNativeAd != null){
            mopubNativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                @Override
                public void onImpression(View view) {
                    // Marks the impression as sent, reports it, and clears the pending flag; from
                    // then on sendImpressionsFromSupportNetwork returns at its first check.
                    setImpressionsSentBySupportNetwork(true);
                    delegate.onReceivedAd(getNativeAd());
                    isSendingImpression = false;
                }

                @Override
                public void onClick(View view) {
                    // Opens the static ad's click destination URL with MoPub's NativeClickHandler,
                    // using the SDK view.
                    NativeClickHandler nativeClickHandler = new NativeClickHandler(getNativeAd().getContext().getApplicationContext());
                    nativeClickHandler.openClickDestinationUrl(
                            ((StaticNativeAd) mopubNativeAd.getBaseNativeAd()).getClickDestinationUrl(),
                            adClientNativeAdView);
                }
            });
        }

        // Taps on the SDK view are passed to MoPub's handleClick, and the click is reported only
        // when that invocation succeeds; a reflection failure is logged and no click event is
        // sent.
        getNativeAd().getRenderer().setOnClickListener(adClientNativeAdView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mopubNativeAd != null) {
                    // MoPub's handleClick is not public, so it is called through reflection
                    try {
                        final Method handleClickMethod = mopubNativeAd.getClass().getDeclaredMethod("handleClick", View.class);
                        // Access is opened just around the invoke and closed again afterwards.
                        handleClickMethod.setAccessible(true);
                        handleClickMethod.invoke(mopubNativeAd, adClientNativeAdView);
                        handleClickMethod.setAccessible(false);
                        delegate.onClickedAd(getNativeAd());
                    }
                    catch (Exception ex){
                        AdClientLog.e("AdClientSDK", "Error retrieving MoPub native clickTrackers: " + ex.getMessage(), ex);
                    }
                }
            }
        });

        // The privacy icon is wired only when an ad has loaded and the view has a child for the
        // privacy key; otherwise the privacy flag is left untouched.
        if(mopubNativeAd != null) {
            ImageView privacyIconImageView = (ImageView) getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "privacy_icon_img_asset");
            if(privacyIconImageView != null){
                if(((StaticNativeAd) mopubNativeAd.getBaseNativeAd()).getPrivacyInformationIconClickThroughUrl() != null){
                    setSupportNetworkHasPrivacyIcon(true);
                    // When MoPub supplied a click-through URL but no image URL, MoPub's bundled
                    // privacy drawable fills the view.
                    if(((StaticNativeAd) mopubNativeAd.getBaseNativeAd()).getPrivacyInformationIconImageUrl() == null){
                        privacyIconImageView.setImageDrawable(
                                Drawables.NATIVE_PRIVACY_INFORMATION_ICON.createDrawable(getNativeAd().getContext().getApplicationContext()));
                    }

                    privacyIconImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the privacy click-through URL with the listed URL actions,
                            // such as the native browser, in-app browser or a deep link with
                            // fallback.
                            new UrlHandler.Builder()
                                    .withSupportedUrlActions(
                                            UrlAction.IGNORE_ABOUT_SCHEME,
                                            UrlAction.OPEN_NATIVE_BROWSER,
                                            UrlAction.OPEN_IN_APP_BROWSER,
                                            UrlAction.HANDLE_SHARE_TWEET,
                                            UrlAction.FOLLOW_DEEP_LINK_WITH_FALLBACK,
                                            UrlAction.FOLLOW_DEEP_LINK)
                                    .build()
                                    .handleUrl(
                                            getNativeAd().getContext().getApplicationContext(),
                                            ((StaticNativeAd) mopubNativeAd.getBaseNativeAd())
                                                    .getPrivacyInformationIconClickThroughUrl());
                        }
                    });

                }else{
                    // Without a click-through URL the SDK is told this network shows no privacy
                    // icon.
                    setSupportNetworkHasPrivacyIcon(false);
                }
            }
        }

    }

    @Override
    public boolean waitForShowedMinimalTimeFromSupportNetwork() {
        return false;
    }

    /**
     * Returns early when a request is pending, the impression has already been reported, or
     * nothing has loaded. Otherwise it sets the pending flag and invokes MoPub's recordImpression
     * on the SDK view; onImpression clears the flag, and a reflection failure clears it here so a
     * later call can retry.
     */
    @Override
    public synchronized void sendImpressionsFromSupportNetwork(AdClientNativeAdView adClientNativeAdView) {
        if(isSendingImpression || isImpressionsSentBySupportNetwork() || mopubNativeAd == null){
            return;
        }
        isSendingImpression = true;
        // MoPub's recordImpression is not public, so it is called through reflection
        try {
            final Method recordImpressMethod = mopubNativeAd.getClass().getDeclaredMethod("recordImpression", View.class);
            recordImpressMethod.setAccessible(true);
            recordImpressMethod.invoke(mopubNativeAd, adClientNativeAdView);
            recordImpressMethod.setAccessible(false);
        }
        catch (Exception ex){
            isSendingImpression = false;
            AdClientLog.e("AdClientSDK", "Error retrieving MoPub native clickTrackers: " + ex.getMessage(), ex);
        }

    }
}
