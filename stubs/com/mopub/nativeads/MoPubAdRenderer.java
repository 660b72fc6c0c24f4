// Stand-in for the MoPub SDK (not served by any registry): what a request needs registered to
// return an ad that it supports.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface MoPubAdRenderer {
    View createAdView(Context context, ViewGroup parent);

    void renderAdView(View view, BaseNativeAd ad);

    boolean supports(BaseNativeAd nativeAd);
}
