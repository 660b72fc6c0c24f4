// Stand-in for the Amazon mobile ads SDK (not served by any registry): what an ad reports.
package com.amazon.device.ads;

import android.graphics.Rect;

public interface ExtendedAdListener {
    void onAdCollapsed(Ad ad);
    void onAdDismissed(Ad ad);
    void onAdExpanded(Ad ad);
    void onAdExpired(Ad ad);
    void onAdFailedToLoad(Ad ad, AdError adError);
    void onAdLoaded(Ad ad, AdProperties adProperties);
    void onAdResized(Ad ad, Rect rect);
}
