// Stand-in for the MoPub SDK (not served by any registry): the targeting and assets of a
// native request.
package com.mopub.nativeads;

import android.location.Location;

import java.util.EnumSet;

public class RequestParameters {

    public enum NativeAdAsset {
        TITLE, TEXT, CALL_TO_ACTION_TEXT, MAIN_IMAGE, ICON_IMAGE, STAR_RATING
    }

    private final String keywords;
    private final Location location;
    private final EnumSet<NativeAdAsset> desiredAssets;

    private RequestParameters(Builder builder) {
        keywords = builder.keywords;
        location = builder.location;
        desiredAssets = builder.desiredAssets;
    }

    public String getKeywords() {
        return keywords;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * This stub returns the set itself, or null when none were given, unlike MoPub's, which
     * returns the asset names joined by commas as a String.
     */
    public EnumSet<NativeAdAsset> getDesiredAssets() {
        return desiredAssets;
    }

    public static class Builder {
        private String keywords;
        private Location location;
        private EnumSet<NativeAdAsset> desiredAssets;

        public Builder keywords(String keywords) {
            this.keywords = keywords;
            return this;
        }

        public Builder location(Location location) {
            this.location = location;
            return this;
        }

        public Builder desiredAssets(EnumSet<NativeAdAsset> desiredAssets) {
            this.desiredAssets = desiredAssets;
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(this);
        }
    }
}
