// Stand-in for the MoPub SDK (not served by any registry): a native ad made of text and image
// URLs, built from the request: its ad unit id, keywords and location. The privacy icon has a
// page but no image, so the app shows the bundled icon.
package com.mopub.nativeads;

import android.location.Location;

import stubserver.StubServer;

public class StaticNativeAd extends BaseNativeAd {
    private final String adUnitId;
    private final RequestParameters request;

    StaticNativeAd(String adUnitId, RequestParameters request) {
        this.adUnitId = adUnitId;
        this.request = request;
    }

    private boolean wants(RequestParameters.NativeAdAsset asset) {
        return request.getDesiredAssets() == null || request.getDesiredAssets().contains(asset);
    }

    public String getTitle() {
        return wants(RequestParameters.NativeAdAsset.TITLE) ? "MoPub ad " + adUnitId : null;
    }

    public String getText() {
        if (!wants(RequestParameters.NativeAdAsset.TEXT)) return null;
        Location location = request.getLocation();
        return "Keywords: " + request.getKeywords()
                + (location != null ? ", near " + location.getLatitude() + "," + location.getLongitude() : "");
    }

    public String getCallToAction() {
        return wants(RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT) ? "Learn more" : null;
    }

    public String getIconImageUrl() {
        return wants(RequestParameters.NativeAdAsset.ICON_IMAGE) ? StubServer.imagesUrl + "/mopub/" + adUnitId + "/icon.png" : null;
    }

    public String getMainImageUrl() {
        return wants(RequestParameters.NativeAdAsset.MAIN_IMAGE) ? StubServer.imagesUrl + "/mopub/" + adUnitId + "/main.png" : null;
    }

    /** 1.0 to 5.0, from the ad unit id. */
    public Double getStarRating() {
        return wants(RequestParameters.NativeAdAsset.STAR_RATING) ? 1 + Math.abs(adUnitId.hashCode() % 41) / 10.0 : null;
    }

    public String getClickDestinationUrl() {
        return "https://mopub.example/" + adUnitId + "/click";
    }

    public String getPrivacyInformationIconClickThroughUrl() {
        return "https://mopub.example/privacy";
    }

    public String getPrivacyInformationIconImageUrl() {
        return null;
    }
}
